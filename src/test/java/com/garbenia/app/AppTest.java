package com.garbenia.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garbenia.UtilExtensionKt;
import com.garbenia.app.base.BaseApplication;
import com.garbenia.app.bean.Profile;
import com.garbenia.app.model.VerificationInfo;
import com.garbenia.app.service.ServiceGenerator;
import com.garbenia.app.service.WebApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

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

    /** Logs in through the app's own WebApi with the code the server hands out, and stores the profile as the app does. */
    protected static Profile login(String phone) {
        VerificationInfo code = api().getVerificationCode(phone).toBlocking().first().getData();
        Profile profile = api().login(code.getToken(), code.getCode()).toBlocking().first().data;
        UtilExtensionKt.saveUser(BaseApplication.getInstance(), profile);
        return profile;
    }
}
