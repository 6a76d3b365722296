/*
 * Shows an institution's profile page, with a header, two certification badges, a service tag
 * grid, a teacher pager and a paged two-column note feed. onCreate wires the views, the refresh
 * layout and one shared click listener, then starts the profile and teacher requests. The profile
 * response fills the header, stores the result in profile and replaces user_Id and note_id from
 * it, and only then starts the first getList, so the note feed waits for the profile call. onClick
 * reads profile for the phone, address, follow state and ids, so most actions only work once that
 * response has arrived. Network requests are held in mSubscriptions, or in mSubscription for the
 * feed, and are cancelled in onDestroy.
 */
package com.garbenia.app.ui.institutions

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.gyf.immersionbar.ImmersionBar
import com.garbenia.app.R
import com.garbenia.app.bean.Note
import com.garbenia.app.config.AppConstant
import com.garbenia.app.event.RefreshFollowFragment
import com.garbenia.app.extension.click
import com.garbenia.app.model.FollowUserJson
import com.garbenia.app.model.InstitutionTeacherMsg
import com.garbenia.app.model.InstitutionTeachersListJson
import com.garbenia.app.model.Institutionresult
import com.garbenia.app.model.Msg
import com.garbenia.app.model.req.FollowUserInfo
import com.garbenia.app.model.resp.NoteListJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.activity.MyFollowActivity
import com.garbenia.app.ui.adapter.HomeFindAdapter
import com.garbenia.app.ui.institutions.adapter.InstitutionDetailTagRecyclerviewAdapter
import com.garbenia.app.ui.institutions.adapter.InstitutionViewpagerAdapter
import com.garbenia.app.ui.my.fans.MyFansActivity
import com.garbenia.app.ui.note.CategorySelectFragment
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils
import com.garbenia.app.widget.GridLayoutItemDecoration
import com.garbenia.app.widget.SpacesItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

import kotlinx.android.synthetic.main.activity_institution_detail.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import razerdp.basepopup.BasePopupWindow

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * A single View.OnClickListener serves every clickable view in the header; onCreate registers it
 * and onClick picks the action by view id.
 */
class InstitutionDetailActivity : AppCompatActivity(), View.OnClickListener {
    var mSubscription: Subscription? = null
    private val mSubscriptions = CompositeSubscription()
    /**
     * Replaced by the institution's idX once the profile loads; it stays 0 when that field is
     * null.
     */
    private var note_id: Int = 0
    /**
     * Adapter for the three-column service grid. It is created with the field, and
     * getUserInfoFromServer attaches it and fills it with the profile's tag names.
     */
    private var serviceadapter: InstitutionDetailTagRecyclerviewAdapter =
        InstitutionDetailTagRecyclerviewAdapter(this)
    /**
     * Backs the teacher ViewPager. getTeacherList replaces its whole list with one or two
     * FragmentInstitutionTeacher pages.
     */
    private var viewpageadapter: InstitutionViewpagerAdapter =
        InstitutionViewpagerAdapter(supportFragmentManager)
    var adapter: HomeFindAdapter? = null
    /**
     * Backing list shared with the HomeFindAdapter built in onCreate. getList clears and appends
     * to this same instance, and the adapter only sees those changes because it holds the same
     * reference.
     */
    var mData: java.util.ArrayList<Note> = java.util.ArrayList()
    /**
     * Stays null until the profile response arrives. It is assigned from the response data before
     * the response code is checked.
     */
    private var profile: Msg? = null
    /**
     * The next feed page to request. It is reset to 1 on pull-to-refresh and advanced by one after
     * each response with code 0.
     */
    var page: Int = 1
    /**
     * The value -1 means getList leaves "type" out of its params map.
     */
    var type: Int = -1
    private var mediaType = ""
    /**
     * Replaced in onCreate by the "id" extra, which defaults to 1, and then again by the
     * institution's user_id from the profile; that last value is the one getList sends.
     */
    private var user_Id: Int = 48
    var layoutManager: StaggeredGridLayoutManager? = null
    var refreshLayout: SmartRefreshLayout? = null

