package com.garbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenia.UtilExtensionKt;
import com.garbenia.app.base.BaseApplication;
import com.garbenia.app.bean.Profile;
import com.garbenia.app.ui.home.MainActivity;
import com.garbenia.app.ui.setting.AboutActivity;
import com.garbenia.app.ui.setting.AuthExplainActivity;
import com.garbenia.app.ui.setting.CommunityNormsActivity;
import com.garbenia.app.ui.setting.PrivacyAgreementActivity;
import com.garbenia.app.ui.setting.ServiceAgreementActivity;
import com.garbenia.app.ui.setting.SetUserNameActivity;
import com.garbenia.app.ui.setting.SetUserProfileActivity;
import com.garbenia.app.ui.setting.SettingsActivity;
import com.garbenia.app.ui.setting.UserSettingActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import me.gujun.android.taggroup.TagGroup;

public class SettingsJobsTest extends AppTest {

    /** The next screen the activity started with this class name or action, skipping others (e.g. onboarding). */
    static Intent started(Activity from, String nameOrAction) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && (nameOrAction.equals(i.getAction()) || i.getComponent() != null && nameOrAction.equals(i.getComponent().getClassName()))) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Opens the requested input screen, types the text into the field (none when 0), taps its top-right button, hands the result back. */
    static Activity reply(Activity caller, Intent request, int field, String text) throws Exception {
        Activity screen = open(request);
        if (field != 0) ((TextView) screen.findViewById(field)).setText(text);
        screen.findViewById(R.id.tv_right).performClick();
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /** Grants the picker's permissions, taps the view and answers the picker with the files. */
    static void pick(Activity caller, View view, String... paths) throws Exception {
        shadowOf(BaseApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        view.performClick();
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> list = new ArrayList<>();
        for (String p : paths) {
            uris.add(Uri.fromFile(new File(p)));
            list.add(p);
        }
        shadowOf(caller).receiveResult(started(caller, MatisseActivity.class.getName()), Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, uris).putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, list));
    }

    /** The cropper writes its output file and returns. */
    static void crop(Activity caller) throws Exception {
        Intent crop = started(caller, "com.android.camera.action.CROP");
        File out = new File(new java.net.URI(crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString()));
        out.getParentFile().mkdirs();
        Files.copy(new File(image("crop.png")).toPath(), out.toPath());
        shadowOf(caller).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    static PopupWindow popup() {
        return shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
    }

    static Profile stored() {
        return UtilExtensionKt.getUser(BaseApplication.getInstance());
    }

    @Test
    public void logOut() throws Exception {
        login("13800001501");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ll_drawer_settings).performClick();
        SettingsActivity settings = open(started(main.get(), SettingsActivity.class.getName()));
        settings.findViewById(R.id.ll_share).performClick();
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(popup().isShowing());

        settings.findViewById(R.id.ll_logout).performClick();
        assertNull(stored());
        assertTrue(settings.isFinishing());
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().getMFragments().get(1).getView().findViewById(R.id.fl_login).getVisibility());
    }

    /** A new release on the stand-in server: its version answer changes. */
    private void release(String version) throws Exception {
        java.lang.reflect.Field state = server.getClass().getDeclaredField("state");
        state.setAccessible(true);
        Object held = state.get(server);
        java.lang.reflect.Field ref = held.getClass().getDeclaredField("ref");
        ref.setAccessible(true);
        ((com.google.gson.JsonObject) ref.get(held)).getAsJsonObject("version").addProperty("version", version);
    }

    @Test
    public void aboutOffersTheUpdateAndOpensTheAgreements() throws Exception {
        login("13800001502");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_about).performClick();
        AboutActivity about = open(started(settings, AboutActivity.class.getName()));
        // The server's version is the app's own: nothing to update.
        about.findViewById(R.id.ll_update_version).performClick();
        waitFor(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(popup());
        release("1.1");
        about.findViewById(R.id.ll_update_version).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.tv_update).performClick();
        Intent install = started(about, Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("下载进度：100%.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_progress)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        about.findViewById(R.id.ll_privacy).performClick();
        Activity privacy = open(started(about, PrivacyAgreementActivity.class.getName()));
        assertNotNull(findText(privacy.getWindow().getDecorView(), privacy.getString(R.string.privacy_agreement_body)));
        about.findViewById(R.id.ll_service).performClick();
        Activity service = open(started(about, ServiceAgreementActivity.class.getName()));
        assertNotNull(findText(service.getWindow().getDecorView(), service.getString(R.string.service_agreement_body)));
        about.findViewById(R.id.ll_standard).performClick();
        Activity norms = open(started(about, CommunityNormsActivity.class.getName()));
        assertEquals(norms.getString(R.string.community_norms_help_all), ((TextView) norms.findViewById(R.id.tv_help)).getText().toString());
    }

    @Test
    public void editMyProfile() throws Exception {
        login("13800001503");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = main.get().getMFragments().get(1).getView();
        tab.findViewById(R.id.tv_edit).performClick();
        UserSettingActivity edit = open(started(main.get(), UserSettingActivity.class.getName()));

        edit.findViewById(R.id.cl_name).performClick();
        reply(edit, started(edit, SetUserNameActivity.class.getName()), R.id.et_name, "王老师");
        edit.findViewById(R.id.cl_profile).performClick();
        reply(edit, started(edit, SetUserProfileActivity.class.getName()), R.id.et_profile, "教数学十年");
        edit.findViewById(R.id.cl_gender).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        edit.findViewById(R.id.cl_address).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        assertEquals("北京市北京市东城区", ((TextView) edit.findViewById(R.id.tv_address)).getText().toString());

        pick(edit, edit.findViewById(R.id.ll_modify_head), image("head.png"));
        crop(edit);
        waitFor(() -> stored().avatar != null);

        TagGroup tags = edit.findViewById(R.id.tg_tag);
        for (String tag : new String[]{"数学", "奥数"}) {
            TextView input = (TextView) tags.getChildAt(tags.getChildCount() - 1);
            input.setText(tag);
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            waitFor(() -> findText(tags, tag) != null && stored().tags.size() == (tag.equals("数学") ? 1 : 2));
        }
        findText(tags, "数学").performClick();
        findText(tags, "数学").performClick();
        waitFor(() -> stored().tags.size() == 1);

        edit.findViewById(R.id.tv_right).performClick();
        waitFor(edit::isFinishing);
        Profile saved = stored();
        assertEquals("王老师", saved.name);
        assertEquals("女", saved.sex);
        assertEquals("北京市北京市东城区", saved.location);
        assertEquals("教数学十年", saved.profile);
        assertEquals("奥数", saved.tags.get(0).name);
        Profile server = api().getMineInfo(new HashMap<>()).toBlocking().first().data;
        assertEquals(saved.avatar, server.avatar);
        assertEquals(1, server.tags.size());
        main.pause().resume();
        waitFor(() -> "王老师".contentEquals(((TextView) tab.findViewById(R.id.tv_name)).getText()));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        Activity name = open(new Intent(BaseApplication.getInstance(), SetUserNameActivity.class).putExtra("Name", ""));
        name.findViewById(R.id.tv_right).performClick();
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
    }

    @Test
    public void verificationMarksExplained() throws Exception {
        login("13800001504");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getMFragments().get(1).getView().findViewById(R.id.ll_auth_explain).performClick();
        Activity explain = open(started(main, AuthExplainActivity.class.getName()));
        assertNotNull(findText(explain.getWindow().getDecorView(), "认证解释"));
    }
}
