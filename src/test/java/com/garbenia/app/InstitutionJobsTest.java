package com.garbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.garbenia.UtilExtensionKt;
import com.garbenia.app.base.BaseApplication;
import com.garbenia.app.bean.Profile;
import com.garbenia.app.config.AppConstant;
import com.garbenia.app.model.InstitutionApplyMsg;
import com.garbenia.app.model.InstitutionApplyQualficationMsg;
import com.garbenia.app.model.PostNoteInfo;
import com.garbenia.app.model.req.InstitutionApplyInfo;
import com.garbenia.app.model.req.InstitutionProfileInfo;
import com.garbenia.app.model.req.PutTeacherInfo;
import com.garbenia.app.model.req.PutUserProfileInfo;
import com.garbenia.app.service.ServiceGenerator;
import com.garbenia.app.ui.home.MainActivity;
import com.garbenia.app.ui.institutions.*;
import com.garbenia.app.ui.my.fans.MyFansActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@Config(shadows = InstitutionJobsTest.AddressBook.class)
public class InstitutionJobsTest extends AppTest {
    private Intent started;

    /** The host has no geocoding service: the institution's address is found at one point, any other address nowhere. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address found = new Address(Locale.CHINA);
            found.setLatitude(30.64);
            found.setLongitude(104.04);
            return "成都市武侯区一环路1号".equals(name) ? Collections.singletonList(found) : Collections.emptyList();
        }
    }

    @Before
    public void grant() {
        shadowOf(BaseApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void applyAsInstitution() throws Exception {
        verified("13800017001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_drawer_instituiton).performClick();
        InstitutionApplyActivity apply = (InstitutionApplyActivity) start(main);
        apply.applybutton.performClick();
        InstitutionApplydataActivity data = (InstitutionApplydataActivity) start(apply);
        data.licensedemotext.performClick();
        assertEquals(InstitutionApplyLicensedemoActivity.class, start(data).getClass());
        data.ruletext.performClick();
        assertEquals(InstitutionApplynotesActivity.class, start(data).getClass());

        data.checkbox.setChecked(true);
        shadowOf(data).clearNextStartedActivities();
        data.nextbutton.performClick();
        assertEquals("请选择并上传机构营业执照", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(data).getNextStartedActivity());

        data.licenseimglayout.performClick();
        pick(data, image("licence.png"));
        data.letterimglayout.performClick();
        pick(data, image("letter.png"));
        waitFor(() -> data.licenseadapter.getItemCount() == 1 && data.letteradapter.getItemCount() == 1);

        ServiceGenerator.INSTANCE.setFileHost(server.url());
        data.letterdonow.performClick();
        File pdf = new File(Environment.getExternalStorageDirectory(), "kegua/letterdemo.pdf");
        waitFor(() -> pdf.length() == new File("stubs/server/data/企业认证申请公函.pdf").length());

        data.nextbutton.performClick();
        InstitutionApplymessageActivity message = (InstitutionApplymessageActivity) start(data);
        message.avatarlayout.performClick();
        pick(message, image("avatar.png"));
        message.nameedit.setText("小树苗教育");
        message.teledit.setText("02888880000");
        message.addresstext.performClick();
        InstitutionApplyaddressActivity address = (InstitutionApplyaddressActivity) start(message);
        address.addressedit.setText("成都市武侯区一环路1号");
        address.findViewById(R.id.tv_right).performClick();
        shadowOf(message).receiveResult(started, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        waitFor(() -> message.profile.institution.getAvatar() != null);
        message.submitbutton.performClick();
        waitFor(() -> windowText("申请提交成功") != null);
        assertEquals(Integer.valueOf(1), UtilExtensionKt.getUser(message).institution.getChecking());

        InstitutionApplyMsg mine = mine().institution;
        assertEquals(Integer.valueOf(1), mine.getChecking());
        assertEquals("成都市武侯区一环路1号", mine.getAddress());
        assertEquals(2, mine.getQualifications().size());
        windowView(R.id.dialog_insitution_applystate_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(apply.isFinishing() && data.isFinishing() && message.isFinishing());
    }

    @Test
    public void applyingBeforeRealNameVerificationClosesTheApplyScreens() throws Exception {
        user("13800017002");
        InstitutionApplyActivity apply = Robolectric.buildActivity(InstitutionApplyActivity.class).setup().get();
        apply.applybutton.performClick();
        InstitutionApplydataActivity data = (InstitutionApplydataActivity) start(apply);
        data.licenseimglayout.performClick();
        pick(data, image("licence.png"));
        waitFor(() -> windowText("请先完成实名认证") != null);
        windowView(R.id.dialog_insitution_applystate_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(apply.isFinishing() && data.isFinishing());
    }

    @Test
    public void institutionMenuOpensItsSevenScreens() throws Exception {
        Profile me = institution("13800017020");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_drawer_instituiton).performClick();
        InstitutionMyActivity my = (InstitutionMyActivity) start(main);
        RecyclerView rows = my.findViewById(R.id.institution_my_recyclerview);
        Class<?>[] screens = {InstitutionDetailActivity.class, InstitutionInviteteachersActivity.class,
                InstitutionManageteachersActivity.class, InstitutionBrandintroduceActivity.class,
                InstitutionSpecialserviceActivity.class, InstitutionMaintainMessageActivity.class, InstitutionMaintainDataActivity.class};
        for (int i = 0; i < screens.length; i++) {
            row(rows, i).findViewById(R.id.item_institution_layout).performClick();
            assertEquals(screens[i], start(my).getClass());
            if (i == 0) assertEquals(me.id, started.getIntExtra("id", 0));
        }
    }

    @Test
    public void institutionPage() throws Exception {
        Profile wang = teacher("13800017031", "王老师");
        Profile inst = institution("13800017030");
        api().inviteInstitutionTeacher(wang.id).toBlocking().first();
        api().topInstitutionTeacher(wang.id).toBlocking().first();
        InstitutionProfileInfo intro = new InstitutionProfileInfo();
        intro.setProfile("专注小学数学");
        api().addinstitutionprofile(intro).toBlocking().first();
        PutUserProfileInfo where = new PutUserProfileInfo();
        where.location = "成都";
        api().updateProfileInfo(where).toBlocking().first();
        for (int i = 0; i < 11; i++) {
            PostNoteInfo note = new PostNoteInfo();
            note.description = "笔记" + i;
            note.published = true;
            note.media = new ArrayList<>();
            api().setNote(note).toBlocking().first();
        }
        Profile viewer = user("13800017032");

        Intent open = new Intent(BaseApplication.getInstance(), InstitutionDetailActivity.class).putExtra("id", inst.id);
        ActivityController<InstitutionDetailActivity> opened = Robolectric.buildActivity(InstitutionDetailActivity.class, open).setup();
        InstitutionDetailActivity page = opened.get();
        View root = page.getWindow().getDecorView();
        RecyclerView notes = page.findViewById(R.id.rv_find);
        waitFor(() -> notes.getAdapter().getItemCount() == 10 && findText(root, "王老师") != null);
        for (String shown : new String[]{"小树苗教育", "成都市武侯区一环路1号", "02888880000", "专注小学数学", "0"}) {
            assertTrue(shown, findText(root, shown) != null);
        }
        pullUp(page.findViewById(R.id.rl));
        waitFor(() -> notes.getAdapter().getItemCount() == 11);

        TextView follow = page.findViewById(R.id.institution_detail_watchbutton);
        TextView fans = page.findViewById(R.id.institution_detail_fanstext);
        follow.performClick();
        waitFor(() -> "已关注".contentEquals(follow.getText()) && "1".contentEquals(fans.getText()));
        page.findViewById(R.id.insitution_detail_fanselayout).performClick();
        MyFansActivity fansPage = (MyFansActivity) start(page);
        waitFor(() -> findText(fansPage.getWindow().getDecorView(), viewer.name) != null);
        page.findViewById(R.id.institution_detail_followlayout).performClick();
        assertEquals(inst.id, start(page).getIntent().getIntExtra(AppConstant.INSTANCE.getBUNDLE_USER_ID(), 0));
        follow.performClick();
        waitFor(() -> "关注".contentEquals(follow.getText()) && "0".contentEquals(fans.getText()));

        page.findViewById(R.id.institution_detail_callus_constaintlayout).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02888880000", dial.getDataString());
        page.findViewById(R.id.institution_detail_allteacher_button).performClick();
        Activity all = start(page);
        waitFor(() -> findText(all.getWindow().getDecorView(), "王老师") != null);
        page.findViewById(R.id.institution_detail_addresslayout).performClick();
        MapActivity map = (MapActivity) start(page);
        assertEquals("成都市武侯区一环路1号", started.getStringExtra("address"));
        java.lang.reflect.Field overlays = BaiduMap.class.getDeclaredField("overlays");
        overlays.setAccessible(true);
        assertEquals(1, ((List<?>) overlays.get(((MapView) map.findViewById(R.id.institution_map)).getMap())).size());
        // The system may rebuild the page, and the teacher pages that it holds with it.
        opened.recreate();
        View again = opened.get().getWindow().getDecorView();
        waitFor(() -> findText(again, "小树苗教育") != null && findText(again, "王老师") != null);

        // A page whose institution does not load still explains its badge.
        InstitutionDetailActivity none = Robolectric.buildActivity(InstitutionDetailActivity.class,
                new Intent(BaseApplication.getInstance(), InstitutionDetailActivity.class).putExtra("id", viewer.id)).setup().get();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        none.findViewById(R.id.institution_detail_ptlayout).performClick();
        assertNotNull(findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "平台认证"));
    }

    @Test
    public void inviteAndManageTeachers() throws Exception {
        Profile wang = teacher("13800017041", "王老师");
        teacher("13800017042", "李老师");
        institution("13800017040");
        InstitutionInviteteachersActivity invite = Robolectric.buildActivity(InstitutionInviteteachersActivity.class,
                new Intent().putExtra("key_schema", 1)).setup().get();
        invite.serchedit.setText("李");
        invite.serchedit.onEditorAction(0);
        waitFor(() -> invite.madapter.getItemCount() == 1 && findText(invite.recyclerview, "李老师") != null);
        row(invite.recyclerview, 0).findViewById(R.id.item_institution_inviterecyclerview_statue_layout).performClick();
        waitFor(() -> findText(invite.recyclerview, "已邀请") != null);
        api().inviteInstitutionTeacher(wang.id).toBlocking().first();

        InstitutionManageteachersActivity manage = Robolectric.buildActivity(InstitutionManageteachersActivity.class,
                new Intent().putExtra("key_schema", 1)).setup().get();
        waitFor(() -> manage.madapter.getItemCount() == 2);
        row(manage.recyclerview, 1).findViewById(R.id.item_institution_managerecyclerview_upimg).performClick();
        waitFor(() -> "王老师".equals(manage.madapter.getList().get(0).getName()));
        assertEquals("王老师", api().getInstitutionTeacherList(null, 1).toBlocking().first().getData().get(0).getName());
        row(manage.recyclerview, 1).findViewById(R.id.item_institution_managerecyclerview_deletimg).performClick();
        windowView(R.id.dialog_institution_manage_delet_deletbutton).performClick();
        waitFor(() -> manage.madapter.getItemCount() == 1);
        assertEquals(1, api().getInstitutionTeacherList(null, 0).toBlocking().first().getData().size());
    }

    @Test
    public void brandIntroductionAndSpecialServices() throws Exception {
        institution("13800017050");
        InstitutionBrandintroduceActivity brand = Robolectric.buildActivity(InstitutionBrandintroduceActivity.class,
                new Intent().putExtra("key_schema", 1)).setup().get();
        EditText text = brand.findViewById(R.id.institution_brandintroduce_edit);
        text.setText(new String(new char[205]).replace('\0', '好'));
        assertEquals(200, text.length());
        brand.findViewById(R.id.tv_right).performClick();
        waitFor(brand::isFinishing);
        assertEquals(200, mine().institution.getProfile().length());

        ActivityController<InstitutionSpecialserviceActivity> list = Robolectric.buildActivity(InstitutionSpecialserviceActivity.class,
                new Intent().putExtra("key_schema", 1)).setup();
        RecyclerView rows = list.get().findViewById(R.id.institutionspecialservice_my_recyclerview);
        list.get().findViewById(R.id.tv_right).performClick();
        InstitutionAddserviceActivity add = (InstitutionAddserviceActivity) start(list.get());
        add.serviceEdit.setText("书法");
        add.findViewById(R.id.tv_right).performClick();
        waitFor(add::isFinishing);
        for (int i = 0; i < 5; i++) api().addInstitutionSpecailService("服务" + i).toBlocking().first();
        list.pause().stop().restart().resume();
        waitFor(() -> rows.getAdapter().getItemCount() == 6 && findText(rows, "书法") != null);
        list.get().findViewById(R.id.tv_right).performClick();
        assertTrue(windowText("已达到特色服务添加上线") != null);
        assertNull(shadowOf(list.get()).getNextStartedActivity());
        row(rows, 0).findViewById(R.id.item_institutionspecialservice_deletimg).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        assertEquals(5, mine().institution.getService().size());
    }

    @Test
    public void maintainTheData() throws Exception {
        institution("13800017060");
        InstitutionMaintainMessageActivity message = Robolectric.buildActivity(InstitutionMaintainMessageActivity.class,
                new Intent().putExtra("key_schema", 1)).setup().get();
        assertEquals("小树苗教育", message.nameedit.getText().toString());
        message.nameedit.setText("大树教育");
        message.submitbutton.performClick();
        waitFor(message::isFinishing);
        assertEquals("大树教育", mine().institution.getName());

        InstitutionMaintainDataActivity data = Robolectric.buildActivity(InstitutionMaintainDataActivity.class,
                new Intent().putExtra("key_schema", 1)).setup().get();
        row(data.licenserecyclerview, 0).findViewById(R.id.item_institution_applydata_img).performClick();
        windowText("替换照片").performClick();
        pick(data, image("licence2.png"));
        row(data.letterrecyclerview, 0).findViewById(R.id.item_institution_applydata_img).performClick();
        windowText("删除照片").performClick();
        data.letterimglayout.performClick();
        pick(data, image("letter2.png"));
        data.nextbutton.performClick();
        waitFor(() -> Arrays.asList("licence2.png", "letter2.png").equals(names(mine().institution.getQualifications())));
        assertTrue(windowText("申请提交成功") != null);
    }

    @Test
    public void institutionDetailFragmentReadsItsArgumentsOnceTheyExist() throws Exception {
        Profile me = institution("13800017070");
        for (long subject : new long[]{202, 201}) {
            PostNoteInfo note = new PostNoteInfo();
            note.description = "机构笔记" + subject;
            note.published = true;
            note.media = new ArrayList<>();
            note.categories.add(subject);
            api().setNote(note).toBlocking().first();
        }
        BaseApplication.getInstance().loadCategoryData();
        InstitutionDetailFragment fragment = new InstitutionDetailFragment();
        Bundle args = new Bundle();
        args.putInt("id", me.id);
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> fragment.getAdapter().getItemCount() == 2 && !BaseApplication.getInstance().categoryData.list.isEmpty());
        // A picked subject narrows the list to its notes.
        fragment.getView().findViewById(R.id.btn_choice_class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "数学")).performClick();
        waitFor(() -> fragment.getAdapter().getItemCount() == 1 && fragment.getMData().get(0).description.equals("机构笔记202"));
        Activity certification = Robolectric.buildActivity(InstitutionCertificationActivity.class).setup().get();
        assertTrue(findText(certification.getWindow().getDecorView(), "认证解释") != null);
    }

    // ---- helpers ----

    /** Follows the activity the screen just started, as the system would. */
    private Activity start(Activity from) throws Exception {
        started = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Answers the picker the screen just opened with the given files. */
    private static void pick(Activity from, String... paths) {
        Intent request = shadowOf(from).getNextStartedActivity();
        assertEquals(MatisseActivity.class.getName(), request.getComponent().getClassName());
        Intent result = new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Arrays.asList(paths)));
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text in any window of the app: screens, dialogs and popups. */
    private static TextView windowText(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            TextView found = findText(root, text);
            if (found != null && found.isShown()) return found;
        }
        return null;
    }

    private static View windowView(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            View found = root.findViewById(id);
            if (found != null && found.isShown()) return found;
        }
        return null;
    }

    private static ArrayList<String> names(ArrayList<InstitutionApplyQualficationMsg> quals) {
        ArrayList<String> names = new ArrayList<>();
        for (InstitutionApplyQualficationMsg q : quals) names.add(q.getName());
        return names;
    }

    /** Logs in as another user: the stored profile keeps its tokens otherwise (the app clears it on logout). */
    private static Profile user(String phone) {
        UtilExtensionKt.clearUser(BaseApplication.getInstance());
        return login(phone);
    }

    private static Profile mine() {
        return api().getMineInfo(new HashMap<>()).toBlocking().first().data;
    }

    private void admin(String kind, int userId) throws Exception {
        new URL(server.url() + "/admin/check?kind=" + kind + "&userId=" + userId + "&state=2").openStream().close();
    }

    private static MultipartBody.Builder form(String field, String path) {
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(field, new File(path).getName(), RequestBody.create(MediaType.parse("image/png"), new File(path)));
    }

    /** A user who passed real-name verification, logged in afresh so that the stored profile says so. */
    private Profile verified(String phone) throws Exception {
        Profile me = user(phone);
        api().authentication(form("cardFront", image("front.png")).addFormDataPart("cardBack", "back.png",
                RequestBody.create(MediaType.parse("image/png"), new File(image("back.png"))))
                .addFormDataPart("truename", "张三").addFormDataPart("cardNumber", "510104199001011234").build()).toBlocking().first();
        admin("authentication", me.id);
        return user(phone);
    }

    /** An approved institution with avatar, a licence and a letter, logged in. */
    private Profile institution(String phone) throws Exception {
        Profile me = verified(phone);
        InstitutionApplyInfo info = new InstitutionApplyInfo();
        info.setName("小树苗教育");
        info.setTel("02888880000");
        info.setAddress("成都市武侯区一环路1号");
        api().applyInstitution(info).toBlocking().first();
        api().applyInstitutionAvatar(form("upload_file", image("avatar.png")).build()).toBlocking().first();
        api().applyInstitutionqualifications(form("upload_files[]", image("licence.png")).addFormDataPart("type", "1").build().parts()).toBlocking().first();
        api().applyInstitutionqualifications(form("upload_files[]", image("letter.png")).addFormDataPart("type", "2").build().parts()).toBlocking().first();
        api().applyInstitutioncheching().toBlocking().first();
        admin("institution", me.id);
        return user(phone);
    }

    /** An approved teacher; logs in as that teacher. */
    private Profile teacher(String phone, String name) throws Exception {
        Profile me = user(phone);
        PutTeacherInfo info = new PutTeacherInfo();
        info.name = name;
        api().submitTeacherInfo(info).toBlocking().first();
        api().applyTeacher().toBlocking().first();
        admin("teacher", me.id);
        return me;
    }
}