    /**
     * Dispatches on v?.id, so a null view matches no branch and nothing happens.
     */
    override fun onClick(v: View?) {
        // Both call-us views dial the same number. A missing profile and a null or empty phone
        // both show the same toast.
        if (v?.id == R.id.institution_detail_callus_constaintlayout || v?.id == R.id.institutin_detail_callus_layout) {
            if (profile != null) {
                if (profile!!.phone != null && !profile!!.phone.isNullOrEmpty()) {
                    // call asks for the CALL_PHONE permission before it opens the dialer.
                    call(profile?.phone!!)
                } else {
                    ToastUtils.show(
                        "尚未填写电话"
                    )
                }
            } else {
                ToastUtils.show("尚未填写电话")
            }
        } else if (v?.id == R.id.institution_detail_watchbutton) {
            doFollowUser()
        } else if (v?.id == R.id.institution_detail_followlayout) {
            // Sends the institution's idX as the user id, which is null if the profile has not
            // loaded yet.
            startActivity<MyFollowActivity>((
                    Pair(
                        AppConstant.BUNDLE_USER_ID,
                        profile?.institution?.idX
                    )
                    ))
        } else if (v?.id == R.id.insitution_detail_fanselayout) {
            // Uses the same id as the follow list, plus an is_institution flag set to true.
            startActivity<MyFansActivity>(
                (Pair(AppConstant.BUNDLE_USER_ID, profile?.institution?.idX))
                , ("is_institution" to true)
            )
        } else if (v?.id == R.id.institution_detail_allteacher_button) {
            // Passes the profile's own id, not the institution's idX, under the key "userid".
            var intent: Intent = Intent(this, InstitutionMoreTeahcerActivity::class.java)
            intent.putExtra("userid", profile?.id)
            startActivity(intent)

        } else if (v?.id == R.id.institution_detail_left) {
            finish()
        } else if (v?.id == R.id.institution_detail_addresslayout) {
            // Emptiness is judged on profile.location, while the extra handed to MapActivity is
            // institution.address.
            if (profile == null || profile?.institution == null || profile?.location.isNullOrEmpty()) {
                ToastUtils.show(
                    "尚未添加机构地址"
                )
            } else {
                var intent: Intent = Intent(this, MapActivity::class.java)
                intent.putExtra("address", profile?.institution?.address)
                startActivity(intent)
            }
        } else if (v?.id == R.id.institution_detail_zzlayout) {
            // The qualification badge dialog always uses state -1, the failed icon, which matches
            // the grey tint the badge always gets in getUserInfoFromServer.
            showMsgDialog(
                -1,
                "此徽章亮起代表此机构商户已登记\n上传了由教育部门核发的民办教育\n类办学许可证等资质累信息，并通\n过了平台审核。",
                "资质认证"
            )
        } else if (v?.id == R.id.institution_detail_ptlayout) {
            // Uses the same rule as the platform badge tint: the profile is loaded and the
            // institution is either null or has checking == 2. Then the dialog shows the submit
            // icon; in any other case, including an unloaded profile, it shows the failed icon.
            if (profile != null && (profile!!.institution == null || profile!!.institution!!.checking == 2)) {
                showMsgDialog(
                    1,
                    "此徽章亮起代表此机构商户已登记\n上传企业营业执照等合法经营信息\n，并通过了平台审核，可以进一步\n登记并认证办学资质等内容。",
                    "平台认证"
                )
            } else {
                showMsgDialog(
                    -1,
                    "此徽章亮起代表此机构商户已登记\n上传企业营业执照等合法经营信息\n，并通过了平台审核，可以进一步\n登记并认证办学资质等内容。",
                    "平台认证"
                )
            }
        }
    }


