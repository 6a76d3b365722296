/*
 * Runs the profile screen. On each resume it fills the login label and the exit button from the
 * login state, shows menu entries by the user's first role, and loads a round avatar with a
 * default-head image. initViews wires the click handlers and builds a SelectPhotoUtil whose
 * callback puts a picked file into the avatar. The permission and activity-result overrides pass
 * their results to that helper, so initViews must run before those results arrive or they never
 * reach it.
 */
package com.garbenia.app.ui.deprecated

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.base.BaseFragment
import com.garbenia.app.ui.LoginActivity
import com.garbenia.isLogin
import com.garbenia.getUser
import com.garbenia.onClick
import com.zhihu.matisse.internal.entity.Item
import com.landetix.utils.SharedPreferencesUtil
import kotlinx.android.synthetic.main.fragment_my.*
import java.io.File

@Deprecated("老的页面")
class MyFragment : BaseFragment() {
    var tempFile: File? = null
    /**
     * Replaced on every OK activity result, with an empty list when the intent has no selection
     * extra.
     */
    var chosenItems: ArrayList<Item> = arrayListOf()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * Runs each time the fragment comes back to the foreground, so a login or logout finished in
     * another screen shows here without rebuilding the view.
     */
    override fun onResume() {
        super.onResume()
        // When logged in, the label shows the user's name (empty if getUser returns null). When
        // logged out, it shows a login prompt and the exit button is set GONE, so it takes no
        // layout space.
        if (isLogin(mContext)) {
            tv_login.text = getUser(mContext)?.name
            bt_exit.visibility = View.VISIBLE
        } else {
            tv_login.text = "点击登录"
            bt_exit.visibility = View.GONE
        }

        if (isLogin(mContext)) {
            tv_login.text = getUser(mContext)?.name
            bt_exit.visibility = View.VISIBLE
        } else {
            tv_login.text = "点击登录"
            bt_exit.visibility = View.GONE
        }

        // Menu entries depend on the user's first role
        getUser(mContext)?.roles?.getOrNull(0).let {
            // Only the matched role's entries are set VISIBLE and nothing here hides any, so other
            // entries keep the visibility the layout or an earlier resume gave them. A null user
            // or an empty role list fails all three checks and lands in the last branch, which
            // shows the same set as parent.
            if (it.equals("parent")) {
                civ_about.visibility = View.VISIBLE
                civ_teacher.visibility = View.VISIBLE
                civ_collect.visibility = View.VISIBLE
                civ_setting.visibility = View.VISIBLE
            } else if ((getUser(mContext)?.roles?.getOrNull(0)).equals("teacher")) {
                civ_courseware.visibility = View.VISIBLE
                civ_collect.visibility = View.VISIBLE
                civ_fans.visibility = View.VISIBLE
                civ_setting.visibility = View.VISIBLE
                civ_organ.visibility = View.VISIBLE
            } else if ((getUser(mContext)?.roles?.getOrNull(0)).equals("organization")) {
                civ_about.visibility = View.VISIBLE
                civ_collect.visibility = View.VISIBLE
                civ_fans.visibility = View.VISIBLE
                civ_setting.visibility = View.VISIBLE
                civ_teacher_manager.visibility = View.VISIBLE
            } else {
                civ_about.visibility = View.VISIBLE
                civ_teacher.visibility = View.VISIBLE
                civ_collect.visibility = View.VISIBLE
                civ_setting.visibility = View.VISIBLE
            }
        }
        // The same default-head drawable shows while loading and on error.
        var options = RequestOptions()
            .error(R.drawable.ic_default_head)
            .placeholder(R.drawable.ic_default_head)
        Glide.with(mContext).load("").apply(options)
            .transform(CircleCrop())
            .into(iv_user)

    }

    override fun findViews() {
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initViews() {
        civ_teacher.onClick {
        }
        civ_collect.onClick {

        }
        // Clears the whole SharedPreferencesUtil store, not only login data, then opens the login
        // screen.
        bt_exit.onClick {
            SharedPreferencesUtil.getInstance(mContext).apply {
                clear()
            }
            LoginActivity.setUp(mContext)
        }
        tv_login.onClick(true) {

        }
        iv_user.onClick(true) {
        }
        civ_courseware.onClick(true) {
        }
        // mContext must be a BaseActivity or this cast throws ClassCastException. The callback
        // swaps the avatar for the picked file, circle-cropped like the default load.
        selectPhoto = SelectPhotoUtil(
            mContext as BaseActivity,
            true,
            object : SelectPhotoUtil.OnResult {
                override fun onResultFile(file: File) {
                    Glide.with(mContext as BaseActivity).load(file)
                        .transform(CircleCrop())
                        .into(iv_user)
                }

            })
    }

    /**
     * Null until initViews runs, and the result overrides use ?. so they skip it until then.
     */
    var selectPhoto: SelectPhotoUtil? = null

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The helper sees the permission result before the base class does.
        selectPhoto?.attrRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        selectPhoto?.attachToActivityForResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result, whatever its requestCode, overwrites chosenItems, so one without the
        // selection extra resets it to an empty list.
        if (resultCode == Activity.RESULT_OK) {
            chosenItems = data?.getParcelableArrayListExtra("extra_result_selection_item")
                    ?: arrayListOf()
            println("chosen files: $chosenItems")
        }
    }

}
