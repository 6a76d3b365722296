package com.garbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.garbenia.app.model.PostNoteInfo;
import com.garbenia.app.service.ServiceGenerator;
import com.garbenia.app.ui.SplashActivity;
import com.garbenia.app.ui.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

public class StartAppTest extends AppTest {

    @Test
    public void guestSeesTheDiscoverFeed() throws Exception {
        login("13800000001");
        PostNoteInfo note = new PostNoteInfo();
        note.description = "分数的加法";
        note.published = true;
        note.media = new ArrayList<>();
        note.media.add(ServiceGenerator.INSTANCE.createMedia(image("a.png"), "image", 0, 1f, 0).toBlocking().first().getData().getId());
        api().setNote(note).toBlocking().first();
        com.garbenia.UtilExtensionKt.clearUser(com.garbenia.app.base.BaseApplication.getInstance());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.bt_login).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.bt_youke).getVisibility());
        splash.findViewById(R.id.bt_youke).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> findText(main.getWindow().getDecorView(), "分数的加法") != null);

        // Back from the main screen keeps the process; a launch from the icon starts over at the splash.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        again.findViewById(R.id.bt_youke).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedProfileMovesOnByItself() {
        login("13800000002");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.bt_login).getVisibility());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