    /**
     * The order matters: ImmersionBar sets up the status bar, setContentView must come before any
     * synthetic view access, and the requests start only after the feed list and the adapters are
     * attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .autoStatusBarDarkModeEnable(true, 0.2f)
            .statusBarColor(R.color.color_BFCC62)
            .fitsSystemWindows(true)
            .init()
        setContentView(R.layout.activity_institution_detail)
        // Default is 1 when the extra is missing. getUserInfoFromServer uses this id until the
        // profile supplies the institution's user_id.
        user_Id = intent.getIntExtra("id", 1)

        adapter = HomeFindAdapter(R.layout.item_find, mData)
        // Two vertical columns, with SpacesItemDecoration(2) adding the gaps between items.
        layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv_find.layoutManager = layoutManager
        rv_find.addItemDecoration(SpacesItemDecoration(2))
        rv_find.adapter = adapter
        // Refresh resets page to 1, so getList clears mData and replaces the list. Load-more keeps
        // page, which the previous successful response has already advanced.
        rl.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getList()
            }
        })
        rl.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getList()
            }
        })//刷新


        // The first getList is not called here; it runs from this request's success path, after
        // user_Id has been updated.
        getUserInfoFromServer(user_Id)
        institution_detail_viewpager.adapter = viewpageadapter
     // getTeacherList reads the institution id from the "id" extra itself and always requests page
     // 1 of the teacher list.
     getTeacherList("",1,1)
        institution_detail_zzlayout.setOnClickListener(this)
        institution_detail_ptlayout.setOnClickListener(this)
        institution_detail_followlayout.setOnClickListener(this)
        insitution_detail_fanselayout.setOnClickListener(this)
        institution_detail_addresslayout.setOnClickListener(this)
        institution_detail_watchbutton.setOnClickListener(this)
        institutin_detail_callus_layout.setOnClickListener(this)
        institution_detail_callus_constaintlayout.setOnClickListener(this)
        institution_detail_allteacher_button.setOnClickListener(this)
        institution_detail_left.setOnClickListener(this)
        // The pager has at most two pages, so onPageSelected only needs to check the radio button
        // for page 0 or page 1.
        institution_detail_viewpager.setOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageSelected(p0: Int) {
                if (p0 == 0) {
                    insitution_detail_viewpage_radiobutton1.isChecked = true
                } else if (p0 == 1) {
                    insitution_detail_viewpage_radiobutton2.isChecked = true
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onDestroy() {
        super.onDestroy()
        // mSubscription holds the most recent getList request, and each call cancels the one
        // before it.
        mSubscription?.unsubscribe()
        // Cancels the profile and teacher requests that were added to the composite.
        mSubscriptions.unsubscribe()
    }

    /**
     * Fetches the institution profile. When the code is 0 and data is present, it fills the
     * header, badges, avatar images and service grid, then loads the first page of notes.
     */
    private fun getUserInfoFromServer(userId: Int) {
        val params = java.util.HashMap<String, Any>()
        if (userId != 0) {
            params["userId"] = userId
        }

        mSubscriptions.add(ServiceGenerator.webApi().getinstitutioninfo(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<Institutionresult>(this, true) {
                override fun onNext(profileJson: Institutionresult) {
                    // Assigned before the code check, so a response with a non-zero code still
                    // replaces profile with whatever data came back.
                    profile = profileJson.data
                    if (profileJson.code == 0) {
                        if (profile != null) {
                            institution_detail_name.text = profile?.institution?.nameX
                            var glide: RequestBuilder<Bitmap> =
                                Glide.with(this@InstitutionDetailActivity)
                                    .asBitmap()
                            // The avatar is circle-cropped. When the URL is null or the load
                            // fails, the view shows the placeholder color instead.
                            glide.load(profile?.institution?.avatarX)
                                .transform(CircleCrop())
                                .placeholder(R.color.dracula_album_dropdown_count_text)
                                .error(R.color.dracula_album_dropdown_count_text)
                                .into(institution_detail_instituimg);

                            // toString on a nullable value produces the text "null" when
                            // institution or the count is missing.
                            institution_detail_watchtext.setText(profile?.institution?.praise_num.toString())
                            institution_detail_fanstext.setText(profile?.institution?.fans_num.toString())

                            // A value of 1 means followed and 0 means not followed. Any other
                            // value leaves the button as the layout defines it. doFollowUser later
                            // flips this same field.
                            if (profile?.institution?.is_follow == 1) {
                                institution_detail_watchbutton?.setText("已关注")
                                institution_detail_watchbutton?.setBackgroundResource(R.drawable.bg_profile_button_pressed)

                            } else if (profile?.institution?.is_follow == 0) {
                                institution_detail_watchbutton?.setText("关注")
                                institution_detail_watchbutton?.setBackgroundResource(R.drawable.bg_profile_button)

                            }
                            // The same address is shown in two views, and the profile text
                            // likewise goes to two views below.
                            institution_detail_address.setText(profile?.institution?.address)
                            institution_detail_addressmsg.setText(profile?.institution?.address)
                            institution_detail_phone.setText(profile?.phone)
                            // The same avatar goes to a second, smaller view, with the same crop
                            // and fallbacks.
                            var glide1: RequestBuilder<Bitmap> =
                                Glide.with(this@InstitutionDetailActivity)
                                    .asBitmap()
                            glide1.load(profile?.institution?.avatarX)
                                .transform(CircleCrop())
                                .placeholder(R.color.dracula_album_dropdown_count_text)
                                .error(R.color.dracula_album_dropdown_count_text)
                                .into(institution_detail_instituimg2);
                            institution_detail_que.setText(profile?.institution?.profileX)
                            institution_detail_insitutip.setText(profile?.institution?.profileX)
                            // The elvis operator keeps the earlier id when the field is null.
                            // Example: with extra id 7 and institution user_id 12, every later
                            // getList asks for the notes of 12.
                            user_Id = profile?.institution?.user_id ?: user_Id
                            note_id = profile?.institution?.idX ?: note_id
                            // Runs only after user_Id is updated, so the first page comes from the
                            // institution's own user id.
                            getList()
                            // The platform badge is lit, with black text and a blue tint, when the
                            // institution is null or checking is 2; otherwise it is grey. The
                            // qualification badge below is always grey.
                            if (profile!!.institution == null || profile!!.institution!!.checking == 2) {
                                institution_detail_pttext?.setTextColor(resources.getColor(R.color.black))
                                institution_detail_ptimg?.drawable?.setTint(resources.getColor(R.color.color_29ABE2))
                            } else {
                                institution_detail_pttext?.setTextColor(resources.getColor(R.color.color_B3B3B3))
                                institution_detail_ptimg?.drawable?.setTint(resources.getColor(R.color.color_B3B3B3))
                            }
                            institution_detail_zztext?.setTextColor(resources.getColor(R.color.color_B3B3B3))
                            institution_detail_zzimg?.drawable?.setTint(resources.getColor(R.color.color_B3B3B3))
                            // The divider decoration and the three-column grid are set up here,
                            // inside the success path, rather than in onCreate.
                            institution_detail_specailservice_recyclerview.addItemDecoration(
                                GridLayoutItemDecoration(
                                    this@InstitutionDetailActivity,
                                    R.drawable.bg_institutiondetail_service_item
                                )
                            )
                            institution_detail_specailservice_recyclerview.adapter = serviceadapter
                            institution_detail_specailservice_recyclerview.layoutManager =
                                GridLayoutManager(
                                    this@InstitutionDetailActivity, 3
                                )
                            var list: ArrayList<String> = ArrayList()
                            // Requires profile.tags to be non-null; the !! throws if it is null.
                            // Only each tag's name reaches the adapter.
                            for (tag in profile?.tags!!) {
                                list.add(tag.name)
                            }
                            serviceadapter.setList(list)
                        }
                    } else {
                        // A non-zero code shows the server's message and leaves the header in its
                        // layout state.
                        ToastUtils.show(
                            profileJson.message
                        )
                    }
                }

                // The error is logged after BaseSubscriber's own handling has run.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    LogUtil.e("into", e.toString())
                }

            }))

    }

    /**
     * Loads the institution's teachers and splits them into pages of up to four, spread over at
     * most two pager pages.
     */
    private fun getTeacherList(keyword: String, is_recommend: Int, page: Int) {
        // Uses the raw "id" extra, default 1, rather than user_Id, because this runs before the
        // profile has replaced user_Id.
        var userid = intent.getIntExtra("id", 1)
        mSubscriptions.add(ServiceGenerator.webApi().getInstitutionTeacherList(
            userid, 1
        )
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseSubscriber<InstitutionTeachersListJson>(this@InstitutionDetailActivity, true) {
                override fun onNext(teacherjson: InstitutionTeachersListJson) {
                    LogUtil.e("size", teacherjson.data.size.toString())
                    if (teacherjson.code == 0) {
                        // Each pager page holds at most four teachers.
                        var pageSize = 4
                        var pageNum = teacherjson.data.size
                        if (teacherjson.data.size != 0) {
                            // With 1 to 4 teachers there is one page, and the second radio button
                            // is hidden because no second page exists.
                            if (teacherjson.data.size <= pageSize && teacherjson.data.size > 0) {
                                viewpageadapter.setList(arrayListOf(
                                    FragmentInstitutionTeacher(
                                        teacherjson.data,
                                        institution_detail_viewpager, 0
                                    )
                                ))
                                insitution_detail_viewpage_radiobutton2.visibility = View.GONE
                            } else if (teacherjson.data.size > 5 && teacherjson.data.size <= pageSize * 2) {
                                var list2: ArrayList<InstitutionTeacherMsg> =
                                    java.util.ArrayList()

                                for (teacher in teacherjson.data) {
                                    list2.add(teacher)
                                    if (list2.size == pageSize) {
                                        break
                                    }
                                }
                                // Removes the four moved teachers from the response list, so that
                                // list then holds only the teachers for page 1.
                                teacherjson.data.removeAll(list2)
                                viewpageadapter.setList(
                                    arrayListOf(
                                        FragmentInstitutionTeacher(
                                            list2, institution_detail_viewpager,
                                            0
                                        ),
                                        FragmentInstitutionTeacher(
                                            teacherjson.data,
                                            institution_detail_viewpager, 1
                                        )
                                    )
                                )
                            } else {
                                // Covers exactly 5 teachers and more than 8. The first four go to
                                // page 0, the next four at most to page 1, and any further
                                // teachers are not shown. For example, 5 teachers give 4 and 1,
                                // and 11 give 4 and 4, with 3 left out.
                                var list1: ArrayList<InstitutionTeacherMsg> =
                                    java.util.ArrayList()
                                var list2: ArrayList<InstitutionTeacherMsg> =
                                    java.util.ArrayList()
                                for (teacher in teacherjson.data) {
                                    if (list1.size < pageSize) {
                                        list1.add(teacher)
                                    } else {
                                        list2.add(teacher)
                                        if (list2.size == pageSize) {
                                            break
                                        }
                                    }
                                }
                                viewpageadapter.setList(
                                    arrayListOf(
                                        FragmentInstitutionTeacher(
                                            list1,
                                            institution_detail_viewpager, 0
                                        ),
                                        FragmentInstitutionTeacher(
                                            list2,
                                            institution_detail_viewpager, 1
                                        )
                                    )
                                )
                            }
                        } else {
                            // An empty list hides both the pager and its radio group.
                            institution_detail_viewpager.visibility = View.GONE
                            insitution_detail_radiogroup.visibility = View.GONE
                        }
                    } else {
                        // A non-zero code also hides both, after a generic toast.
                        ToastUtils.show("数据获取出错")
                        institution_detail_viewpager.visibility = View.GONE
                        insitution_detail_radiogroup.visibility = View.GONE
                    }
                }

                // On a failure only the pager is hidden; the radio group keeps its layout
                // visibility.
                override fun onError(e: Throwable?) {
                    LogUtil.e("service", e.toString())
                    institution_detail_viewpager.visibility = View.GONE
                    e?.printStackTrace()
                }
            }))


    }


    /**
     * Asks for CALL_PHONE at runtime through AndPermission. Once granted, ACTION_DIAL opens the
     * dialer with the number filled in but does not place the call. A denial shows a toast.
     */
    private fun call(phone: String) {
        AndPermission
            .with(this)
            .runtime()
            .permission("android.permission.CALL_PHONE")
            .onGranted(Action<List<String>> {
                val intent = Intent(Intent.ACTION_DIAL)
                val data = Uri.parse("tel:" + phone)
                intent.data = data
                startActivity(intent)
            })
            .onDenied(Action<List<String>> {
                ToastUtils.show("获取权限失败")
            })
            .start()
    }

    /**
     * Does nothing while profile is null. Otherwise it checks is_follow, sending an unfollow when
     * the value is 1 and a follow for any other value. On code 0 it updates the local follow
     * state, the fan count and the button so they match the server.
     */
    private fun doFollowUser() {
        profile?.let {
            if (profile?.institution?.is_follow == 1) {
                // Requires institution.user_id to be present; the !! throws otherwise. The
                // unfollow call takes the user id first and the type 2 second.
                ServiceGenerator.webApi()
                    .unFollowInstitution(profile?.institution?.user_id!!, 2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :
                        BaseSubscriber<FollowUserJson>(this@InstitutionDetailActivity, true) {
                        override fun onNext(myFollowInfoJson: FollowUserJson) {
                            if (myFollowInfoJson.code == 0) {

                                // Local state changes only on code 0, so is_follow and fans_num
                                // track the server's view. fans_num must be non-null for the !!.
                                profile?.institution?.is_follow = 0
                                profile?.institution?.fans_num = (profile?.institution?.fans_num!! - 1)
                                institution_detail_fanstext?.setText(profile?.institution!!.fans_num.toString())
                                institution_detail_watchbutton?.setText("关注")
                                institution_detail_watchbutton?.setBackgroundResource(R.drawable.bg_profile_button)
                                // Posts RefreshFollowFragment so that EventBus subscribers
                                // elsewhere can reload their follow lists.
                                EventBus.getDefault().post(RefreshFollowFragment())
                            } else {
                                ToastUtils.show(myFollowInfoJson.message)
                            }

                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            ToastUtils.show(e.toString())
                            e?.printStackTrace()
                        }
                    })
            } else {
                val result = FollowUserInfo()
                // profile.id must be non-null here; the !! throws otherwise.
                result.userId = profile!!.id!!
                result.type = (2)
                // The follow call takes its arguments in the opposite order to
                // unFollowInstitution: the type 2 comes first, then the institution's user_id.
                ServiceGenerator.webApi().followInstitution(2, profile?.institution?.user_id!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :
                        BaseSubscriber<FollowUserJson>(this@InstitutionDetailActivity, true) {
                        override fun onNext(myFollowInfoJson: FollowUserJson) {
                            if (myFollowInfoJson.code == 0) {

                                profile?.institution?.is_follow = 1
                                // Example: a fan count of 10 becomes 11 and the text view shows
                                // "11".
                                profile?.institution?.fans_num = (profile?.institution?.fans_num!! + 1)
                                institution_detail_fanstext?.setText(profile?.institution!!.fans_num.toString())
                                institution_detail_watchbutton?.setText("已关注")
                                institution_detail_watchbutton?.setBackgroundResource(R.drawable.bg_profile_button_pressed)
                                EventBus.getDefault().post(RefreshFollowFragment())
                            } else {
                                ToastUtils.show(myFollowInfoJson.message)
                            }
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            ToastUtils.show(e.toString())
                            e?.printStackTrace()
                        }
                    })
            }
        }
    }

    /**
     * Requests page page of the institution's notes for user_Id. Page 1 replaces mData, later
     * pages append to it, and page advances only on a response with code 0.
     */
    private fun getList() {
        val params = HashMap<String, Any>()

        params["page"] = page
        if (type != -1) {
            params["type"] = type
        }
        if (user_Id != -1) {
            params["userId"] = user_Id
        }
        if (!TextUtils.isEmpty(mediaType)) {
            params["mediaType"] = mediaType
        }//上啦刷新、查询
        // Cancelling the previous request first means that a refresh started during a load-more
        // drops the load-more result, so the two cannot both write into mData.
        mSubscription?.unsubscribe()
        mSubscription = ServiceGenerator.webApi().getinstitutionnotes(
            user_Id, page
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseSubscriber<NoteListJson>(CategorySelectFragment.mContext, false) {
                override fun onNext(noteJson: NoteListJson) {
                    // Both indicators are stopped on every response, whatever the code.
                    rl.finishLoadMore()
                    rl.finishRefresh()
                    if (noteJson.code == 0) {
                        if (page == 1) {
                            mData.clear()
                            noteJson.data?.let { mData.addAll(it) }
                            adapter?.notifyDataSetChanged()
                        } else {
                            // The offset is taken before the append. Example: with 10 items and 10
                            // new ones, the adapter gets notifyItemRangeInserted(10, 10).
                            val offset = mData.size
                            noteJson.data?.let { mData.addAll(it) }
                            adapter?.notifyItemRangeInserted(
                                offset,
                                noteJson.data!!.size
                            )
                        }
                        // Advanced only on code 0, so a failed code makes the next load-more ask
                        // for the same page again.
                        page++
                    }

                    // Load-more is switched on or off from the paginator on every response,
                    // whatever the code.
                    rl.setEnableLoadMore(noteJson.paginator.has_more_pages)
                }

                // Stops both indicators so the layout is not stuck in a loading state, then shows
                // the error text.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    rl.finishRefresh()
                    rl.finishLoadMore()
                    ToastUtils.show(e.toString())
                    e?.printStackTrace()
                }

                // Stops the refresh indicator again on completion; onNext has already done this
                // when it ran.
                override fun onCompleted() {
                    super.onCompleted()
                    rl.finishRefresh()
                }
            })
    }

    /**
     * Fills the popup with title and message. State -1 shows the failed icon and 1 shows the
     * submit icon; in both states a tap on the content closes the popup. Any other value keeps the
     * layout's icon and adds no tap-to-close handler.
     */
    private fun showMsgDialog(checkState: Int, mess: String, title: String) {

        val pop = CheckStatePop(this)
        // These lookups go through the popup's content view, so popup_check_state_institution must
        // contain all three ids.
        val checkText = pop.findViewById<TextView>(R.id.institution_tv_check_state)
        val checkIcon = pop.findViewById<ImageView>(R.id.institution_iv_check_state)
        val checkTitle = pop.findViewById<TextView>(R.id.institution_tv_check_state1)
        checkTitle.text = title
        checkText.text = mess
        when (checkState) {
            -1 -> {
                pop.contentView.click { pop.dismiss() }
                checkIcon.setImageResource(R.mipmap.ic_check_failed)
            }
            1 -> {
                pop.contentView.click { pop.dismiss() }
                checkIcon.setImageResource(R.mipmap.ic_check_submit)
            }
        }
        pop.showPopupWindow()
    }

    /**
     * A nested class, not an inner one, so it keeps no reference to the activity apart from the
     * context it is given. It inflates its content from popup_check_state_institution.
     */
    class CheckStatePop(context: Context) : BasePopupWindow(context) {
        override fun onCreateContentView(): View {
            return createPopupById(R.layout.popup_check_state_institution)
        }
    }
}
