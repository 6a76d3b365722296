/*
 * Shows another user's public profile: a header with name, gender, location, follower counts, bio,
 * avatar, specialty tags, verification badges and a linked institution, above a two-tab pager of
 * image and video notes. initData reads the user id from the launching intent and fetches the
 * profile, and onNext stores it in mProfile and passes it to refreshHeaderView and refreshTabView.
 * Pull-to-refresh fetches the profile again without rebuilding the tabs, and reloads only the
 * visible note fragment, which curIndex tracks. The follow button toggles follow state on the
 * server, updates mProfile and the header locally on success, and posts the change over EventBus.
 */
package com.garbenia.app.ui.person

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.coorchice.library.SuperTextView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.bean.Profile
import com.garbenia.app.config.AppConstant
import com.garbenia.app.event.RefreshFollowFragment
import com.garbenia.app.event.RefreshUserFollowEvent
import com.garbenia.app.extension.toast
import com.garbenia.app.extension.click
import com.garbenia.app.model.FollowUserJson
import com.garbenia.app.model.ProfileJson
import com.garbenia.app.model.TabEntity
import com.garbenia.app.model.req.FollowUserInfo
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.activity.HeadImageActivity
import com.garbenia.app.ui.activity.MyFollowActivity
import com.garbenia.app.ui.adapter.TabPagerAdapter
import com.garbenia.app.ui.fragment.MineNoteFragment
import com.garbenia.app.ui.institutions.InstitutionDetailActivity
import com.garbenia.app.ui.my.fans.MyFansActivity
import com.garbenia.app.ui.setting.AuthExplainActivity
import com.garbenia.getUser
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import me.gujun.android.taggroup.TagGroup
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Profile screen keyed by userId; mProfile is the one source the header is drawn from and is
 * replaced on each successful fetch.
 */
class PersonalHomePageActivity : BaseActivity() {

    companion object {
        /**
         * Puts userId under BUNDLE_USER_ID, which is the first key initData looks for.
         */
        fun start(context: Context, userId: Int) {
            context.startActivity<PersonalHomePageActivity>(AppConstant.BUNDLE_USER_ID to userId)
        }
    }

    private var mSrlRefresh: SmartRefreshLayout? = null
    private var mTvName: TextView? = null
    private var mTvSchool: TextView? = null
    private var mTvSetting: TextView? = null
    private var mTvEdit: TextView? = null
    private var mTvSex: TextView? = null
    private var mTvLocation: TextView? = null
    private var mTvFans: TextView? = null
    private var mTvFollow: TextView? = null
    private var mTvDesc: TextView? = null
    private var mRlMyFans: RelativeLayout? = null
    private var mRlMyFollow: RelativeLayout? = null
    private var mIvHeader: ImageView? = null

    private var mLlGoodAt: LinearLayout? = null
    private var mTgGoodAt: TagGroup? = null
    private var mTvGoodAtLabel: TextView? = null

    private var mLlAuthExplain: LinearLayout? = null
    private var mTvAuthentication: TextView? = null
    private var mIvAuthentication: ImageView? = null
    private var mIvQual: ImageView? = null
    private var mTvQual: TextView? = null
    private var mIvAuthWork: ImageView? = null
    private var mTvAuthWork: TextView? = null
    private var mTvBindMechanism: SuperTextView? = null

    private var mLlMechanism: LinearLayout? = null
    private var mTvInstitutionName: TextView? = null
    private var mIvInstitutionAvatar: ImageView? = null

    private var mTvSchoolDvider: TextView? = null
    private var mTvInstitution: TextView? = null

    private var mViewPager: ViewPager? = null
    private var mTabLayout: CommonTabLayout? = null
    private var mPagerAdapter: TabPagerAdapter? = null
    /**
     * Holds the two note fragments built by refreshTabView, in tab order: index 0 is image notes
     * and index 1 is video notes.
     */
    private var mFragments: MutableList<MineNoteFragment> = mutableListOf()

    /**
     * Last profile returned with code 0; it is null until the first successful fetch, and the
     * header and the follow action both read from it.
     */
    var mProfile: Profile? = null

