/*
 * Screen for creating a new favorites folder or editing an existing one, chosen in initViews by
 * whether the MineFavorite passed in the intent has a positive id. In edit mode the fields are
 * prefilled and a delete row is shown; the confirm button runs saveCollection, which validates the
 * inputs and then calls either the update or the create request. Delete goes through a
 * confirmation dialog to doDeleteFavoriteDir. Each request runs on the io scheduler and handles
 * its reply on the main thread: code 0 posts RefreshFavoriteDirEvent and RefreshFavoriteListEvent
 * and finishes the screen, and any other code shows the server message. initViews looks up its
 * views, so the layout set in initData must already be in place.
 */
package com.garbenia.app.ui.favorite

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.bean.MineFavorite
import com.garbenia.app.config.AppConstant
import com.garbenia.app.event.RefreshFavoriteDirEvent
import com.garbenia.app.event.RefreshFavoriteListEvent
import com.garbenia.app.extension.click
import com.garbenia.app.extension.gone
import com.garbenia.app.extension.toast
import com.garbenia.app.extension.trimString
import com.garbenia.app.extension.visible
import com.garbenia.app.model.req.CreateFavoriteInfo
import com.garbenia.app.model.resp.CreateFavoritesJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.utils.ToastUtils
import com.suke.widget.SwitchButton

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class EditFavoriteDirActivity : BaseActivity() {
    /**
     * Reassigned on each delete click by builder.show(); the dialog's button callbacks read it to
     * dismiss, so it is never touched before it is set.
     */
    lateinit var alertDialog: AlertDialog
    /**
     * Null, or an id that is not positive, means create mode; any positive id means edit mode.
     */
    private var favorite: MineFavorite? = null

    override fun initViews() {
        // A missing extra casts to null and falls through to create mode.
        favorite = intent.getSerializableExtra(AppConstant.BUNDLE_FAVORITE_DIR) as MineFavorite?
        if (favorite != null && favorite?.id!! > 0) {
            val tvTitle: TextView = findViewById(R.id.tv_title)
            tvTitle.text = "编辑收藏"
            val llDeleteCollection: LinearLayout = findViewById(R.id.ll_delete_collection)
            llDeleteCollection.visible()
            val etTitle: EditText = findViewById(R.id.et_title)
            etTitle.setText(favorite?.name)
            val etIntroduce: EditText = findViewById(R.id.et_introduce)
            etIntroduce.setText(favorite?.description)
            val sbIsVisible: SwitchButton = findViewById(R.id.sb_is_visible)
            // Any nonzero is_visible turns the switch on; saveCollection writes it back as exactly
            // 1 or 0.
            sbIsVisible.isChecked = favorite?.is_visible!! != 0
            findViewById<TextView>(R.id.tv_delete_favorite_dir).click {
                val builder = AlertDialog.Builder(this@EditFavoriteDirActivity)
                builder.setTitle("提示")
                builder.setMessage("确认删除吗？收藏夹下所有的笔记都会被移动到默认收藏夹")
                // The dialog is dismissed first, then the delete request starts.
                builder.setPositiveButton("是") { _, _ ->
                    alertDialog.dismiss()
                    doDeleteFavoriteDir()
                }
                builder.setNegativeButton("否") { _, _ ->
                    alertDialog.dismiss()
                }
                alertDialog = builder.show()
            }
        } else {
            val tvTitle: TextView = findViewById(R.id.tv_title)
            tvTitle.text = "新建收藏"
            val llDeleteCollection: LinearLayout = findViewById(R.id.ll_delete_collection)
            llDeleteCollection.gone()
        }

        val tvRight: TextView = findViewById(R.id.tv_right)
        tvRight.text = "确认"
        tvRight.visibility = View.VISIBLE
        // The confirm text is the only trigger for saveCollection.
        findViewById<TextView>(R.id.tv_right).click {
            saveCollection()
        }
        findViewById<ImageView>(R.id.iv_back).click {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_edit_favorites)
    }

    /**
     * Only reachable from the delete row, which is visible only in edit mode, so favorite and its
     * id are set here.
     */
    fun doDeleteFavoriteDir() {
        ServiceGenerator.webApi().deleteFavoriteDir(favorite?.id!!).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<CreateFavoritesJson>(mContext, true) {
                    override fun onNext(t: CreateFavoritesJson?) {
                        t?.let {
                            if (it.code == 0) {
                                this@EditFavoriteDirActivity.toast("收藏夹删除成功")
                                // A delete is signalled with the delete flag instead of a folder
                                // object, since nothing is returned to show.
                                EventBus.getDefault().post(RefreshFavoriteDirEvent().apply { delete = true })
                                EventBus.getDefault().post(RefreshFavoriteListEvent())
                                finish()
                            } else {
                                ToastUtils.show(it.message)
                            }
                        }
                    }
                })
    }

    override fun findViews() {
    }

    private fun saveCollection() {
        val favoriteTitle = findViewById<EditText>(R.id.et_title).trimString()
        val favoriteDes = findViewById<EditText>(R.id.et_introduce).trimString()
        // Maps the switch to the 1/0 form expected in CreateFavoriteInfo; for example, a checked
        // switch sends isVisible = 1.
        val isVisible = when (findViewById<SwitchButton>(R.id.sb_is_visible).isChecked) {
            true -> 1
            else -> 0
        }
        // Title is checked before description, so with both empty only the title prompt appears,
        // and nothing is sent.
        if (favoriteTitle.isEmpty()) {
            toast("请输入标题")
            return
        }
        if (favoriteDes.isEmpty()) {
            toast("请输入简介")
            return
        }
        val createFavoriteInfo = CreateFavoriteInfo()
        createFavoriteInfo.name = favoriteTitle
        createFavoriteInfo.description = favoriteDes
        createFavoriteInfo.isVisible = isVisible
        // A local val lets the compiler smart-cast away the null of the mutable favorite property
        // for the checks below.
        val tmpFavorite = favorite
        if (tmpFavorite != null && tmpFavorite.id!! > 0) {
            ServiceGenerator.webApi().updateFavoriteDir(tmpFavorite.id!!, createFavoriteInfo).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseSubscriber<CreateFavoritesJson>(mContext, true) {
                        override fun onNext(t: CreateFavoritesJson?) {
                            t?.let {
                                if (it.code == 0) {
                                    this@EditFavoriteDirActivity.toast("收藏夹更新成功")
                                    // The folder returned by the server goes into the event, so
                                    // listeners receive the saved values.
                                    EventBus.getDefault().post(RefreshFavoriteDirEvent().apply { favorite = t.data })
                                    EventBus.getDefault().post(RefreshFavoriteListEvent())
                                    finish()
                                } else {
                                    ToastUtils.show(it.message)
                                }
                            }
                        }
                    })
        } else {
            // Reached when there is no folder or its id is 0 or below, such as the default
            // MineFavorite passed by start.
            ServiceGenerator.webApi().createFavoriteDir(createFavoriteInfo).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseSubscriber<CreateFavoritesJson>(mContext, true) {
                        override fun onNext(t: CreateFavoritesJson?) {
                            t?.let {
                                if (it.code == 0) {
                                    this@EditFavoriteDirActivity.toast("收藏夹创建成功")
                                    EventBus.getDefault().post(RefreshFavoriteDirEvent().apply { favorite = t.data })
                                    EventBus.getDefault().post(RefreshFavoriteListEvent())
                                    finish()
                                } else {
                                    ToastUtils.show(it.message)
                                }
                            }
                        }
                    })
        }
    }

    companion object {
        /**
         * Sends the folder as a Serializable extra under BUNDLE_FAVORITE_DIR, which initViews
         * reads back; leaving out favorite opens the screen with a fresh MineFavorite.
         */
        fun start(context: Context, favorite: MineFavorite = MineFavorite()) {
            context.startActivity<EditFavoriteDirActivity>(
                    AppConstant.BUNDLE_FAVORITE_DIR to favorite
            )
        }
    }
}
