/*
 * Hosts the app's main screen: a two-page ViewPager with a home fragment and a profile fragment, a
 * bottom tab bar, a publish button and a side drawer that shows the user's verification states.
 * Publishing first checks the stored user's roles, then shows a popup whose choice opens the album
 * or the camera. Picker results come back through onActivityResult, are handed to an Editor, and
 * the edited files become mMediaList, which is passed to courseware editing. The drawer labels are
 * built from the stored user and redrawn after getUserInfo saves a fresh profile, which runs on
 * resume, on drawer open and on RefreshUserInfoEvent. EventBus registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.garbenia.app.ui.home

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View

import com.garbenia.app.R
import com.garbenia.getUser
import com.garbenia.isCollectInfo
import com.garbenia.onClick
import com.garbenia.saveUser
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.base.BaseFragment
import com.garbenia.app.event.RefreshUserInfoEvent
import com.garbenia.app.event.ReleaseImageEvent
import com.garbenia.app.extension.color
import com.garbenia.app.extension.toMediaInfoList
import com.garbenia.app.model.MediaInfoJson
import com.garbenia.app.model.ProfileJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.LocationService
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.activity.FindFriendsActivity
import com.garbenia.app.ui.activity.MyDraftActivity
import com.garbenia.app.ui.apply.ApplyEnterActivity
import com.garbenia.app.ui.apply.IdentityAuthActivity
import com.garbenia.app.ui.fragment.ProfileNewFragment
import com.garbenia.app.ui.note.CoursewareEditActivity
import com.garbenia.app.ui.profile.CollectUserInfoActivity
import com.garbenia.app.ui.setting.SettingsActivity
import com.garbenia.app.utils.FileUtil
import com.garbenia.app.utils.Glide4Engine
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.MediaUtil
import com.garbenia.app.utils.NoteFIlterDataUtil
import com.garbenia.app.utils.PopupMenuUtil
import com.garbenia.app.utils.ToastUtils
import com.lorvilia.PhotoPickUtils
import com.lorvilia.SmartMediaPicker
import com.lorvilia.album.AlbumCollectionType
import com.lorvilia.album.AlbumResult
import com.lorvilia.camera.CameraUtils
import com.lorvilia.config.Constant
import com.lorvilia.config.MediaPickerEnum
import com.lorvilia.editor.EditableFile
import com.lorvilia.editor.Editor
import com.lorvilia.editor.audio.EditInfoBean
import com.lorvilia.editor.image.EditableImage
import com.lorvilia.editor.video.EditableVideo
import com.tencent.bugly.crashreport.CrashReport

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implements PopupListener so that the popup shown from the add button reports the chosen item to
 * onPopupItemClicked.
 */
class MainActivity: BaseActivity(), PopupMenuUtil.PopupListener {

    /**
     * Left empty because views are reached through the synthetic properties imported from
     * activity_main.
     */
    override fun findViews() {

    }

    /**
     * List order fixes the pages: index 0 is the home page and index 1 is the profile page. The
     * tab handlers and the fallback branch of onActivityResult rely on that order.
     */
    var mFragments: ArrayList<BaseFragment> = arrayListOf()
    var mAdapter: FragmentPagerAdapter? = null
    /**
     * Shared media list; request 100 rebuilds it and it is passed to CoursewareEditActivity.
     */
    var mMediaList: ArrayList<MediaInfoJson.MediaInfo> =
            arrayListOf<MediaInfoJson.MediaInfo>()

    var smartMediaPicker: SmartMediaPicker? = null

    /**
     * Property initializers run in declaration order, so mMediaList must stay above this line or
     * MediaUtil would receive null. The callback opens courseware editing with whatever mMediaList
     * holds when it runs.
     */
    var mediaUtil = MediaUtil(this, mMediaList) {
        CoursewareEditActivity.setUp(mContext, mMediaList)
    }