    /**
     * Index of the page shown. onPageSelected keeps it current and refreshTabView resets it to 0,
     * so pull-to-refresh reloads the right fragment.
     */
    private var curIndex = 0

    /**
     * Whose profile is shown; 0 means no id was found in the intent, and the request is then sent
     * without a userId entry.
     */
    private var userId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_home_page_new)
        mSrlRefresh = findViewById(R.id.srl_refresh)
        mTvName = findViewById(R.id.tv_name)
        mTvSchool = findViewById(R.id.tv_shcool)
        mTvSetting = findViewById(R.id.tv_setting)
        mTvEdit = findViewById(R.id.tv_profile_eidt)
        mTvSex = findViewById(R.id.tv_gendar)
        mTvLocation = findViewById(R.id.tv_address)
        mTvFans = findViewById(R.id.tv_fs)
        mTvFollow = findViewById(R.id.tv_gz)
        mTvSchoolDvider = findViewById(R.id.tv_divider2)

        mTvDesc = findViewById(R.id.tv_profile_desc)
        mTvInstitution = findViewById(R.id.tv_institution_name)
        mIvHeader = findViewById(R.id.iv_avater)
        mRlMyFans = findViewById(R.id.rl_my_fans)
        mRlMyFollow = findViewById(R.id.rl_my_follow)

        mTgGoodAt = findViewById(R.id.tg_good_at)
        mTvGoodAtLabel = findViewById(R.id.tv_lable_specialize_tag)
        mLlGoodAt = findViewById(R.id.ll_tag_good_at)

        // Fixed labels; refreshHeaderView later replaces the follow label once the profile says
        // whether the current user already follows.
        mTvSetting?.text = "私信"

        mTvEdit?.text = "关注"
        // Stops users following themselves by comparing the logged-in id with userId; when getUser
        // returns null the check is skipped and the request still goes ahead.
        mTvEdit?.setOnClickListener {
            val user = getUser(this)
            if (user != null) {
                if (user.id == userId) {
                    toast("自己不能关注自己")
                    return@setOnClickListener
                }
            }
            doFollowUser()
        }

        mTvSetting?.setOnClickListener {
        }

        // Opens the avatar viewer with the flag false and the profile's avatar URL, which is null
        // if the profile has not loaded yet.
        mIvHeader?.setOnClickListener {
            startActivity<HeadImageActivity>(
                AppConstant.BUNDLE_IS_SHOW_SELF_HEAD to false,
                AppConstant.BUNDLE_HEAD_URL to mProfile?.avatar
            )
        }
        // Both list screens get mProfile?.id rather than userId, so a tap before the profile loads
        // passes null.
        mRlMyFollow?.setOnClickListener {
            startActivity<MyFollowActivity>(AppConstant.BUNDLE_USER_ID to mProfile?.id)
        }
        mRlMyFans?.setOnClickListener {
            startActivity<MyFansActivity>(AppConstant.BUNDLE_USER_ID to mProfile?.id)
        }
        mLlAuthExplain = findViewById(R.id.ll_auth_explain)
        mLlAuthExplain?.click {
            startActivity<AuthExplainActivity>()
        }
        mTvAuthentication = findViewById(R.id.tv_authentication)
        mIvAuthentication = findViewById(R.id.iv_authentication)
        mIvQual = findViewById(R.id.iv_qual)
        mTvQual = findViewById(R.id.tv_qual)
        mIvAuthWork = findViewById(R.id.iv_auth_work)
        mTvAuthWork = findViewById(R.id.tv_auth_work)
        mTvBindMechanism = findViewById(R.id.tv_bind_mechanism)
        mLlMechanism = findViewById(R.id.ll_mechanism)
        // Looked up by the same id as mTvInstitution, so the text set in the institution block
        // replaces the one set from profile.institution.
        mTvInstitutionName = findViewById(R.id.tv_institution_name)
        mIvInstitutionAvatar = findViewById(R.id.iv_institution_avatar)
        mTvBindMechanism?.text = "查看机构"

        // The header is filled by whichever side finishes last: here if the profile has already
        // arrived, otherwise by onNext once mTvSchool is bound.
        if (mProfile != null)
            refreshHeaderView()


        mViewPager = findViewById(R.id.viewPager)
        mTabLayout = findViewById(R.id.tab_layout)
        initTabView()
        // Refresh fetches with isRefreshTab false, so the existing fragments are kept and only the
        // visible one reloads; for example, on the video tab curIndex is 1, so only that fragment
        // refreshes.
        mSrlRefresh!!.setOnRefreshListener {
            getUserInfoFromServer(false)
            mFragments[curIndex].refreshData()
        }

        val ivLeft = find<ImageView>(R.id.iv_drawer_left) //左侧按钮

        ivLeft.click {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

        // Takes the id from BUNDLE_USER_ID and falls back to the "user" extra when the first key
        // is absent or holds 0.
        userId = if (intent.hasExtra(AppConstant.BUNDLE_USER_ID))
            intent.getIntExtra(AppConstant.BUNDLE_USER_ID, 0)
        else
            0
        if (userId == 0) {
            userId = intent.getIntExtra("user", 0)
        }
        // The first fetch uses the default isRefreshTab true, so the tabs are rebuilt for the
        // loaded user.
        getUserInfoFromServer()
    }

    /**
     * Fetches the profile for userId on the io scheduler and handles it on the main thread;
     * isRefreshTab decides whether the tabs are rebuilt and is also passed to BaseSubscriber.
     */
    private fun getUserInfoFromServer(isRefreshTab: Boolean = true) {
        val map = HashMap<String, Any>()
        if (userId != 0)
            map["userId"] = userId
        ServiceGenerator.webApi().getMineInfo(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<ProfileJson>(mContext, isRefreshTab) {
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // Ends the refresh indicator on failure as well as success, so it does not
                    // keep spinning.
                    mSrlRefresh?.finishRefresh()
                }

                override fun onNext(profileJson: ProfileJson) {
                    mSrlRefresh?.finishRefresh()
                    // A non-zero code is ignored, which leaves the previous profile and header in
                    // place.
                    if (profileJson.code == 0) {
                        mProfile = profileJson.data
                        if (mProfile != null) {
                            // The null checks skip drawing when the response arrives before the
                            // views are found; in that case onCreate draws the header from
                            // mProfile itself.
                            if (mTvSchool != null)
                                refreshHeaderView()
                            if (mViewPager != null && isRefreshTab) {
                                refreshTabView()
                            }
                        }
                    }
                }
            })
    }

    override fun initViews() {}

    override fun findViews() {}

    /**
     * Links the tab strip and the pager both ways: picking a tab moves the pager, and swiping the
     * pager selects the tab and records curIndex. It then builds the first set of tabs.
     */
    private fun initTabView() {
        mTabLayout?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager?.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })
        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(p0: Int) {
                curIndex = p0
                mTabLayout?.currentTab = p0
            }
        })
        // A limit of 2 keeps both pages alive, so switching tabs does not recreate a fragment.
        mViewPager?.offscreenPageLimit = 2
        refreshTabView()
    }

    /**
     * Copies mProfile into the header views; mProfile must be non-null here, since several reads
     * use !!.
     */
    fun refreshHeaderView() {

        // Only is_follow 1 shows the followed style; 0 or null shows the follow style.
        if (mProfile?.is_follow == 1) {
            mTvEdit?.setBackgroundResource(R.drawable.bg_profile_button_pressed)
            mTvEdit?.text = "已关注"
        } else {
            mTvEdit?.setBackgroundResource(R.drawable.bg_profile_button)
            mTvEdit?.text = "关注"
        }
        mTvSex?.text = mProfile?.sex
        mTvLocation?.text = mProfile?.location
        mTvName?.text = mProfile?.display_name
        mTvFans?.text = mProfile?.fans_num.toString()
        mTvFollow?.text = mProfile?.follow_num.toString()
        // TextUtils.isEmpty is true for both null and "", so either case shows the placeholder
        // bio.
        mTvDesc!!.text =
            if (TextUtils.isEmpty(mProfile!!.profile)) "该用户尚未设置简介..." else mProfile!!.profile
        // The avatar is loaded as a circle only when the URL is non-empty; otherwise the view
        // keeps whatever image it had.
        if (!TextUtils.isEmpty(mProfile?.avatar))
            Glide.with(mContext).load(mProfile?.avatar).transform(CircleCrop()).into(mIvHeader!!)

        // When the first role is "parent", the school line, its divider and the tag group are
        // hidden; any other first role shows them and fills the tags.
        if ((mProfile?.roles?.size!! > 0) && (mProfile?.roles?.get(0) == "parent")) {
            mTvSchool?.visibility = View.GONE
            mTvSchoolDvider?.visibility = View.GONE
            mTgGoodAt?.visibility = View.GONE
        } else {
            mTvSchool?.visibility = View.VISIBLE
            mTvSchoolDvider?.visibility = View.VISIBLE
            mTgGoodAt?.visibility = View.VISIBLE
            val goodAts = mutableListOf<String>(); //擅长领域
            for (item in mProfile?.tags!!) {
                goodAts.add(item.name)
            }
            // An empty tags list leaves goodAts empty and collapses the whole tag row instead of
            // showing a bare label.
            if (goodAts.size > 0) {
                mTgGoodAt?.setTags(goodAts)
                mLlGoodAt?.visibility = View.VISIBLE
            } else {
                mLlGoodAt?.visibility = View.GONE
            }
        }

        // The school text is set even when hidden for parents; it is empty when the profile has no
        // teacher object.
        mTvSchool!!.text = if (mProfile!!.teacher != null)
            mProfile!!.teacher.institution
        else ""

        // Only is_authentication 2 gets black text and the highlighted tint; any other value,
        // including null, stays grey.
        if (mProfile?.is_authentication != 2) {
            mTvAuthentication?.setTextColor(mContext.resources.getColor(R.color.color_B3B3B3))
            mIvAuthentication?.drawable?.setTint(mContext.resources.getColor(R.color.color_B3B3B3))
        } else {
            mTvAuthentication?.setTextColor(mContext.resources.getColor(R.color.black))
            mIvAuthentication?.drawable?.setTint(mContext.resources.getColor(R.color.color_29ABE2))
        }

        // A null teacher makes the safe call yield null rather than 2, so both the qualification
        // and work badges stay grey for users without a teacher object.
        if (mProfile?.teacher?.certificate_checking == 2) {
            mTvQual?.setTextColor(mContext.resources.getColor(R.color.black))
            mIvQual?.drawable?.setTint(mContext.resources.getColor(R.color.color_BFCC62))
        } else {
            mTvQual?.setTextColor(mContext.resources.getColor(R.color.color_B3B3B3))
            mIvQual?.drawable?.setTint(mContext.resources.getColor(R.color.color_B3B3B3))
        }
        if (mProfile?.teacher?.checking == 2) {
            mTvAuthWork?.setTextColor(mContext.resources.getColor(R.color.black))
            mIvAuthWork?.drawable?.setTint(mContext.resources.getColor(R.color.color_FBB03B))
        } else {
            mTvAuthWork?.setTextColor(mContext.resources.getColor(R.color.color_B3B3B3))
            mIvAuthWork?.drawable?.setTint(mContext.resources.getColor(R.color.color_B3B3B3))
        }

        mTvInstitution?.text = if (mProfile?.institution != null)
            mProfile?.institution?.name
        else
            ""

        // The institution row appears only when the teacher has at least one institution, and only
        // the first is shown.
        if (mProfile?.teacher != null && mProfile?.teacher?.institutions != null && mProfile?.teacher?.institutions!!.isNotEmpty()) {
            val institution = mProfile?.teacher?.institutions!![0]
            mTvInstitutionName?.text = "${institution.name}机构-机构认证教师"
            mLlMechanism?.visibility = View.VISIBLE
            // The same icon serves as placeholder and error image, so a missing or failed
            // institution avatar still shows something.
            mIvInstitutionAvatar?.let {
                Glide.with(this)
                    .load(institution.avatar)
                    .error(R.mipmap.ic_bind_mechanism)
                    .placeholder(R.mipmap.ic_bind_mechanism)
                    .transform(CircleCrop())
                    .into(it)
            }
            // The listener is set again on each header refresh so it captures the current first
            // institution, and its user_id is passed under the "id" extra.
            mTvBindMechanism?.setOnClickListener {
                val intent = Intent(this, InstitutionDetailActivity::class.java)
                intent.putExtra("id", institution.user_id)
                startActivity(intent)
            }
        } else {
            mLlMechanism?.visibility = View.GONE
        }
    }

    /**
     * Throws away and recreates both note fragments for userId and gives the pager a new adapter;
     * curIndex goes back to 0 to match the adapter's first page.
     */
    fun refreshTabView() {
        val mTitles = mutableListOf<CustomTabEntity>()
        mTitles.add(TabEntity("图文笔记"))
        mTitles.add(TabEntity("视频笔记"))
        mFragments.clear()
        mFragments.add(MineNoteFragment.create(0, "image", userId))
        mFragments.add(MineNoteFragment.create(0, "video", userId))
        mTabLayout?.setTabData(ArrayList(mTitles))
        mPagerAdapter = TabPagerAdapter(supportFragmentManager, mFragments, 1)
        mViewPager?.setAdapter(mPagerAdapter)
        curIndex = 0
    }

    /**
     * Toggles follow for the shown user from mProfile.is_follow: 1 sends an unfollow and any other
     * value sends a follow. Nothing happens before the profile has loaded.
     */
    private fun doFollowUser() {
        if (mProfile != null) {
            if (mProfile != null && mProfile!!.is_follow == 1) {
                ServiceGenerator.webApi()
                    .unFollowUser(mProfile!!.id, 1)
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseSubscriber<FollowUserJson>(mContext, true) {
                        override fun onNext(myFollowInfoJson: FollowUserJson) {
                            // Local state changes only after the server returns code 0. For
                            // example, 10 fans becomes 9 and the button returns to the follow
                            // style, without fetching the profile again.
                            if (myFollowInfoJson.code == 0) {
                                mProfile?.is_follow = 0
                                mProfile?.fans_num = (mProfile?.fans_num?.minus(1))!!
                                mTvFans?.text = mProfile!!.fans_num.toString()
                                mTvEdit?.text = "关注"
                                mTvEdit?.setBackgroundResource(R.drawable.bg_profile_button)
                                // refreshUserFollow runs after is_follow has been set, so the
                                // event carries the new value.
                                EventBus.getDefault().post(RefreshFollowFragment())
                                refreshUserFollow()
                            }
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            // The error toast shows the exception's string form directly.
                            Toast.makeText(this@PersonalHomePageActivity.mContext, "$e", Toast.LENGTH_SHORT)
                                .show()
                            e?.printStackTrace()
                        }
                    })
            } else {
                // The follow request body carries the profile id and type 1, the same type the
                // unfollow call passes as its second argument.
                val followUserInfo = FollowUserInfo()
                followUserInfo.userId = mProfile!!.id
                followUserInfo.type = 1
                ServiceGenerator.webApi()
                    .followUser(followUserInfo)
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseSubscriber<FollowUserJson>(mContext, true) {
                        override fun onNext(myFollowInfoJson: FollowUserJson) {
                            if (myFollowInfoJson.code == 0) {
                                mProfile?.is_follow = 1
                                // Mirrors the unfollow path: for example, 10 fans becomes 11 and
                                // the button switches to the followed style.
                                mProfile?.fans_num = (mProfile?.fans_num?.plus(1))!!
                                mTvFans?.text = mProfile!!.fans_num.toString()
                                mTvEdit?.text = "已关注"
                                mTvEdit?.setBackgroundResource(R.drawable.bg_profile_button_pressed)
                                EventBus.getDefault().post(RefreshFollowFragment())
                                refreshUserFollow()
                            }
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            Toast.makeText(this@PersonalHomePageActivity.mContext, "$e", Toast.LENGTH_SHORT)
                                .show()
                            e?.printStackTrace()
                        }
                    })
            }
        }
    }

    /**
     * Posts the shown user's id and current follow flag; callers must update is_follow first,
     * since the event carries whatever value mProfile holds.
     */
    private fun refreshUserFollow() {
        val refreshUserFollowEvent = RefreshUserFollowEvent(mProfile!!.id, mProfile!!.is_follow!!)
        EventBus.getDefault().post(refreshUserFollowEvent)
    }
}
