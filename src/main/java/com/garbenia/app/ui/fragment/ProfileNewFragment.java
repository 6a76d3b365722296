/*
 * Shows the signed-in user's profile screen: a header with name, counts, role-dependent school and
 * skill tags, three verification badges and an institution row, above a tab strip paged by a
 * ViewPager of list fragments. Profile data comes from the locally saved user and is refreshed
 * from the web API in onResume and on pull-to-refresh. Each successful reply is saved and then
 * read back through showUserInfo, which redraws the header and, unless told to skip, the tabs. The
 * views must be bound in onCreateView before either redraw runs, and mProfile must be set before
 * refreshTabView runs. The first entry of the profile's roles picks a two-tab layout for "parent"
 * and a three-tab layout for every other case, and a type number on the pager adapter keeps the
 * same layout from being rebuilt twice.
 */
package com.garbenia.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.coorchice.library.SuperTextView;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.garbenia.UtilExtensionKt;
import com.garbenia.app.R;
import com.garbenia.app.base.BaseFragment;
import com.garbenia.app.bean.Profile;
import com.garbenia.app.bean.Tag;
import com.garbenia.app.config.AppConstant;
import com.garbenia.app.model.ProfileJson;
import com.garbenia.app.model.TabEntity;
import com.garbenia.app.model.base.BaseResult;
import com.garbenia.app.service.BaseSubscriber;
import com.garbenia.app.service.ServiceGenerator;
import com.garbenia.app.ui.LoginActivity;
import com.garbenia.app.ui.activity.HeadImageActivity;
import com.garbenia.app.ui.activity.MyFollowActivity;
import com.garbenia.app.ui.adapter.TabPagerAdapter;
import com.garbenia.app.ui.home.MainActivity;
import com.garbenia.app.ui.my.fans.MyFansActivity;
import com.garbenia.app.ui.setting.AuthExplainActivity;
import com.garbenia.app.ui.setting.SettingsActivity;
import com.garbenia.app.ui.setting.UserSettingActivity;
import com.garbenia.app.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import me.gujun.android.taggroup.TagGroup;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles clicks on the drawer icon and the login button itself; all other views get their own
 * listeners in onCreateView.
 */
