package com.garbenia.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenia.UtilExtensionKt;
import com.garbenia.app.base.BaseApplication;
import com.garbenia.app.bean.Profile;
import com.garbenia.app.model.VerificationInfo;
import com.garbenia.app.service.ServiceGenerator;
import com.garbenia.app.service.WebApi;
import com.garbenia.app.ui.SplashContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

/**
 * Base of the jobs' tests: the app runs in Robolectric against the stand-in server, started in-process on a free
 * port, which the app's server-address setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        ServiceGenerator.INSTANCE.setBaseUrl(server.url());
        // A new process: the process-wide flags start unset.
        SplashContext.INSTANCE.setLoaded(false);
        SplashContext.INSTANCE.setEnterMain(false);
        UtilExtensionKt.setCurrentViewId(-2);
        // FileProvider keeps the roots of the first test's files folder in a static cache; each test has its own folder.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static WebApi api() {
        return ServiceGenerator.INSTANCE.webApi();
    }

    /** Runs the main looper until the condition holds: the app's calls answer from background threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(20);
        }
    }

    /** The first TextView under root that shows the text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A small real PNG file, as the picker or camera would hand it over. */
    protected static String image(String name) throws Exception {
        File file = new File(BaseApplication.getInstance().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Logs in through the app's own WebApi with the code from the server's SMS log, and stores the profile as the app does. */
    protected static Profile login(String phone) {
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        VerificationInfo code;
        try {
            code = api().getVerificationCode(phone).toBlocking().first().getData();
        } finally {
            System.setOut(out);
        }
        Matcher sent = Pattern.compile("SMS to " + phone + ": verification code (\\d+)").matcher(sms.toString());
        sent.find();
        Profile profile = api().login(code.getToken(), sent.group(1)).toBlocking().first().data;
        UtilExtensionKt.saveUser(BaseApplication.getInstance(), profile);
        return profile;
    }

    /** The list row (a RecyclerView's child) that holds the view. */
    protected static View row(View view) {
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** A finger dragged up over the view, as on a list at its end to load the next page. */
    protected static void pullUp(View view) {
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 3 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 10, 600 - i * 150, 0));
        }
    }

    /** Logs in as another user: the stored one is logged out first, as saveUser keeps a stored user's tokens. */
    protected static Profile relogin(String phone) {
        UtilExtensionKt.clearUser(BaseApplication.getInstance());
        return login(phone);
    }
}
