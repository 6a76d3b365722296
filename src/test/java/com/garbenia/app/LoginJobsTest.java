package com.garbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenia.UtilExtensionKt;
import com.garbenia.app.base.BaseApplication;
import com.garbenia.app.bean.Profile;
import com.garbenia.app.service.ServiceGenerator;
import com.garbenia.app.ui.LoginActivity;
import com.garbenia.app.ui.SplashActivity;
import com.garbenia.app.ui.home.MainActivity;
import com.garbenia.app.ui.profile.CollectUserInfoActivity;
import com.garbenia.app.utils.NoteFIlterDataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

public class LoginJobsTest extends AppTest {
    /** The stand-in server prints the SMS that would carry the code; the test reads it as the user would. */
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void readSms() {
        out = System.out;
        System.setOut(new PrintStream(sms, true));
    }

    @After
    public void stopReadingSms() {
        System.setOut(out);
    }

    private static void click(Activity activity, String text) {
        TextView view = findText(activity.getWindow().getDecorView(), text);
        ((View) view.getParent()).performClick();
    }

    @Test
    public void phoneCodeLoginOpensOnboardingForANewUser() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.bt_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText("13800011001");
        login.findViewById(R.id.tv_vertify_code).performClick();
        TextView resend = login.findViewById(R.id.tv_vertify_code);
        waitFor(() -> sms.toString().contains("13800011001") && !"获取验证码".contentEquals(resend.getText()));
        Matcher code = Pattern.compile("verification code (\\d+)").matcher(sms.toString());
        assertEquals(true, code.find());
        ((EditText) login.findViewById(R.id.edt_vertify_code)).setText(code.group(1));
        login.findViewById(R.id.login_agreement).performClick();
        // A login that fails on the way lets the next tap try again.
        StandInServer gone = StandInServer.start(0);
        ServiceGenerator.INSTANCE.setBaseUrl(gone.url());
        gone.stop();
        login.findViewById(R.id.bt_login).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
        ServiceGenerator.INSTANCE.setBaseUrl(server.url());
        login.findViewById(R.id.bt_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(CollectUserInfoActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(UtilExtensionKt.getUser(BaseApplication.getInstance()).access_token);
    }

    @Test
    public void backFromTheSplashLoginOpensTheMainScreenOnce() {
        Intent fromSplash = new Intent(BaseApplication.getInstance(), LoginActivity.class).putExtra("is_from_splash", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, fromSplash).setup().get();
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void malformedPhoneShowsItsTipAndSendsNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText("1380001100");
        login.findViewById(R.id.tv_vertify_code).performClick();
        login.findViewById(R.id.bt_login).performClick();
        TextView tip = login.findViewById(R.id.tv_mobile_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("请输入正确手机号", tip.getText().toString());
        Thread.sleep(500);
        assertFalse(sms.toString().contains("SMS"));
    }

    @Test
    public void onboardingSavesTheParentRoleAndCategories() throws Exception {
        login("13800011002");
        CollectUserInfoActivity collect = Robolectric.buildActivity(CollectUserInfoActivity.class, new Intent()).setup().get();
        waitFor(() -> !NoteFIlterDataUtil.getInstance().getGrades().isEmpty() && !NoteFIlterDataUtil.getInstance().getSubjects().isEmpty());
        collect.findViewById(R.id.btn_choice_parent).performClick();
        waitFor(() -> collect.findViewById(R.id.btn_choice_woman) != null);
        // Back from the sex step shows the role step under its own title.
        collect.findViewById(R.id.tv_back).performClick();
        waitFor(() -> collect.findViewById(R.id.btn_choice_parent) != null);
        assertEquals("选择角色", ((TextView) collect.findViewById(R.id.tv_title)).getText().toString());
        collect.findViewById(R.id.btn_choice_parent).performClick();
        waitFor(() -> collect.findViewById(R.id.btn_choice_woman) != null);
        collect.findViewById(R.id.btn_choice_woman).performClick();
        waitFor(() -> findText(collect.getWindow().getDecorView(), "一年级") != null);
        click(collect, "一年级");
        ShadowLooper.idleMainLooper();
        assertNotEquals(findText(collect.getWindow().getDecorView(), "二年级").getCurrentTextColor(),
                findText(collect.getWindow().getDecorView(), "一年级").getCurrentTextColor());
        collect.findViewById(R.id.tv_nex).performClick();
        waitFor(() -> findText(collect.getWindow().getDecorView(), "数学") != null);
        click(collect, "数学");
        collect.findViewById(R.id.tv_nex).performClick();
        waitFor(() -> shadowOf(collect).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(collect).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, UtilExtensionKt.isCollectInfo(BaseApplication.getInstance()));
        Profile mine = api().getMineInfo(new HashMap<>()).toBlocking().first().data;
        assertEquals("parent", mine.roles.get(0));
        assertEquals("女", mine.sex);
        assertEquals(1, mine.is_collect);
    }
}
