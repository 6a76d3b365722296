package com.garbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenia.UtilExtensionKt;
import com.garbenia.app.base.BaseApplication;
import com.garbenia.app.bean.MineFavorite;
import com.garbenia.app.bean.Profile;
import com.garbenia.app.config.AppConstant;
import com.garbenia.app.model.PostNoteInfo;
import com.garbenia.app.model.req.CreateFavoriteInfo;
import com.garbenia.app.model.req.FollowUserInfo;
import com.garbenia.app.model.req.InstitutionApplyInfo;
import com.garbenia.app.model.req.PutTeacherInfo;
import com.garbenia.app.service.Okhttp3Factory;
import com.garbenia.app.service.ServiceGenerator;
import com.garbenia.app.ui.activity.FindFriendsActivity;
import com.garbenia.app.ui.activity.HeadImageActivity;
import com.garbenia.app.ui.activity.MyCourseWareActivity;
import com.garbenia.app.ui.activity.MyDraftActivity;
import com.garbenia.app.ui.activity.MyFollowActivity;
import com.garbenia.app.ui.favorite.EditFavoriteDirActivity;
import com.garbenia.app.ui.favorite.FavoritesManageActivity;
import com.garbenia.app.ui.fragment.ProfileNewFragment;
import com.garbenia.app.ui.home.MainActivity;
import com.garbenia.app.ui.institutions.InstitutionDetailActivity;
import com.garbenia.app.ui.my.fans.MyFansActivity;
import com.garbenia.app.ui.note.CoursewareEditActivity;
import com.garbenia.app.ui.person.MyPersonalHomePageActivity;
import com.garbenia.app.ui.person.PersonalHomePageActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ProfileJobsTest extends AppTest {

    @Test
    @Config(qualifiers = "h800dp") // the header leaves the tabs no room on the default 470dp screen
    public void myProfileTabShowsTheProfileAndItsTabsAndUnbindsTheInstitution() throws Exception {
        Profile[] p = boundTeacher("13800001401", "13800001402");
        long liked = note("机构的笔记", true);
        use(p[0]);
        note("老师的笔记", true);
        api().addTag("数学").toBlocking().first();
        int dir = api().createFavoriteDir(folder("我的收藏夹")).toBlocking().first().getData().id;
        api().favoriteNote(dir, liked).toBlocking().first();

        ActivityController<MyPersonalHomePageActivity> shown = Robolectric.buildActivity(MyPersonalHomePageActivity.class).setup();
        MyPersonalHomePageActivity home = shown.get();
        View root = home.getWindow().getDecorView();
        waitFor(() -> findText(root, "老师的笔记") != null && findText(root, "我的收藏夹") != null && findText(root, "机构的笔记") != null);
        assertNotNull(findText(root, "用户1401"));
        assertNotNull(findText(home.findViewById(R.id.tg_good_at), "数学"));
        assertEquals(home.getResources().getColor(R.color.black), ((TextView) home.findViewById(R.id.tv_auth_work)).getCurrentTextColor());
        assertEquals(home.getResources().getColor(R.color.color_B3B3B3), ((TextView) home.findViewById(R.id.tv_authentication)).getCurrentTextColor());
        assertEquals("育才机构-机构认证教师", ((TextView) home.findViewById(R.id.tv_institution_name)).getText().toString());

        home.findViewById(R.id.super_bind).performClick();
        waitFor(() -> home.findViewById(R.id.ll_mechanism).getVisibility() == View.GONE);
        assertTrue(api().getMineInfo(new HashMap<>()).toBlocking().first().data.teacher.institutions.isEmpty());

        // Turned, the screen is built again with one profile page.
        shown.recreate();
        assertEquals(1, shown.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ProfileNewFragment).count());
    }

    @Test
    public void favouriteFolderIsCreatedEditedAndDeletedButNotWithoutATitle() throws Exception {
        login("13800001403");
        MyPersonalHomePageActivity home = Robolectric.buildActivity(MyPersonalHomePageActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.tv_create_collection) != null);
        home.findViewById(R.id.tv_create_collection).performClick();
        EditFavoriteDirActivity create = Robolectric.buildActivity(EditFavoriteDirActivity.class, next(home, EditFavoriteDirActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.et_introduce)).setText("做错的题");
        create.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertTrue(api().getMineFavorites(1).toBlocking().first().data.isEmpty());
        ((EditText) create.findViewById(R.id.et_title)).setText("错题本");
        create.findViewById(R.id.tv_right).performClick();
        waitFor(create::isFinishing);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> findText(home.getWindow().getDecorView(), "错题本") != null);
        int dir = api().getMineFavorites(1).toBlocking().first().data.get(0).id;
        api().favoriteNote(dir, note("第一题", true)).toBlocking().first();
        api().favoriteNote(dir, note("第二题", true)).toBlocking().first();

        row(home.getWindow().getDecorView(), "错题本").performClick();
        FavoritesManageActivity manage = Robolectric.buildActivity(FavoritesManageActivity.class, next(home, FavoritesManageActivity.class)).setup().get();
        TextView name = manage.findViewById(R.id.tv_favorite_dir_name);
        assertEquals("错题本", name.getText().toString());
        RecyclerView notes = manage.findViewById(R.id.rv_collection_note);
        waitFor(() -> notes.getChildCount() == 2);
        manage.findViewById(R.id.tv_right).performClick();
        EditFavoriteDirActivity edit = Robolectric.buildActivity(EditFavoriteDirActivity.class, next(manage, EditFavoriteDirActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.et_title)).setText("旧错题");
        edit.findViewById(R.id.tv_right).performClick();
        waitFor(() -> "旧错题".contentEquals(name.getText()));
        // The rename reloads page 1: the same two notes, once each.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> notes.getAdapter().getItemCount() == 2 && notes.getChildCount() == 2 && findText(notes, "第一题") != null);

        manage.findViewById(R.id.tv_right).performClick();
        EditFavoriteDirActivity delete = Robolectric.buildActivity(EditFavoriteDirActivity.class, next(manage, EditFavoriteDirActivity.class)).setup().get();
        delete.findViewById(R.id.tv_delete_favorite_dir).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(manage::isFinishing);
        assertTrue(api().getMineFavorites(1).toBlocking().first().data.isEmpty());
    }

    @Test
    public void favouriteFolderPagesAppendTheirNotesAtTheEnd() throws Exception {
        login("13800001404");
        MineFavorite dir = api().createFavoriteDir(folder("收藏")).toBlocking().first().getData();
        for (int i = 0; i < 11; i++) api().favoriteNote(dir.id, note("笔记" + i, true)).toBlocking().first();
        Intent intent = new Intent(BaseApplication.getInstance(), FavoritesManageActivity.class).putExtra(AppConstant.INSTANCE.getBUNDLE_FAVORITE_DIR(), dir);
        FavoritesManageActivity manage = Robolectric.buildActivity(FavoritesManageActivity.class, intent).setup().get();
        RecyclerView list = manage.findViewById(R.id.rv_collection_note);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        int[] inserted = {-1};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
            }
        });
        // The folder lists its newest note first: the first one added is the last, on page 2.
        waitFor(() -> {
            list.scrollBy(0, 10000);
            return findText(list, "笔记0") != null;
        });
        assertEquals(10, inserted[0]);
        assertEquals("11", ((TextView) manage.findViewById(R.id.tv_total_favorites)).getText().toString());
    }

    @Test
    public void anotherUsersPageFollowsAndUnfollowsAndOpensTheirPages() throws Exception {
        Profile[] p = boundTeacher("13800001405", "13800001406");
        use(p[0]);
        note("王老师的图文", true);
        user("13800001407");
        Intent intent = new Intent(BaseApplication.getInstance(), PersonalHomePageActivity.class).putExtra(AppConstant.INSTANCE.getBUNDLE_USER_ID(), p[0].id);
        PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class, intent).setup().get();
        waitFor(() -> findText(page.getWindow().getDecorView(), "王老师的图文") != null
                && "育才机构-机构认证教师".contentEquals(((TextView) page.findViewById(R.id.tv_institution_name)).getText()));

        TextView follow = page.findViewById(R.id.tv_profile_eidt);
        follow.performClick();
        waitFor(() -> "已关注".contentEquals(follow.getText()));
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_fs)).getText().toString());
        assertEquals(1, profileOf(p[0].id).is_follow);
        follow.performClick();
        waitFor(() -> "关注".contentEquals(follow.getText()));
        assertEquals(0, profileOf(p[0].id).is_follow);

        page.findViewById(R.id.rl_my_follow).performClick();
        assertEquals(p[0].id, next(page, MyFollowActivity.class).getIntExtra(AppConstant.INSTANCE.getBUNDLE_USER_ID(), 0));
        page.findViewById(R.id.rl_my_fans).performClick();
        assertEquals(p[0].id, next(page, MyFansActivity.class).getIntExtra(AppConstant.INSTANCE.getBUNDLE_USER_ID(), 0));
        page.findViewById(R.id.iv_avater).performClick();
        assertFalse(next(page, HeadImageActivity.class).getBooleanExtra(AppConstant.INSTANCE.getBUNDLE_IS_SHOW_SELF_HEAD(), true));
        page.findViewById(R.id.tv_bind_mechanism).performClick();
        assertEquals(p[1].id, next(page, InstitutionDetailActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void followAndFansListsToggleFollowsAndOpenTheRightPage() throws Exception {
        Profile fan = user("13800001408"), followed = user("13800001409"), me = user("13800001410");
        follow(followed.id);
        use(fan);
        follow(me.id);
        use(me);

        MyFollowActivity follows = Robolectric.buildActivity(MyFollowActivity.class).setup().get();
        waitFor(() -> findText(follows.getWindow().getDecorView(), followed.name) != null);
        View row = row(follows.getWindow().getDecorView(), followed.name);
        ((TextView) row.findViewById(R.id.tv_follow)).performClick();
        waitFor(() -> "关注".contentEquals(((TextView) row.findViewById(R.id.tv_follow)).getText()));
        assertEquals(0, profileOf(followed.id).is_follow);
        row.performClick();
        assertEquals(followed.id, next(follows, PersonalHomePageActivity.class).getIntExtra(AppConstant.INSTANCE.getBUNDLE_USER_ID(), 0));
        // Left while its lists are loading, the screen takes no answer that comes after it is gone.
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try (ServerSocket held = new ServerSocket(0)) {
            ServiceGenerator.INSTANCE.setBaseUrl("http://127.0.0.1:" + held.getLocalPort());
            Robolectric.buildActivity(MyFollowActivity.class).setup().pause().stop().destroy();
            held.accept().close();
        }
        waitFor(() -> Okhttp3Factory.sharedClient().dispatcher().runningCallsCount() == 0);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        Thread.currentThread().setUncaughtExceptionHandler(handler);
        assertNull(crash[0]);
        ServiceGenerator.INSTANCE.setBaseUrl(server.url());

        MyFansActivity fans = Robolectric.buildActivity(MyFansActivity.class).setup().get();
        waitFor(() -> findText(fans.getWindow().getDecorView(), fan.name) != null);
        TextView back = row(fans.getWindow().getDecorView(), fan.name).findViewById(R.id.tv_follow);
        back.performClick();
        waitFor(() -> "✓ 已关注".contentEquals(back.getText()));
        assertEquals(1, profileOf(fan.id).is_follow);

        // An institution's fans, as its page opens them: here the fan's, among whom is the user.
        Intent intent = new Intent(BaseApplication.getInstance(), MyFansActivity.class)
                .putExtra(AppConstant.INSTANCE.getBUNDLE_USER_ID(), fan.id).putExtra("is_institution", true);
        MyFansActivity theirs = Robolectric.buildActivity(MyFansActivity.class, intent).setup().get();
        waitFor(() -> findText(theirs.getWindow().getDecorView(), me.name) != null);
        View own = row(theirs.getWindow().getDecorView(), me.name);
        assertEquals(View.GONE, own.findViewById(R.id.tv_follow).getVisibility());
        own.performClick();
        next(theirs, MyPersonalHomePageActivity.class);
    }

    @Test
    public void findFriendsFromTheDrawerFollowsARecommendedUser() throws Exception {
        Profile other = user("13800001411");
        user("13800001412");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_drawer_find_friends).performClick();
        FindFriendsActivity find = Robolectric.buildActivity(FindFriendsActivity.class, next(main, FindFriendsActivity.class)).setup().get();
        waitFor(() -> findText(find.getWindow().getDecorView(), other.name) != null);
        View row = row(find.getWindow().getDecorView(), other.name);
        TextView follow = row.findViewById(R.id.tv_follow);
        follow.performClick();
        waitFor(() -> "✓ 已关注".contentEquals(follow.getText()));
        assertEquals(1, profileOf(other.id).is_follow);
        // A row bound again, as after a scroll, keeps the new state.
        ((RecyclerView) find.findViewById(R.id.rv_find_friends)).getAdapter().notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        assertEquals("✓ 已关注", ((TextView) row(find.getWindow().getDecorView(), other.name).findViewById(R.id.tv_follow)).getText().toString());
        row.performClick();
        assertEquals(other.id, next(find, PersonalHomePageActivity.class).getIntExtra(AppConstant.INSTANCE.getBUNDLE_USER_ID(), 0));
    }

    @Test
    public void draftsFromTheDrawerAreListedEditedAndDeleted() throws Exception {
        login("13800001413");
        long kept = note("草稿一", false);
        note("草稿二", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_drawer_my_draft).performClick();
        MyDraftActivity drafts = Robolectric.buildActivity(MyDraftActivity.class, next(main, MyDraftActivity.class)).setup().get();
        View root = drafts.getWindow().getDecorView();
        waitFor(() -> findText(root, "草稿一") != null && findText(root, "草稿二") != null);

        row(root, "草稿一").findViewById(R.id.ll_draft).performClick();
        assertEquals(kept, next(drafts, CoursewareEditActivity.class).getLongExtra("noteId", -1));
        row(root, "草稿二").findViewById(R.id.tv_delete).performClick();
        waitFor(() -> findText(root, "草稿二") == null);
        assertEquals(1, api().myDraft(1, 4).toBlocking().first().getData().size());
        assertEquals(kept, api().myDraft(1, 4).toBlocking().first().getData().get(0).getId());
    }

    @Test
    public void ownAvatarIsPickedCroppedAndUploadedAnotherIsOnlyShown() throws Exception {
        login("13800001414");
        shadowOf(BaseApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MyPersonalHomePageActivity home = Robolectric.buildActivity(MyPersonalHomePageActivity.class).setup().get();
        home.findViewById(R.id.iv_head).performClick();
        HeadImageActivity head = Robolectric.buildActivity(HeadImageActivity.class, next(home, HeadImageActivity.class)).setup().get();
        assertEquals(View.VISIBLE, head.findViewById(R.id.bt_change).getVisibility());
        head.findViewById(R.id.bt_change).performClick();
        waitFor(() -> shadowOf(head).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(head).getNextStartedActivity();
        assertEquals(MatisseActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<Uri> chosen = new ArrayList<>(Collections.singletonList(Uri.fromFile(new File(image("pick.png")))));
        shadowOf(head).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, chosen));
        Intent crop = shadowOf(head).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = new File(new java.net.URI(crop.<Uri>getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT).toString()));
        copy(new File(image("crop.png")), cropped);
        // The cropper has written its output file and, like some do, returns no intent.
        shadowOf(head).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> UtilExtensionKt.getUser(head).avatar != null);
        assertEquals(profileOf(0).avatar, UtilExtensionKt.getUser(head).avatar);

        Intent other = new Intent(BaseApplication.getInstance(), HeadImageActivity.class)
                .putExtra(AppConstant.INSTANCE.getBUNDLE_IS_SHOW_SELF_HEAD(), false).putExtra(AppConstant.INSTANCE.getBUNDLE_HEAD_URL(), "x");
        HeadImageActivity theirs = Robolectric.buildActivity(HeadImageActivity.class, other).setup().get();
        assertEquals(View.INVISIBLE, theirs.findViewById(R.id.bt_change).getVisibility());
    }

    @Test
    public void myCoursewareIsListedEditedAndDeleted() throws Exception {
        login("13800001415");
        long kept = note("课件一", true);
        note("课件二", false);
        MyCourseWareActivity mine = Robolectric.buildActivity(MyCourseWareActivity.class).setup().get();
        View root = mine.getWindow().getDecorView();
        waitFor(() -> findText(root, "课件一") != null && findText(root, "课件二") != null);
        assertNotNull(findText(row(root, "课件二"), "草稿"));

        row(root, "课件一").findViewById(R.id.iv_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit).performClick();
        assertEquals(kept, next(mine, CoursewareEditActivity.class).getLongExtra("noteId", -1));
        row(root, "课件二").findViewById(R.id.iv_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        waitFor(() -> findText(root, "课件二") == null && findText(root, "课件一") != null);
        assertEquals(1, api().myNotes(1).toBlocking().first().getData().getNotes().size());
    }

    /** Uploads an image and makes a note of it as the stored user; returns its id. */
    private static long note(String text, boolean published) throws Exception {
        PostNoteInfo note = new PostNoteInfo();
        note.description = text;
        note.published = published;
        note.media = new ArrayList<>();
        note.media.add(ServiceGenerator.INSTANCE.createMedia(image(System.nanoTime() + ".png"), "image", 0, 1f, 0).toBlocking().first().getData().getId());
        return api().setNote(note).toBlocking().first().data.id;
    }

    private static CreateFavoriteInfo folder(String name) {
        CreateFavoriteInfo info = new CreateFavoriteInfo();
        info.name = name;
        info.description = name;
        info.isVisible = 1;
        return info;
    }

    /** Logs in as another user: saveUser keeps a stored user's tokens, so the stored user goes first. */
    private static Profile user(String phone) {
        UtilExtensionKt.clearUser(BaseApplication.getInstance());
        return login(phone);
    }

    private static void use(Profile profile) {
        UtilExtensionKt.clearUser(BaseApplication.getInstance());
        UtilExtensionKt.saveUser(BaseApplication.getInstance(), profile);
    }

    private static void follow(int userId) {
        FollowUserInfo info = new FollowUserInfo();
        info.userId = userId;
        info.type = 1;
        api().followUser(info).toBlocking().first();
    }

    /** The user's profile as the stored user sees it (0: the stored user's own). */
    private static Profile profileOf(int userId) {
        Map<String, Object> query = new HashMap<>();
        if (userId != 0) query.put("userId", userId);
        return api().getMineInfo(query).toBlocking().first().data;
    }

    /** A teacher bound to another user's institution 育才: {teacher, owner}; the owner is left logged in. */
    private Profile[] boundTeacher(String phone, String ownerPhone) throws Exception {
        Profile teacher = user(phone);
        PutTeacherInfo info = new PutTeacherInfo();
        info.name = "王老师";
        api().submitTeacherInfo(info).toBlocking().first();
        api().applyTeacher().toBlocking().first();
        check("teacher", teacher.id);
        Profile owner = user(ownerPhone);
        RequestBody card = RequestBody.create(null, new File(image("card.png")));
        api().authentication(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("truename", "李四")
                .addFormDataPart("cardNumber", "110101199001011234").addFormDataPart("cardFront", "front.png", card)
                .addFormDataPart("cardBack", "back.png", card).build()).toBlocking().first();
        check("authentication", owner.id);
        InstitutionApplyInfo institution = new InstitutionApplyInfo();
        institution.setName("育才");
        api().applyInstitution(institution).toBlocking().first();
        assertEquals(0, api().inviteInstitutionTeacher(teacher.id).toBlocking().first().getCode());
        return new Profile[]{teacher, owner};
    }

    private void check(String kind, int userId) throws Exception {
        new URL(server.url() + "/admin/check?kind=" + kind + "&userId=" + userId + "&state=2").openStream().close();
    }

    /** The list row (a RecyclerView's child) that shows the text. */
    private static View row(View root, String text) {
        View view = findText(root, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The intent the activity started last, which must open the given screen. */
    private static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void copy(File from, File to) throws Exception {
        to.getParentFile().mkdirs();
        try (FileInputStream in = new FileInputStream(from); FileOutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }
}
