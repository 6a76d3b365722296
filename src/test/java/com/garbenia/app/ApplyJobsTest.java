package com.garbenia.app;

import static com.garbenia.app.SettingsJobsTest.crop;
import static com.garbenia.app.SettingsJobsTest.open;
import static com.garbenia.app.SettingsJobsTest.pick;
import static com.garbenia.app.SettingsJobsTest.popup;
import static com.garbenia.app.SettingsJobsTest.reply;
import static com.garbenia.app.SettingsJobsTest.started;
import static com.garbenia.app.SettingsJobsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garbenia.UtilExtensionKt;
import com.garbenia.app.base.BaseApplication;
import com.garbenia.app.bean.Profile;
import com.garbenia.app.model.InstitutionApplyMsg;
import com.garbenia.app.ui.apply.ApplyEnterActivity;
import com.garbenia.app.ui.apply.IdentityAuthActivity;
import com.garbenia.app.ui.apply.ImageEditActivity;
import com.garbenia.app.ui.apply.NameOrAreaInputActivity;
import com.garbenia.app.ui.apply.TeacherActionActivity;
import com.garbenia.app.ui.apply.TeacherCertProvidActivity;
import com.garbenia.app.ui.apply.TeacherResumeActivity;
import com.garbenia.app.ui.home.MainActivity;
import com.garbenia.app.ui.institutions.InstitutionApplyActivity;
import com.garbenia.app.ui.institutions.InstitutionMaintainMessageActivity;
import com.garbenia.app.ui.institutions.InstitutionMyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ApplyJobsTest extends AppTest {

    /** The review desk's decision. */
    private void check(String kind, int userId, int state) throws Exception {
        new URL(server.url() + "/admin/check?kind=" + kind + "&userId=" + userId + "&state=" + state).openStream().close();
    }

    /** A logged-in user whose real-name verification passed, stored as the app stores it. */
    private Profile verified(String phone) throws Exception {
        Profile me = login(phone);
        RequestBody card = RequestBody.create(MediaType.parse("image/png"), new File(image("card.png")));
        api().authentication(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("truename", "李四")
                .addFormDataPart("cardNumber", "110101199001011234").addFormDataPart("cardFront", "f.png", card)
                .addFormDataPart("cardBack", "b.png", card).build()).toBlocking().first();
        check("authentication", me.id, 2);
        UtilExtensionKt.saveUser(BaseApplication.getInstance(), api().getMineInfo(new HashMap<>()).toBlocking().first().data);
        return stored();
    }

    @Test
    public void realNameVerification() throws Exception {
        login("13800001601");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_drawer_identity_auth).performClick();
        IdentityAuthActivity auth = open(started(main, IdentityAuthActivity.class.getName()));
        ((TextView) auth.findViewById(R.id.et_name)).setText("张三");
        ((TextView) auth.findViewById(R.id.et_card_number)).setText("110101199001011234");
        pick(auth, auth.findViewById(R.id.iv_card_front), image("front.png"));
        pick(auth, auth.findViewById(R.id.iv_card_back), image("back.png"));
        auth.findViewById(R.id.tv_right).performClick();
        waitFor(auth::isFinishing);
        assertEquals("实名认证提交成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> stored().is_authentication == 1);

        main.findViewById(R.id.ll_drawer_identity_auth).performClick();
        open(started(main, IdentityAuthActivity.class.getName()));
        assertNotNull(findText(popup().getContentView(), "实名认证审核中，请耐心等待"));
    }

    @Test
    public void anEmptyFieldIsRefused() throws Exception {
        login("13800001602");
        IdentityAuthActivity auth = Robolectric.buildActivity(IdentityAuthActivity.class).setup().get();
        auth.findViewById(R.id.tv_right).performClick();
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) auth.findViewById(R.id.et_name)).setText("张三");
        auth.findViewById(R.id.tv_right).performClick();
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
    }

    @Test
    public void teacherApplication() throws Exception {
        Profile me = verified("13800001603");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ll_drawer_teacher).performClick();
        ActivityController<ApplyEnterActivity> form = Robolectric.buildActivity(ApplyEnterActivity.class,
                started(main.get(), ApplyEnterActivity.class.getName())).setup();
        ApplyEnterActivity apply = form.get();
        apply.findViewById(R.id.cl_area).performClick();
        Intent area = started(apply, NameOrAreaInputActivity.class.getName());
        reply(apply, area, 0, null);
        assertEquals("教学区域不能为空", ShadowToast.getTextOfLatestToast());
        reply(apply, area, R.id.et_name, "成都市武侯区");
        apply.findViewById(R.id.cl_resume).performClick();
        reply(apply, started(apply, TeacherResumeActivity.class.getName()), R.id.et_profile, "小学数学教师");

        apply.findViewById(R.id.ll_teach_prove).performClick();
        Activity prove = open(started(apply, TeacherCertProvidActivity.class.getName()));
        pick(prove, prove.findViewById(R.id.iv_teach_prove1), image("p1.png"), image("p2.png"));
        prove.findViewById(R.id.tv_right).performClick();
        waitFor(prove::isFinishing);
        apply.findViewById(R.id.ll_teach_prove).performClick();
        Activity again = open(started(apply, TeacherCertProvidActivity.class.getName()));
        again.findViewById(R.id.iv_teach_prove1).performClick();
        reply(again, started(again, ImageEditActivity.class.getName()), 0, null);
        waitFor(() -> stored().teacher.qualifications.size() == 1);
        apply.findViewById(R.id.ll_teach_cert).performClick();
        Activity cert = open(started(apply, TeacherCertProvidActivity.class.getName()));
        pick(cert, cert.findViewById(R.id.iv_teach_prove1), image("c1.png"));
        cert.findViewById(R.id.tv_right).performClick();
        waitFor(cert::isFinishing);

        pick(apply, apply.findViewById(R.id.ll_modify_head), image("t.png"));
        crop(apply);
        waitFor(() -> stored().teacher.avatar != null);
        form.pause().resume();
        apply.findViewById(R.id.bt_submit).performClick();
        waitFor(apply::isFinishing);
        Profile.Teacher sent = api().getMineInfo(new HashMap<>()).toBlocking().first().data.teacher;
        assertEquals(1, sent.checking);
        assertEquals("成都市武侯区", sent.institution);
        assertEquals("小学数学教师", sent.profile);
        assertEquals(2, sent.qualifications.size());
        assertEquals(1, stored().teacher.checking);

        main.get().findViewById(R.id.ll_drawer_teacher).performClick();
        open(started(main.get(), ApplyEnterActivity.class.getName()));
        assertNotNull(findText(popup().getContentView(), "申请审核中，请耐心等待"));

        check("teacher", me.id, 2);
        check("certificate", me.id, 2);
        main.pause().resume();
        waitFor(() -> stored().teacher.checking == 2 && stored().teacher.certificate_checking == 2);
        main.get().findViewById(R.id.ll_drawer_teacher).performClick();
        Activity passed = open(started(main.get(), ApplyEnterActivity.class.getName()));
        assertTrue(passed.isFinishing());
        Activity action = open(started(passed, TeacherActionActivity.class.getName()));
        action.findViewById(R.id.fl_modify_info).performClick();
        Activity modify = open(started(action, ApplyEnterActivity.class.getName()));
        assertFalse(modify.isFinishing());
        assertEquals("成都市武侯区", ((TextView) modify.findViewById(R.id.tv_area)).getText().toString());
        // The stored proof images are the server's own: committing them again closes the page and uploads nothing.
        modify.findViewById(R.id.ll_teach_prove).performClick();
        Activity proofs = open(started(modify, TeacherCertProvidActivity.class.getName()));
        proofs.findViewById(R.id.tv_right).performClick();
        assertTrue(proofs.isFinishing());
        assertEquals(2, api().getMineInfo(new HashMap<>()).toBlocking().first().data.teacher.qualifications.size());
    }

    @Test
    public void institutionRouter() throws Exception {
        Profile me = verified("13800001604");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object[][] routes = {{null, InstitutionApplyActivity.class}, {1, InstitutionMaintainMessageActivity.class},
                {2, InstitutionMyActivity.class}, {-1, InstitutionApplyActivity.class}};
        for (Object[] route : routes) {
            me.institution = route[0] == null ? null : new InstitutionApplyMsg();
            if (me.institution != null) me.institution.setChecking((Integer) route[0]);
            UtilExtensionKt.saveUser(main, me);
            main.findViewById(R.id.ll_drawer_instituiton).performClick();
            started(main, ((Class<?>) route[1]).getName());
        }
    }
}