    /**
     * startService can throw, for example when a background start is refused. The error is
     * reported to the crash reporter instead of ending the activity.
     */
    override fun initData(savedInstanceState: Bundle?) {
        mFragments.add(HomeFragment())
        mFragments.add(ProfileNewFragment())

        NoteFIlterDataUtil.getInstance().initData()

        try {
            startService(Intent(this, LocationService::class.java))
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }

    }

    /**
     * initMedia runs first so that smartMediaPicker is set before onPopupItemClicked dereferences
     * it with !!.
     */
    override fun initViews() {
        initMedia()

        // The adapter hands back the fragments already built in initData instead of creating new
        // ones, and its page count follows mFragments, which gives two pages.
        mAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }
        }
        viewpager.setAdapter(mAdapter)
        viewpager.setCurrentItem(0)

        // The starting tab state matches page 0, which setCurrentItem(0) just selected.
        iv_main.setSelected(true)
        tv_home.setSelected(true)
        iv_add.setSelected(false)
        tv_add.setSelected(false)
        iv_my.setSelected(false)
        tv_mine.setSelected(false)

        tab_main.setOnClickListener { selectHome() }



        // Does for page 1 what selectHome does for page 0: it selects the "my" icon and label,
        // clears the others and resets the status bar colour.
        tab_my.setOnClickListener {
            viewpager.setCurrentItem(1)

            iv_main.setSelected(false)
            iv_add.setSelected(false)
            iv_my.setSelected(true)
            tv_home.setSelected(false)
            tv_add.setSelected(false)
            tv_mine.setSelected(true)

            setStateBar(R.color.home_top_bg_color)
        }

        iv_add.onClick(true) {
            // only teachers and institutions may publish
            val profile = getUser(mContext)
            // One matching role is enough. For example, roles ["student", "teacher"] set
            // canPublish to true. A missing stored user leaves it false, so the toast is shown.
            var canPublish = false
            if (profile != null) {
                for (role in profile.roles) {
                    if (role.equals("teacher") || role.equals("institution")) {
                        canPublish = true
                    }
                }
            }
            if (!canPublish) {
                ToastUtils.show("\u62b1\u6b49\uff0c\u8bfe\u74dc\u76ee\u524d\u53ea\u652f\u6301\u5df2\u8ba4\u8bc1\u6210\u4e3a\u8001\u5e08\u7684\u7528\u6237\u53d1\u5e03\u5185\u5bb9")
            } else {
                // Registers this activity as the popup listener and shows the popup anchored to
                // iv_add. The button then rotates open, and onPopupItemClicked rotates it back.
                PopupMenuUtil.getInstance().setListener(this@MainActivity)
                PopupMenuUtil.getInstance()._show(this@MainActivity, iv_add)
                openMenuAnimate()
            }
        }

        // Only the open and closed states matter here: the status bar turns translucent while the
        // drawer is open and gets its normal colour back on close.
        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerOpened(drawerView: View) {
                setStateBar(R.color.translucence)
            }

            override fun onDrawerClosed(drawerView: View) {
                setStateBar(R.color.home_top_bg_color)
            }
        })

        // A teacher application needs is_authentication == 2. Other values show a toast. Without a
        // stored user the tap does nothing, and the drawer stays open.
        ll_drawer_teacher.setOnClickListener {
            if (getUser(mContext) != null) {
                if (getUser(mContext)?.is_authentication == 2) {
                    ApplyEnterActivity.openTeacherApplyActivity(mContext)
                    closeDrawer()
                } else {
                    ToastUtils.show("请先进行实名认证")
                }
            }
        }

        // Same rule as the teacher entry, but it opens the institution application.
        ll_drawer_instituiton.setOnClickListener {
            if (getUser(mContext) != null) {
                if (getUser(mContext)?.is_authentication == 2) {
                    ApplyEnterActivity.openInstitutionApplyActivity(mContext)
                    closeDrawer()
                } else {
                    ToastUtils.show("请先进行实名认证")
                }
            }
        }

        // Each plain drawer entry starts its screen and then closes the drawer.
        ll_drawer_my_draft.setOnClickListener {
            startActivity<MyDraftActivity>()
            closeDrawer()
        }

        ll_drawer_find_friends.setOnClickListener {
            startActivity<FindFriendsActivity>()
            closeDrawer()
        }

        ll_drawer_identity_auth.setOnClickListener {
            startActivity<IdentityAuthActivity>()
            closeDrawer()
        }

        ll_drawer_settings.setOnClickListener {
            startActivity<SettingsActivity>()
            closeDrawer()
        }


        // Fills the drawer from the stored user at once; getUserInfo redraws it later with fresh
        // data.
        refreshDrawerData()
    }


    /**
     * Sets three badges: identity, teacher and institution. Each badge gets a label for its state.
     * Verified badges get a filled background and white text, the rest get a transparent fill with
     * coloured text and outline. If no user is stored, nothing changes.
     */
    private fun refreshDrawerData() {
        if (getUser(mContext) != null) {
            val user = getUser(mContext)
            tv_draft_num.text = user?.draft_num!!.toString()

            if (user.is_authentication == 2) {  //已认证
                tv_authentication_state.text = "已认证"
                tv_authentication_state.setTextColor(color(R.color.white))
                tv_authentication_state.setSolid(color(R.color.color_29ABE2))
                tv_authentication_state.setStrokeColor(color(R.color.color_29ABE2))
            } else {
                // Values -1, 0 and 1 each get their own label, and all of them share the outlined
                // style.
                when (user.is_authentication) {
                    -1 -> {   //未通过
                        tv_authentication_state.text = "未通过"
                    }
                    0 -> {  //未认证
                        tv_authentication_state.text = "未认证"
                    }
                    1 -> {  //审核中
                        tv_authentication_state.text = "审核中"
                    }
                }
                tv_authentication_state.setTextColor(color(R.color.color_29ABE2))
                tv_authentication_state.setSolid(color(R.color.transparent))
                tv_authentication_state.setStrokeColor(color(R.color.color_29ABE2))
            }


            // Sets the unverified colours first; only the verified branch below replaces them with
            // the filled style.
            tv_teacher_authentication_state.setTextColor(color(R.color.color_BFCC62))
            tv_teacher_authentication_state.setSolid(color(R.color.transparent))
            tv_teacher_authentication_state.setStrokeColor(color(R.color.color_BFCC62))
            // Teacher state combines checking and certificate_checking. If either is non-zero, the
            // inner checks run in order, so a 1 in either field wins over a 2. For example,
            // checking 2 with certificate_checking 1 shows the in-review label. A rejection needs
            // both fields at -1. A null teacher, or both fields at 0, takes the unverified branch.
            when {
                user.teacher != null && (user.teacher.checking != 0 || user.teacher.certificate_checking != 0) -> when {
                    user.teacher != null && (user.teacher.checking == 1 || user.teacher.certificate_checking == 1) -> tv_teacher_authentication_state.text =
                            "审核中"
                    user.teacher != null && (user.teacher.checking == -1 && user.teacher.certificate_checking == -1) -> tv_teacher_authentication_state.text =
                            "未通过"
                    user.teacher != null && (user.teacher.checking == 2 || user.teacher.certificate_checking == 2) -> {
                        tv_teacher_authentication_state.text = "已认证"
                        tv_teacher_authentication_state.setTextColor(color(R.color.white))
                        tv_teacher_authentication_state.setSolid(color(R.color.color_BFCC62))
                        tv_teacher_authentication_state.setStrokeColor(color(R.color.color_BFCC62))
                    }
                }
                else -> tv_teacher_authentication_state.text =
                        "未认证"
            }

            // Only checking == 2 counts as verified. A null institution is labelled like checking
            // 0.
            if (user.institution == null//机构信息空
                || user.institution?.checking != 2//机构审核未通过
            ) {
                when {
                    (user.institution == null ||  user.institution?.checking == 0) //未认证
                    -> {
                        tv_institution_authentication_state.text = "未认证"
                    }
                    user.institution?.checking == 1 //审核中
                    -> {
                        tv_institution_authentication_state.text = "审核中"
                    }
                    user.institution?.checking == -1 //未通过
                    -> {
                        tv_institution_authentication_state.text = "未通过"
                    }
                }
                tv_institution_authentication_state.setTextColor(color(R.color.color_FBB03B))
                tv_institution_authentication_state.setSolid(color(R.color.transparent))
                tv_institution_authentication_state.setStrokeColor(color(R.color.color_FBB03B))
            } else {//   已认证
                tv_institution_authentication_state.text = "已认证"
                tv_institution_authentication_state.setTextColor(color(R.color.white))
                tv_institution_authentication_state.setSolid(color(R.color.color_FBB03B))
                tv_institution_authentication_state.setStrokeColor(color(R.color.color_FBB03B))
            }
        }
    }



    /**
     * The layout is set before any view is used, and EventBus registration here is paired with the
     * unregister call in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setStateBar(R.color.home_top_bg_color)

        EventBus.getDefault().register(this)
    }


    /**
     * A resultCode of 0 equals Activity.RESULT_CANCELED, so cancelled returns are dropped before
     * dispatch. Codes 23, 101 and 102 start an Editor on the picked media, and code 100 reads
     * editor results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.e("wl", "requestCode:$requestCode")
        if (resultCode == 0)
            return
        when (requestCode) {
            100 -> {
                // The audio extra may be absent; the null is passed on to setUp as it is.
                val editInfoBean: EditInfoBean? =
                    data?.getSerializableExtra("extra_audio") as EditInfoBean?
                val editableFiles: List<EditableFile>? = Editor.resultFromIntent(data)
                // Clearing the list first makes it hold only the files from the latest edit.
                mMediaList.clear()
                mMediaList.addAll(editableFiles!!.toMediaInfoList())
                CoursewareEditActivity.setUp(
                    mContext,
                    mMediaList,
                    editInfoBean
                )
            }
            23 ->   {
                // The album's chosen items go straight into the editor.
                val result = AlbumResult.fromIntentData(data, AlbumCollectionType.UNDEFINED)
                val editor = Editor(this)
                editor.items = result!!.chosenItems!!
                editor.start()
            }
            101 -> {
                val result = SmartMediaPicker.getResultData(this, requestCode, resultCode, data)
                val editor = Editor(this)
                val files: ArrayList<EditableFile> = ArrayList()
                // Only the first returned path is edited; any further paths are ignored.
                val f: String = result[0]
                files.add(EditableImage(false, f))
                editor.editableFiles = files
                editor.start()
            }
            102 -> {
                val result = SmartMediaPicker.getResultData(this, requestCode, resultCode, data)
                // Each video path is paired with its duration from FileUtil before editing.
                val files = result.map { EditableVideo(false, true, it, FileUtil.getViedoTime(it)) }
                val editor = Editor(this)
                editor.editableFiles = files
                editor.start()
            }
            else -> {
                // Any other request code goes to the fragment at index 1, the profile page, so
                // that its own requests reach it.
                val f = mAdapter?.getItem(1)
                f?.onActivityResult(requestCode, resultCode, data)
            }
        }

    }

    /**
     * Builds the shared picker config: up to 9 images and 9 videos, counted selection, both media
     * types, with Glide loading the thumbnails.
     */
    fun initMedia() {
        smartMediaPicker = SmartMediaPicker.builder(this)
            .withMaxImageSelectable(9)
            .withMaxVideoSelectable(9)
            .withCountable(true)
            .withMaxVideoLength(Constant.VIDEO_MAX_LENGTH.toInt())
            .withMaxVideoSize(100)
            .withMaxHeight(30000)
            .withMaxWidth(30000)
            .withMaxImageSize(100)
            .withImageEngine(Glide4Engine())
            .withIsMirror(false)//是否进行镜像
            .withMediaPickerType(MediaPickerEnum.BOTH)  // image ,video ,
            .build()
    }


    /**
     * Index 0 opens the album with the config. Index 1 opens the camera for images only by setting
     * the video limit to 0. Index 2 opens the camera for videos only. In every case the add button
     * then rotates back.
     */
    override fun onPopupItemClicked(index: Int) {
        val config = smartMediaPicker!!.config
        when (index) {
            0 -> PhotoPickUtils.getAllSelector(this, config)
            1 -> {
                config.setMaxVideoSelectable(0);
                config.setMaxImageSelectable(9);
                CameraUtils.startCamera(this, config)
            }
            2 -> {
                config.setMaxImageSelectable(0);
                config.setMaxVideoSelectable(9);
                CameraUtils.startCamera(this, config)
            }
        }
        closeMenuAnimate()
    }


    fun openMenuAnimate() {
        // Rotates the add button from 0 to 135 degrees over 200 ms. closeMenuAnimate plays the
        // same turn in reverse, from 135 back to 0.
        val animator = ObjectAnimator.ofFloat(iv_add, "rotation", 0f, 135f)
        animator.duration = 200
        animator.start()
    }

    fun closeMenuAnimate() {
        val animator = ObjectAnimator.ofFloat(iv_add, "rotation", 135f, 0f)
        animator.duration = 200
        animator.start()
    }

    fun isDrawerOpen(): Boolean {
        return drawer_layout.isDrawerOpen(GravityCompat.START)
    }

    fun closeDrawer() {
        drawer_layout.closeDrawer(Gravity.START)
    }

    /**
     * Requests a fresh profile and then opens the drawer. The labels update only when the response
     * arrives, so stored data shows until then.
     */
    fun openDrawer() {
        getUserInfo()
        drawer_layout.openDrawer(Gravity.START)
    }

    /**
     * Runs only when a user is stored. The request runs on the IO scheduler and is observed on the
     * main thread. A response code of 0 saves the profile before redrawing, so refreshDrawerData
     * reads the new data. Other codes are ignored.
     */
    private fun getUserInfo() {
        if (getUser(mContext) != null) {
            ServiceGenerator.webApi().getMineInfo(HashMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<ProfileJson>(mContext, false) {
                    override fun onNext(profileJson: ProfileJson) {
                        if (profileJson.code == 0) {
                            saveUser(mContext, profileJson.data);
                            refreshDrawerData()
                        }
                    }
                })
        }
    }

    /**
     * Refreshes the profile on every resume, and keeps opening CollectUserInfoActivity on each
     * resume until isCollectInfo returns true.
     */
    override fun onResume() {
        super.onResume()

        getUserInfo()

        if (!isCollectInfo(this)) {
            openActivity(CollectUserInfoActivity::class.java, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from EventBus, matching the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }

    /*切换到首页*/
    private fun selectHome() {
        // Switches to page 0, selects the home icon and label, clears the others and restores the
        // normal status bar colour.
        viewpager.setCurrentItem(0)
        iv_main.setSelected(true)
        iv_add.setSelected(false)
        iv_my.setSelected(false)
        tv_home.setSelected(true)
        tv_add.setSelected(false)
        tv_mine.setSelected(false)
        setStateBar(R.color.home_top_bg_color)
    }

    /**
     * Delivered on the main thread, so the tab views can be changed directly. The null check skips
     * the switch when the synthetic viewpager lookup returns null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeTab(event: ReleaseImageEvent) {
        viewpager?.let {
            selectHome()
        }
    }

    /**
     * Any part of the app posting RefreshUserInfoEvent makes this screen fetch and save the
     * profile again and redraw the drawer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUserInfo(event: RefreshUserInfoEvent) {
        getUserInfo()
    }
}
