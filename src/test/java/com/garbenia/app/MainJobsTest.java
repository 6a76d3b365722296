package com.garbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garbenia.UtilExtensionKt;
import com.garbenia.app.base.BaseApplication;
import com.garbenia.app.bean.Note;
import com.garbenia.app.bean.Profile;
import com.garbenia.app.model.PostNoteInfo;
import com.garbenia.app.model.req.FollowUserInfo;
import com.garbenia.app.model.req.InstitutionApplyInfo;
import com.garbenia.app.model.req.PutTeacherInfo;
import com.garbenia.app.model.req.PutUserProfileInfo;
import com.garbenia.app.service.LocationService;
import com.garbenia.app.service.Okhttp3Factory;
import com.garbenia.app.service.ServiceGenerator;
import com.garbenia.app.ui.LoginActivity;
import com.garbenia.app.ui.activity.FindFriendsActivity;
import com.garbenia.app.ui.activity.MoreInstitutionActivity;
import com.garbenia.app.ui.activity.MoreTeacherActivity;
import com.garbenia.app.ui.activity.MyDraftActivity;
import com.garbenia.app.ui.apply.ApplyEnterActivity;
import com.garbenia.app.ui.apply.IdentityAuthActivity;
import com.garbenia.app.ui.detail.PhotoDetailActivity;
import com.garbenia.app.ui.detail.VideoDetailActivity;
import com.garbenia.app.ui.home.HomeFollowFragment;
import com.garbenia.app.ui.home.HomeFragment;
import com.garbenia.app.ui.home.MainActivity;
import com.garbenia.app.ui.institutions.InstitutionApplyActivity;
import com.garbenia.app.ui.institutions.InstitutionDetailActivity;
import com.garbenia.app.ui.person.PersonalHomePageActivity;
import com.garbenia.app.ui.setting.SettingsActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MainJobsTest extends AppTest {

    private static Application app() {
        return BaseApplication.getInstance();
    }

    /** The list row that holds the view. */
    private static View itemOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static String next(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Logs in as another user: the stored profile would keep the last one's tokens. */
    private static Profile loginAs(String phone) {
        UtilExtensionKt.clearUser(app());
        return login(phone);
    }

    /** A user who has finished onboarding, at the main screen. */
    private static MainActivity main(String phone) {
        loginAs(phone);
        UtilExtensionKt.saveIsCollect(app(), 1);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void check(String kind, int userId) throws Exception {
        new URL(server.url() + "/admin/check?kind=" + kind + "&userId=" + userId + "&state=2").openStream().close();
    }

    private void verifyIdentity(int userId) throws Exception {
        RequestBody png = RequestBody.create(MediaType.parse("image/png"), new File(image("card.png")));
        api().authentication(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("truename", "王芳")
                .addFormDataPart("cardNumber", "110101199001011234").addFormDataPart("cardFront", "f.png", png)
                .addFormDataPart("cardBack", "b.png", png).build()).toBlocking().first();
        check("authentication", userId);
    }

    private void teacher(String phone) throws Exception {
        Profile me = loginAs(phone);
        PutTeacherInfo info = new PutTeacherInfo();
        info.name = "老师" + phone.substring(9);
        api().submitTeacherInfo(info).toBlocking().first();
        api().applyTeacher().toBlocking().first();
        check("teacher", me.id);
    }

    private static void publish(String text, String type, long... categories) throws Exception {
        PostNoteInfo note = new PostNoteInfo();
        note.description = text;
        note.published = true;
        note.media.add(ServiceGenerator.INSTANCE.createMedia(image("n.png"), type, 0, 1f, 0).toBlocking().first().getData().getId());
        for (long category : categories) note.categories.add(category);
        api().setNote(note).toBlocking().first();
    }

    @Test
    public void mainShellOpensTabsAndDrawerEntries() throws Exception {
        MainActivity main = main("13800011101");
        main.findViewById(R.id.tab_my).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        main.findViewById(R.id.iv_drawer).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        for (int frame = 0; frame < 20; frame++) {
            drawer.computeScroll();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.findViewById(R.id.ll_drawer_teacher).performClick();
        main.findViewById(R.id.ll_drawer_instituiton).performClick();
        assertNull(next(main));
        main.findViewById(R.id.ll_drawer_my_draft).performClick();
        assertEquals(MyDraftActivity.class.getName(), next(main));
        main.findViewById(R.id.ll_drawer_find_friends).performClick();
        assertEquals(FindFriendsActivity.class.getName(), next(main));
        main.findViewById(R.id.ll_drawer_identity_auth).performClick();
        assertEquals(IdentityAuthActivity.class.getName(), next(main));
        main.findViewById(R.id.ll_drawer_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), next(main));

        verifyIdentity(UtilExtensionKt.getUser(app()).id);
        main.findViewById(R.id.iv_drawer).performClick();
        waitFor(() -> UtilExtensionKt.getUser(app()).is_authentication == 2);
        main.findViewById(R.id.ll_drawer_teacher).performClick();
        assertEquals(ApplyEnterActivity.class.getName(), next(main));
        main.findViewById(R.id.ll_drawer_instituiton).performClick();
        assertEquals(InstitutionApplyActivity.class.getName(), next(main));
        main.findViewById(R.id.tab_main).performClick();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void publishMenuIsForTeachersAndOpensAlbumOrCamera() throws Exception {
        MainActivity main = main("13800011102");
        main.findViewById(R.id.iv_add).performClick();
        assertNull(shadowOf(app()).getLatestPopupWindow());

        PutUserProfileInfo teacher = new PutUserProfileInfo();
        teacher.role = "teacher";
        api().updateProfileInfo(teacher).toBlocking().first();
        main.findViewById(R.id.iv_drawer).performClick();
        waitFor(() -> UtilExtensionKt.getUser(app()).roles.contains("teacher"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        main.findViewById(R.id.iv_add).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_photo).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MatisseActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.iv_add).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_camera).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void discoverFeedFiltersAndOpensNotesByType() throws Exception {
        loginAs("13800011201");
        publish("口算练习", "image", 111, 202);
        publish("古诗朗读", "video", 111, 201);
        publish("分数练习", "image", 113, 202);
        UtilExtensionKt.clearUser(app());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        waitFor(() -> findText(root, "古诗朗读") != null && findText(root, "口算练习") != null);
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        consent.findViewById(R.id.btn_ok).performClick();
        itemOf(findText(root, "古诗朗读")).performClick();
        assertEquals(VideoDetailActivity.class.getName(), next(main));
        itemOf(findText(root, "口算练习")).performClick();
        assertEquals(PhotoDetailActivity.class.getName(), next(main));

        findText(root, "年级").performClick();
        ShadowLooper.idleMainLooper();
        View ages = shadowOf(app()).getLatestPopupWindow().getContentView();
        itemOf(findText(ages, "小学")).performClick();
        ShadowLooper.idleMainLooper();
        // The second column's rows start inside it.
        assertTrue(((ViewGroup.MarginLayoutParams) findText(ages, "一年级").getLayoutParams()).leftMargin >= 0);
        itemOf(findText(ages, "一年级")).performClick();
        waitFor(() -> findText(root, "分数练习") == null && findText(root, "古诗朗读") != null);
        RecyclerView feed = root.findViewById(R.id.rv_find);
        settle();
        assertEquals(2, feed.getAdapter().getItemCount());
        findText(root, "学科").performClick();
        ShadowLooper.idleMainLooper();
        itemOf(findText(shadowOf(app()).getLatestPopupWindow().getContentView(), "数学")).performClick();
        waitFor(() -> findText(root, "古诗朗读") == null && findText(root, "口算练习") != null);
        settle();
        assertEquals(1, feed.getAdapter().getItemCount());
        // Opened again, the popup tells the pick apart.
        main.findViewById(R.id.btn_choice_class).performClick();
        ShadowLooper.idleMainLooper();
        View subjects = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertNotEquals(findText(subjects, "语文").getCurrentTextColor(), findText(subjects, "数学").getCurrentTextColor());
        shadowOf(app()).getLatestPopupWindow().dismiss();

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Waits until every request has answered, as a user waits for the feed: a second page-1 answer would be appended. */
    private static void settle() throws Exception {
        okhttp3.Dispatcher calls = Okhttp3Factory.sharedClient().dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0);
        Thread.sleep(300);
        waitFor(() -> calls.runningCallsCount() == 0);
    }

    @Test
    public void loggedOutFollowAndNearbyOfferLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getMFragments().get(0);
        for (int tab = 0; tab <= 2; tab += 2) {
            View login = home.getMFragments().get(tab).getView().findViewById(R.id.btn_login);
            assertTrue(login.isShown());
            login.performClick();
            assertEquals(LoginActivity.class.getName(), next(main));
        }
    }

    @Test
    public void followFeedRecommendsTeachersToFollowOrDismiss() throws Exception {
        teacher("13800011301");
        publish("第一课", "image");
        teacher("13800011302");
        publish("第二课", "image");
        MainActivity main = main("13800011303");
        HomeFragment home = (HomeFragment) main.getMFragments().get(0);
        findText(home.getView(), "关注").performClick();
        View follow = home.getMFragments().get(0).getView();
        waitFor(() -> findText(follow, "老师01") != null && findText(follow, "老师02") != null);
        findText(follow, "查看更多").performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreTeacherActivity.class.getName(), more.getComponent().getClassName());

        itemOf(findText(follow, "老师02")).findViewById(R.id.btn_delete).performClick();
        waitFor(() -> findText(follow, "老师02") == null);
        itemOf(findText(follow, "老师01")).findViewById(R.id.btn_follow).performClick();
        waitFor(() -> findText(follow, "第一课") != null);

        MoreTeacherActivity page = Robolectric.buildActivity(MoreTeacherActivity.class, more).setup().get();
        waitFor(() -> findText(page.getWindow().getDecorView(), "老师02") != null);
        itemOf(findText(page.getWindow().getDecorView(), "老师02")).findViewById(R.id.tv_follow).performClick();
        waitFor(() -> findText(follow, "第二课") != null);
    }

    @Test
    public void followFeedAppendsTheNextPageAtTheEnd() throws Exception {
        teacher("13800011311");
        int teacherId = UtilExtensionKt.getUser(app()).id;
        for (int i = 1; i <= 12; i++) publish("第" + i + "课", "image");
        loginAs("13800011312");
        FollowUserInfo info = new FollowUserInfo();
        info.userId = teacherId;
        api().followUser(info).toBlocking().first();
        MainActivity main = main("13800011312");
        HomeFragment home = (HomeFragment) main.getMFragments().get(0);
        findText(home.getView(), "关注").performClick();
        HomeFollowFragment follow = (HomeFollowFragment) home.getMFragments().get(0);
        RecyclerView list = follow.getView().findViewById(R.id.rv_follow);
        waitFor(() -> follow.getMData().size() == 10);
        list.scrollBy(0, 100000);
        waitFor(() -> follow.getMData().size() == 12);
        list.scrollToPosition(11);
        ShadowLooper.idleMainLooper();
        for (int i = 10; i < 12; i++) {
            Note note = follow.getMData().get(i);
            assertEquals(note.description, ((android.widget.TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_content)).getText().toString());
        }
    }

    @Test
    public void nearbyShowsPeopleAndInstitutionsAroundTheDeviceLocation() throws Exception {
        Profile school = loginAs("13800011401");
        verifyIdentity(school.id);
        InstitutionApplyInfo apply = new InstitutionApplyInfo();
        apply.setName("明德书院");
        api().applyInstitution(apply).toBlocking().first();
        check("institution", school.id);
        api().uploadLocation(121.49, 31.24).toBlocking().first();
        loginAs("13800011402");
        api().uploadLocation(121.48, 31.23).toBlocking().first();

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = main("13800011403");
        Robolectric.buildService(LocationService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.235);
        here.setLongitude(121.485);
        here.setTime(System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(here);
        waitFor(() -> api().getNearByPeople(1).toBlocking().first().data.users.get(0).distance != null);

        HomeFragment home = (HomeFragment) main.getMFragments().get(0);
        findText(home.getView(), "附近").performClick();
        View near = home.getMFragments().get(2).getView();
        waitFor(() -> findText(near, "明德书院") != null && findText(near, "用户1402") != null);
        itemOf(findText(near, "用户1402")).performClick();
        assertEquals(PersonalHomePageActivity.class.getName(), next(main));
        itemOf(findText(near, "明德书院")).findViewById(R.id.btn_see).performClick();
        assertEquals(InstitutionDetailActivity.class.getName(), next(main));
        findText(near, "查看更多机构").performClick();
        assertEquals(MoreInstitutionActivity.class.getName(), next(main));
    }
}
