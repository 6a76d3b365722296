/*
 * Shows and edits two groups of qualification images, type 1 (license) and type 2 (letter), each
 * limited to three images in a three-column grid. iniimgs splits the stored user's qualifications
 * by type into licensepaths and letterpaths and hands them to the two adapters. Tapping an add
 * layout requests permissions and opens the Matisse picker with request code 1 or 2.
 * onActivityResult then appends picked images, or replaces one slot, in the adapter list and
 * records the change in the add or change lists. uploadImages sends a type field plus every local
 * file as a multipart request and passes the response to InstitutionMaintainDataUploadSubscriber.
 */
package com.garbenia.app.ui.institutions

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.garbenia.getUser
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.model.InstitutionApplyQualficationMsg
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.institutions.adapter.InstitutionApplyDataRecyclerviewAdapter
import com.garbenia.app.utils.FileUtil
import com.garbenia.app.utils.Glide4Engine
import com.garbenia.app.utils.ToastUtils
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InstitutionMaintainDataActivity : BaseActivity() {

    lateinit var nextbutton: Button
    lateinit var licensedemotext: TextView
    lateinit var licenseimglayout: LinearLayout
    lateinit var licenseimg: ImageView
    lateinit var letterimglayout: LinearLayout
    lateinit var letterimg: ImageView
    lateinit var licenserecyclerview: RecyclerView
    lateinit var letterrecyclerview: RecyclerView
    lateinit var lettertiptext: TextView
    lateinit var licensetiptext: TextView
    lateinit var licenseImageListen: ImageListener
    lateinit var letterImageListen: ImageListener
    lateinit var licenseadapter: InstitutionApplyDataRecyclerviewAdapter
    lateinit var letteradapter: InstitutionApplyDataRecyclerviewAdapter
    /**
     * Qualifications of type 1 with a non-null path, as loaded from the stored user before any
     * edit.
     */
    var licensepaths: ArrayList<InstitutionApplyQualficationMsg> = ArrayList()
    var letterpaths: ArrayList<InstitutionApplyQualficationMsg> = ArrayList()
    /**
     * Entries that were taken out of a slot by a replacement (request codes 20-22), kept so the
     * edit can be traced after the adapter list changes.
     */
    var letterchangepaths: ArrayList<InstitutionApplyQualficationMsg> = ArrayList()
    var licensechangepaths: ArrayList<InstitutionApplyQualficationMsg> = ArrayList()
    /**
     * Messages created for newly picked images; the matching *newpaths lists hold the same picks
     * as plain path strings.
     */
    var letteraddpaths: ArrayList<InstitutionApplyQualficationMsg> = ArrayList()
    var licenseaddpaths: ArrayList<InstitutionApplyQualficationMsg> = ArrayList()
    var letteruppaths: ArrayList<String> = ArrayList()
    var licenseuppaths: ArrayList<String> = ArrayList()
    var letternewpaths: ArrayList<String> = ArrayList()
    var licensenewpaths: ArrayList<String> = ArrayList()
    var licensedeletids: ArrayList<Int> = ArrayList()
    var letterdeletids: ArrayList<Int> = ArrayList()
    var tobedelet: ArrayList<InstitutionApplyQualficationMsg> = ArrayList()
    var tobuup: ArrayList<InstitutionApplyQualficationMsg> = ArrayList()
    /**
     * Number of images each group had when loaded, fixed before the user adds or replaces
     * anything.
     */
    var lettertotal: Int = 0
    var licensetotal: Int = 0
    /**
     * Success dialog built in iniimgs; it is kept in a field so onDestroy can dismiss it.
     */
    var dialog: Dialog? = null
    override fun findViews() {
        nextbutton = findViewById<Button>(R.id.institution_maintaindata_nextbutton)
        licensedemotext = findViewById<TextView>(R.id.institution_maintaindata_licensedemo_choosetext)
        licenseimglayout = findViewById<LinearLayout>(R.id.institution_maintaindata_licenseimglayout)
        licenseimg = findViewById<ImageView>(R.id.institution_maintaindata_licenseimg)
        letterimglayout = findViewById<LinearLayout>(R.id.institution_maintaindata_letterimglayout)
        letterimg = findViewById<ImageView>(R.id.institution_maintaindata_letterimg)
        licenserecyclerview =
            findViewById<RecyclerView>(R.id.institution_maintaindata_license_recyclerview)
        letterrecyclerview =
            findViewById<RecyclerView>(R.id.institution_maintaindata_letter_recyclerview)
        lettertiptext = findViewById<TextView>(R.id.institution_maintaindata_letter_tiptext)
        licensetiptext = findViewById<TextView>(R.id.institution_maintaindata_license_tiptext)

    }

    /**
     * initRecyclerview must run before iniimgs, because iniimgs calls setlist on the adapters and
     * lateinit adapters would throw if they were not yet assigned.
     */
    override fun initViews() {
        val title = findViewById<TextView>(R.id.tv_title)
        title.text = "维护认证资料"
        val backImg = findViewById<ImageView>(R.id.iv_back)
        backImg.setOnClickListener() {
            finish()
        }
        initRecyclerview()
        iniimgs()
        nextbutton.setOnClickListener(InstitutionMaintainDataClickListener(this))
        licensedemotext.setOnClickListener() {
            var intent = Intent(this, InstitutionApplyLicensedemoActivity::class.java)
            startActivity(intent)
        }
        // The tag is also used as the picker request code, so 1 and 2 select the append branches
        // of onActivityResult.
        licenseImageListen = ImageListener(1)
        letterImageListen = ImageListener(2)
        licenseimglayout.setOnClickListener(licenseImageListen)
        letterimglayout.setOnClickListener(letterImageListen)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The layout must be set before findViews looks up views; otherwise findViewById returns
        // null and the lateinit fields fail.
        setContentView(R.layout.activity_institution_maintain_data)
        setStateBar(R.color.white)
    }

    /**
     * Dismissing a dialog that is still showing lets the destroyed activity release its window
     * cleanly.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (dialog != null) {
            if (dialog!!.isShowing()) {
                dialog?.dismiss()
            }
        }
    }

    // requestCode 1/2 add new license/letter images, 10-12 and 20-22 replace the image at index 0-2
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Each returned path becomes a type 1 message, is appended to the adapter's list, and
            // is recorded in both add lists. For example, 1 existing image plus 2 picks gives a
            // list of 3. The list is passed back through setlist so the grid redraws.
            if (requestCode == 1) {
                var paths_temp = licenseadapter.getlist()
                var paths = Matisse.obtainPathResult(data)
                if (paths != null) {
                    for (path in paths) {
                        var msg: InstitutionApplyQualficationMsg =
                            InstitutionApplyQualficationMsg()
                        msg.path = path
                        msg.type = 1
                        paths_temp.add(msg)
                        licenseaddpaths.add(msg)
                        licensenewpaths.add(path)
                    }
                    licenseadapter.setlist(paths_temp)
                }

            } else if (requestCode == 2) {
                var paths_temp = letteradapter.getlist()
                var paths = Matisse.obtainPathResult(data)
                if (paths != null) {
                    for (path in paths) {
                        var msg: InstitutionApplyQualficationMsg =
                            InstitutionApplyQualficationMsg()
                        msg.path = path
                        msg.type = 2
                        paths_temp.add(msg)
                        letteraddpaths.add(msg)
                        letternewpaths.add(path)
                    }
                    letteradapter.setlist(paths_temp)
                }
            } else if (requestCode == 10) {
                var paths_temp = licenseadapter.getlist()
                if (!licensechangepaths.contains(paths_temp[0])) {
                    licensechangepaths.add(paths_temp[0])
                }
                paths_temp.removeAt(0)
                var msg = InstitutionApplyQualficationMsg()
                var paths = Matisse.obtainPathResult(data)
                if (paths != null) {
                    msg.path = paths[0]
                    msg.type = 1
                    paths_temp.add(0, msg)
                    licenseadapter.setlist(paths_temp)
                }
            } else if (requestCode == 11) {
                var paths_temp = licenseadapter.getlist()
                if (!licensechangepaths.contains(paths_temp[1])) {
                    licensechangepaths.add(paths_temp[1])
                }
                paths_temp.removeAt(1)
                var msg = InstitutionApplyQualficationMsg()
                var paths = Matisse.obtainPathResult(data)
                if (paths != null) {
                    msg.path = paths[0]
                    msg.type = 1
                    paths_temp.add(1, msg)
                    licenseadapter.setlist(paths_temp)
                }

            } else if (requestCode == 12) {
                var paths_temp = licenseadapter.getlist()
                if (!licensechangepaths.contains(paths_temp[2])) {
                    licensechangepaths.add(paths_temp[2])
                }
                paths_temp.removeAt(2)
                var msg = InstitutionApplyQualficationMsg()
                var paths = Matisse.obtainPathResult(data)
                if (paths != null) {
                    msg.path = paths[0]
                    msg.type = 1
                    paths_temp.add(2, msg)
                    licenseadapter.setlist(paths_temp)
                }
            } else if (requestCode == 20) {
                var paths_temp = letteradapter.getlist()
                if (!letterchangepaths.contains(paths_temp[0])) {
                    letterchangepaths.add(paths_temp[0])
                }
                paths_temp.removeAt(0)
                var msg = InstitutionApplyQualficationMsg()
                var paths = Matisse.obtainPathResult(data)
                if (paths != null) {
                    msg.path = paths[0]
                    msg.type = 2
                    paths_temp.add(0, msg)
                    letteradapter.setlist(paths_temp)
                }
            } else if (requestCode == 21) {
                var paths_temp = letteradapter.getlist()
                if (!letterchangepaths.contains(paths_temp[1])) {
                    letterchangepaths.add(paths_temp[1])
                }
                paths_temp.removeAt(1)
                var msg = InstitutionApplyQualficationMsg()
                var paths = Matisse.obtainPathResult(data)
                if (paths != null) {
                    msg.path = paths[0]
                    msg.type = 2
                    paths_temp.add(1, msg)
                    letteradapter.setlist(paths_temp)
                }
            } else if (requestCode == 22) {
                var paths_temp = letteradapter.getlist()
                if (!letterchangepaths.contains(paths_temp[2])) {
                    letterchangepaths.add(paths_temp[2])
                }
                paths_temp.removeAt(2)
                var msg = InstitutionApplyQualficationMsg()
                var paths = Matisse.obtainPathResult(data)
                if (paths != null) {
                    msg.path = paths[0]
                    msg.type = 2
                    paths_temp.add(2, msg)
                    letteradapter.setlist(paths_temp)
                }
            }
        }
    }

    /**
     * Each adapter gets its group type and the tip text view for that group. The three grid
     * columns match the three-image limit, so a full group fills one row.
     */
    private fun initRecyclerview() {
        licenseadapter =
            InstitutionApplyDataRecyclerviewAdapter(this, true, 1, licensetiptext)
        letteradapter =
            InstitutionApplyDataRecyclerviewAdapter(this, true, 2, lettertiptext)
        if (letterrecyclerview != null) {
            letterrecyclerview!!.layoutManager = GridLayoutManager(this, 3)
        }
        if (licenserecyclerview != null) {
            licenserecyclerview!!.layoutManager = GridLayoutManager(this, 3)
        }
        // Gives each adapter a reference to this activity.
        licenseadapter.setactivity(this)
        letteradapter.setactivity(this)
        if (licenserecyclerview != null) {
            licenserecyclerview!!.adapter = licenseadapter
        }
        if (letterrecyclerview != null) {
            letterrecyclerview!!.adapter = letteradapter
        }
    }


    /**
     * Builds the success dialog but does not show it here. Its button sends the
     * "android.guestcount.choice.action" broadcast and then closes this screen.
     */
    private fun iniimgs() {
        dialog = applystateDialog(this, "申请提交成功",
            R.mipmap.ic_institution_apply_submited, View.OnClickListener {
                val intent = Intent()
                intent.action = "android.guestcount.choice.action"
                sendBroadcast(intent)
                finish()
            })
        // The !! throws if the stored user, its institution, or its qualification list is null, so
        // this screen needs a user with qualifications loaded.
        var list: List<InstitutionApplyQualficationMsg> =
            getUser(mContext)?.institution?.qualifications!!
        // Entries with a null type or a null path are skipped, and types other than 1 and 2 are
        // ignored. For example, the list [type 1, type 2, type 1 with null path] yields one
        // license and one letter.
        for (i in 0 until list.size) {
            if (list[i].type != null) {
                var type = list[i].type
                if (type != null && type == 1) {
                    if (list[i] != null && list[i].path != null) {
                        licensepaths.add(list[i])
                    }
                } else if (type != null && type == 2) {
                    if (list[i] != null && list[i].path != null) {
                        letterpaths.add(list[i])
                    }
                }
            }
        }
        // The tip text is hidden only when a group already has images; an empty group keeps its
        // tip visible.
        if (licensepaths.size != 0) {
            licensetiptext.visibility = View.GONE
        }
        if (letterpaths.size != 0) {
            lettertiptext.visibility = View.GONE
        }
        licensetotal = licensepaths.size
        lettertotal = letterpaths.size
        licenseadapter.setlist(licensepaths)
        letteradapter.setlist(letterpaths)

    }

    /**
     * Click handler for one group's add layout. tag 1 works on the license adapter and tag 2 on
     * the letter adapter; any other tag does nothing.
     */
    inner class ImageListener(private val tag: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (tag) {
                1 -> {
                    // A full group shows a toast. Otherwise the picker may select only the free
                    // slots; for example, 1 current image allows 2 more.
                    if (licenseadapter.getlist().size == 3) {
                        ToastUtils.show("可上传图片数量以达到最大")

                    } else {
                        obtainImage(tag, 3 - licenseadapter.getlist().size)
                    }

                }
                2 -> {
                    if (letteradapter.getlist().size == 3) {
                        ToastUtils.show("可上传图片数量以达到最大")

                    } else {
                        obtainImage(tag, 3 - letteradapter.getlist().size)

                    }

                }


            }

        }
    }

    /**
     * Requests camera and storage permissions and opens the picker only when they are granted; a
     * denial does nothing. The picker's result comes back to onActivityResult with tag as the
     * request code, and its selection count is capped at num.
     */
    private fun obtainImage(tag: Int, num: Int) {
        AndPermission.with(this).runtime()
            .permission(
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
            )
            .onGranted(object : Action<List<String>> {
                override fun onAction(data: List<String>?) {
                    Matisse.from(this@InstitutionMaintainDataActivity)
                        .choose(MimeType.ofImage(), false) // 选择 mime 的类型
                        .showSingleMediaType(true)
                        .autoHideToolbarOnSingleTap(true)
                        .countable(true) // 是否统计总数
                        .maxSelectable(num)
                        .restrictOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
                        .capture(true) // 是否开启拍照和录像功能
                        .captureStrategy(
                            CaptureStrategy(
                                true,
                                "com.garbenia.fileprovider"
                            )
                        ) // 自定义拍照路径
                        .thumbnailScale(0.8f) // 图片缩略图缩放比例
                        .imageEngine(Glide4Engine() as ImageEngine) // 图片加载引擎
                        .forResult(tag) // requestCode
                }
            })
            .onDenied { }.start()
    }

    /**
     * Builds a form whose "type" part is "1" for type 1 and "2" for any other value. Each local
     * path is then added as an "upload_files[]" part named by FileUtil.getFileName. If every path
     * starts with "https", the request carries only the type part.
     */
    internal fun uploadImages(type: Int, pathlist: List<String>) {
        var builder = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(
            "type", if (type == 1) "1"
            else "2"
        )
        for (path: String in pathlist) {
            // already uploaded images are remote urls
            if (path.startsWith("https")) {
                continue
            }
            val file = File(path)
            var upfile = FileUtil.getFileName(path)
            builder.addFormDataPart(
                "upload_files[]", upfile, RequestBody.create(
                    MediaType.parse("multipart/form-data"), file
                )
            )

        }
        // The request runs on the IO scheduler and the subscriber is notified on the main thread,
        // so it can update views directly.
        ServiceGenerator.webApi().applyInstitutionqualifications(builder.build().parts())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                InstitutionMaintainDataUploadSubscriber(
                    this@InstitutionMaintainDataActivity, type,
                    this, true
                )
            )

    }
}