public class ProfileNewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Index of the visible page. It is only stored in onPause and reset to 0 when the tabs are
     * rebuilt; pull-to-refresh reads the visible page from the pager instead.
     */
    private int curIndex;
    private SmartRefreshLayout mSrlRefresh;

    private TextView mTvName;
    private TextView mTvEdit;
    private ImageView mIvDrawer;
    private ImageView mIvHeader;
    private TextView mTvLocation;
    private TextView mTvSchool;
    private TagGroup mTgGoodAt;
    private TextView mTvFans;
    private TextView mTvFollow;
    private TextView mTvSex;
    private TextView mTvDesc;
    private RelativeLayout mRlMyFollow;
    private RelativeLayout mRlMyFans;
    private CommonTabLayout mTabLayout;
    private ViewPager mViewPager;


    private TextView mTvSchoolDvider;
    private ImageView mIvAuthentication;
    private TextView mTvAuthentication;
    private ImageView mIvQual;
    private TextView mTvQual;
    private ImageView mIvAuthWork;
    private TextView mTvAuthWork;

    private TextView mTvInstitutionName;
    private ImageView mIvInstitutionAvatar;
    private SuperTextView mTvBindMechanism;

    private TextView mTvGoodAtLabel;
    private LinearLayout mLlGoodAt;

    private TextView mTvSetting;

    private FrameLayout mFlLogin;
    private Button mBtnLogin;
    private LinearLayout mLlAuthExplain;
    private LinearLayout mLlMechanism;


    /**
     * Last profile read from local storage by showUserInfo; kept across view recreation, so a new
     * view can be filled before the server answers.
     */
    private Profile mProfile;
    /**
     * Pages of the pager, cleared and refilled in place by refreshTabView; the pull-to-refresh
     * listener looks up the visible page here by index.
     */
    private List<MineBaseFragment> mFragments = new ArrayList<>();
    /**
     * Its type number (1 or 2) records which tab layout is on screen; null means no layout has
     * been built for the current views.
     */
    private TabPagerAdapter mPagerAdapter;

    /**
     * True unless the arguments say otherwise; decides whether the top-left icon opens the drawer
     * of MainActivity or finishes the activity.
     */
    private boolean isTab;

    /**
     * Stores isTab in the arguments so onViewCreated can read it back, including after the
     * fragment is recreated by the system.
     */
    public static Fragment newInstance(boolean isTab) {
        Fragment fragment = new ProfileNewFragment();

        Bundle args = new Bundle();
        args.putBoolean(AppConstant.INSTANCE.getBUNDLE_IS_TAB(), isTab);
        fragment.setArguments(args);
        return fragment;
    }

    private void initTabView() {

        // This listener and the page listener below keep the tab strip and the pager in step in
        // both directions: tapping a tab moves the pager, swiping the pager moves the tab marker.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // There are at most three pages, so a limit of 4 keeps every page alive and none is
        // rebuilt while swiping between tabs.
        mViewPager.setOffscreenPageLimit(4);

        // The views are new, so an adapter from an earlier view does not apply to them.
        mPagerAdapter = null;
        // refreshTabView reads mProfile.roles, so it only runs once a profile is known; otherwise
        // the tabs are built later by showUserInfo.
        if (mProfile != null) {
            refreshTabView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A saved user means the person is signed in. Cached data is shown first with the tabs
        // skipped, then the server reply calls showUserInfo(false), which also builds or switches
        // the tabs.
        if (UtilExtensionKt.getUser(mContext) != null) {
            showUserInfo(true);
            getUserInfoFromServer(false);
        } else {
            // Signed out: only the login overlay is shown; the header keeps whatever it showed
            // before.
            mFlLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read from the pager here because the pager is the only place that tracks swipes and tab
        // taps.
        curIndex = mViewPager.getCurrentItem();
    }

    private void showUserInfo(boolean skipTabRefresh) {
        // Always rereads the saved user, so after a server reply the screen shows what saveUser
        // just stored.
        mProfile = UtilExtensionKt.getUser(mContext);
        mFlLogin.setVisibility(View.GONE);
        // The views may not exist yet, for example when a reply arrives before onCreateView; the
        // null checks skip the redraw then.
        if (mTvSchool != null) {
            refreshHeaderView();
        }
        if (mViewPager != null && !skipTabRefresh) {
            refreshTabView();
        }
    }

    /**
     * The flag is passed on unchanged as skipTabRefresh, so false lets a successful reply rebuild
     * the tabs when the role has changed.
     */
    private void getUserInfoFromServer(boolean isRefreshTab) {

        ServiceGenerator.INSTANCE.webApi().getMineInfo(new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ProfileJson>(mContext, false) {
                    @Override
                    public void onNext(ProfileJson result) {
                        // The refresh spinner is stopped here and in onError. A non-zero code
                        // leaves the cached profile on screen.
                        mSrlRefresh.finishRefresh();
                        if (result.getCode() == 0) {
                            // Saved before showUserInfo, which reads the profile back from storage
                            // rather than from this result.
                            UtilExtensionKt.saveUser(mContext, result.data);
                            showUserInfo(isRefreshTab);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mSrlRefresh.finishRefresh();
                    }
                });

    }

    private void refreshHeaderView() {

        // Without roles the role checks below cannot run, so the header keeps its previous
        // contents.
        if (mProfile == null || mProfile.roles == null) {
            return;
        }

        mTvSex.setText(mProfile.sex);
        mTvLocation.setText(mProfile.location);
        mTvName.setText(mProfile.display_name);
        // Appending an empty string turns the count into text; passing the bare int to setText
        // would be taken as a string resource id.
        mTvFans.setText(mProfile.fans_num + "");
        mTvFollow.setText(mProfile.follow_num + "");

        mTvDesc.setText(TextUtils.isEmpty(mProfile.profile) ? "该用户尚未设置简介..." : mProfile.profile);

        if (!TextUtils.isEmpty(mProfile.avatar)) {
            Glide.with(mContext).load(mProfile.avatar).transform(new CircleCrop()).into(mIvHeader);
        }

        // Only the first role is checked. A "parent" hides the school line, its divider and the
        // skill label; any other role shows them and fills the tag group from the profile's tags.
        if (mProfile.roles.size() > 0 && mProfile.roles.get(0).equals("parent")) {
            mTvSchool.setVisibility(View.GONE);
            mTvSchoolDvider.setVisibility(View.GONE);
            mTvGoodAtLabel.setVisibility(View.GONE);

        }else{
            mTvSchool.setVisibility(View.VISIBLE);
            mTvSchoolDvider.setVisibility(View.VISIBLE);
            mTvGoodAtLabel.setVisibility(View.VISIBLE);

            List<String> tags = new ArrayList<>();
            for (Tag tag : mProfile.tags) {
                tags.add(tag.name);
            }
            // An empty tag list hides the whole skill row rather than showing an empty tag group.
            if (tags.size() > 0) {
                mTgGoodAt.setTags(tags);

                mLlGoodAt.setVisibility(View.VISIBLE);
            } else {
                mLlGoodAt.setVisibility(View.GONE);
            }
        }


        // Each of the three badges gets its active colors only when its status field equals 2; any
        // other value, or a missing teacher record for the last two, greys text and icon alike.
        if (mProfile.is_authentication != 2) {

            mTvAuthentication.setTextColor(mContext.getResources().getColor(R.color.color_B3B3B3));
            // The badge icon is recolored by tinting its drawable, so the icon follows the same
            // grey or colored state as its label.
            mIvAuthentication.getDrawable().setTint( mContext.getResources().getColor(R.color.color_B3B3B3));

        } else {
            mTvAuthentication.setTextColor(mContext.getResources().getColor(R.color.black));

            mIvAuthentication.getDrawable().setTint(mContext.getResources().getColor(R.color.color_29ABE2));
        }

        if (mProfile.teacher != null) {

            mTvSchool.setText(mProfile.teacher.institution);
        }else{
            mTvSchool.setText("");
        }

        if (mProfile.teacher == null || mProfile.teacher.certificate_checking != 2) {
            mTvQual.setTextColor(mContext.getResources().getColor(R.color.color_B3B3B3));
            mIvQual.getDrawable().setTint(mContext.getResources().getColor(R.color.color_B3B3B3));
        } else {
            mTvSchool.setText(mProfile.teacher.institution);

            mTvQual.setTextColor(mContext.getResources().getColor(R.color.black));
            mIvQual.getDrawable().setTint(mContext.getResources().getColor(R.color.color_BFCC62));
        }


        if (mProfile.teacher == null || mProfile.teacher.checking != 2) {
            mTvAuthWork.setTextColor(mContext.getResources().getColor(R.color.color_B3B3B3));
            mIvAuthWork.getDrawable().setTint(mContext.getResources().getColor(R.color.color_B3B3B3));
        } else {
            mTvAuthWork.setTextColor(mContext.getResources().getColor(R.color.black));
            mIvAuthWork.getDrawable().setTint(mContext.getResources().getColor(R.color.color_FBB03B));
        }


        // Sets a default institution name first; the block below may replace it when the teacher
        // is bound to an institution run by someone else.
        if (mProfile.institution != null){
            if(mProfile.institution.getName() != null){
                mTvInstitutionName.setText(mProfile.institution.getName());
            }else{
                mTvInstitutionName.setText("");
            }
        }else{
            mTvInstitutionName.setText("");
        }

        // Only the first entry of the teacher's institutions is considered, here and in
        // unBindMechanism.
        if (mProfile.teacher != null && mProfile.teacher.institutions != null && mProfile.teacher.institutions.size() != 0) {
            Profile.Institutions institutions = mProfile.teacher.institutions.get(0);

            // The user owns this institution, so there is no binding to show
            if (institutions.user_id == mProfile.id) {
                mLlMechanism.setVisibility(View.GONE);
                return;
            } else {
                // Replaces the name set above with the bound institution's name followed by a
                // fixed suffix.
                mTvInstitutionName.setText(institutions.name + "机构-机构认证教师");
                mLlMechanism.setVisibility(View.VISIBLE);
            }
            // The binding icon doubles as placeholder and error image, so the row never shows an
            // empty avatar.
            Glide.with(this)
                    .load(institutions.avatar)
                    .error(R.mipmap.ic_bind_mechanism)
                    .placeholder(R.mipmap.ic_bind_mechanism)
                    .transform(new CircleCrop())
                    .into(mIvInstitutionAvatar);

            // Set on every redraw; each call replaces the earlier listener, so at most one unbind
            // request is sent per click.
            mTvBindMechanism.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unBindMechanism();
                }
            });
        } else {
            mLlMechanism.setVisibility(View.GONE);
        }
    }

    private void unBindMechanism() {
        // Repeats the conditions under which the row was shown, because the profile may have been
        // replaced since the button became visible.
        if (
                mProfile == null ||
                        mProfile.teacher == null ||
                        mProfile.teacher.institutions == null ||
                        mProfile.teacher.institutions.size() <= 0
        ) {
            return;
        }


        ServiceGenerator.INSTANCE.webApi().unBindInstitution(mProfile.teacher.institutions.get(0).id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResult>(mContext, true) {
                    @Override
                    public void onNext(BaseResult result) {
                        if (result.getCode() == 0) {
                            // On success the profile is fetched again, so the header redraw hides
                            // the binding row once the server no longer lists the institution.
                            getUserInfoFromServer(false);
                        }

                        // Shown for any reply, success or not: the server's message when there is
                        // one, otherwise a fixed failure text.
                        ToastUtils.show(TextUtils.isEmpty(result.getMessage()) ? "解除失败" : result.getMessage());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Network or parse errors get the same fixed failure text as an empty
                        // reply message.
                        ToastUtils.show("解除失败");
                    }
                });
    }

    // Adapter type 1 holds the parent tabs, type 2 the teacher tabs
    private void refreshTabView() {

        // Example: roles ["parent"] builds type 1 with two tabs; roles ["teacher"] or an empty
        // list builds type 2 with three tabs. A call that finds the matching type already in place
        // returns early, so the pages keep their loaded state.
        if (mProfile.roles.size() > 0 && mProfile.roles.get(0).equals("parent")) {

            if (mPagerAdapter != null && mPagerAdapter.getType() == 1) {
                return;
            }
            ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
            mTabEntities.add(new TabEntity("收藏"));
            mTabEntities.add(new TabEntity("点赞"));

            // The list is cleared before the new pages are added, so index i of mFragments always
            // matches tab i.
            mFragments.clear();
            mFragments.add(MineFavoritesFragment.Companion.create());
            mFragments.add(MineNoteFragment.Companion.create(2, "", -1));

            mTabLayout.setTabData(mTabEntities);
            // Child fragment manager, because the pages live inside this fragment and must follow
            // its lifecycle.
            mPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), mFragments, 1);
            mViewPager.setAdapter(mPagerAdapter);
            // A new layout starts on its first page, so the stored index is reset to match.
            curIndex = 0;

        }else{

            if (mPagerAdapter != null && mPagerAdapter.getType() == 2) {
                return;
            }

            ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
            mTabEntities.add(new TabEntity("笔记"));
            mTabEntities.add(new TabEntity("收藏"));
            mTabEntities.add(new TabEntity("赞过"));

            mFragments.clear();
            mFragments.add(MineNoteFragment.Companion.create(0, "", -1));
            mFragments.add(MineFavoritesFragment.Companion.create());
            mFragments.add(MineNoteFragment.Companion.create(2, "", -1));


            mTabLayout.setTabData(mTabEntities);
            mPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), mFragments, 2);
            mViewPager.setAdapter(mPagerAdapter);
            curIndex = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_profile_new, container, false);


        mSrlRefresh = view.findViewById(R.id.srl_refresh);

        mTvName = view.findViewById(R.id.tv_name);
        mIvDrawer = view.findViewById(R.id.iv_drawer);
        mIvDrawer.setOnClickListener(this);

        mFlLogin = view.findViewById(R.id.fl_login);
        mBtnLogin = view.findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);

        mTvSetting = view.findViewById(R.id.tv_setting);
        mTvEdit = view.findViewById(R.id.tv_edit);
        mIvHeader = view.findViewById(R.id.iv_head);
        mTvLocation = view.findViewById(R.id.tv_location);
        mTvSchool = view.findViewById(R.id.tv_school);

        mTvSchoolDvider = view.findViewById(R.id.tv_divider_school);

        mTgGoodAt = view.findViewById(R.id.tg_good_at);

        mTvGoodAtLabel = view.findViewById(R.id.tv_good_at_label);

        mTvFans = view.findViewById(R.id.tv_fans);
        mTvFollow = view.findViewById(R.id.tv_follow);
        mTvSex = view.findViewById(R.id.tv_sex);
        mLlGoodAt = view.findViewById(R.id.ll_good_at);
        mTvDesc = view.findViewById(R.id.tv_description);
        mRlMyFollow = view.findViewById(R.id.rl_my_follow);
        mRlMyFans = view.findViewById(R.id.rl_my_fans);


        mLlAuthExplain = view.findViewById(R.id.ll_auth_explain);
        mLlAuthExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AuthExplainActivity.class));
            }
        });


        mTvAuthentication = view.findViewById(R.id.tv_authentication);
        mIvAuthentication = view.findViewById(R.id.iv_authentication);

        mIvQual = view.findViewById(R.id.iv_qual);
        mTvQual = view.findViewById(R.id.tv_qual);
        mIvAuthWork = view.findViewById(R.id.iv_auth_work);
        mTvAuthWork = view.findViewById(R.id.tv_auth_work);


        mLlMechanism = view.findViewById(R.id.ll_mechanism);
        mTvBindMechanism = view.findViewById(R.id.super_bind);
        mTvInstitutionName = view.findViewById(R.id.tv_institution_name);
        mIvInstitutionAvatar = view.findViewById(R.id.iv_institution_avatar);

        mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(UserSettingActivity.class);
            }
        });

        mTvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SettingsActivity.class);
            }
        });

        mIvHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(HeadImageActivity.class);
            }
        });

        mRlMyFollow.setOnClickListener(view1 -> openActivity(MyFollowActivity.class));

        mRlMyFans.setOnClickListener(view1 -> openActivity(MyFansActivity.class));

        // On a recreated view the profile kept from before fills the header right away; the tabs
        // need the pager, which is bound further down.
        if (mProfile != null) {
            refreshHeaderView();
        }


        // The tab strip and pager are bound before initTabView, which wires them together and may
        // build the tabs from mProfile.
        mTabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.view_pager);

        initTabView();

        mSrlRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reloads the header; its reply or error stops the refresh spinner.
                getUserInfoFromServer(false);
                // Refreshes the visible page, once the tabs have been built.
                int index = mViewPager.getCurrentItem();
                if (index < mFragments.size()) {
                    mFragments.get(index).refreshData();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Defaults to tab mode when the fragment was created without arguments.
        isTab = true;
        Bundle args = getArguments();
        if (args != null) {
            isTab = args.getBoolean(AppConstant.INSTANCE.getBUNDLE_IS_TAB());
        }
        if (isTab) {
            mIvDrawer.setImageResource(R.mipmap.ic_drawer_left);
        } else {
            mIvDrawer.setImageResource(R.mipmap.ic_back_white);
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids are wired to this fragment in onCreateView; other views use their own
        // listeners.
        switch (v.getId()) {
            case R.id.iv_drawer:
                // requireNonNull throws if the fragment is detached; in tab mode the host activity
                // must be a MainActivity or the cast fails.
                if (isTab) {
                    ((MainActivity) Objects.requireNonNull(getActivity())).openDrawer();
                } else {
                    Objects.requireNonNull(getActivity()).finish();
                }

                break;
            case R.id.btn_login:

                openActivity(LoginActivity.class);
                break;
        }
    }

    /**
     * Left empty: views are bound in onCreateView, and data is loaded in onResume and by
     * pull-to-refresh.
     */
    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void findViews() {
    }
}
