package com.welronix.bpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.solmero.android.common.AppContext;
import com.solmero.android.router.Router;
import com.welronix.bpo.ui.WelcomeActivity;
import com.welronix.bpo.ui.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import testsupport.Screen;
import testsupport.TestServer;
import testsupport.Waits;

/**
 * The app's start as Android runs it: DRApplication.onCreate, then the manifest's launcher
 * activity. Also the README's start command: it prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void welcomeScreenOpensTheMainScreenAfterItsDelay() {
        assertSame(RuntimeEnvironment.getApplication(), DRApplication.getInstance());
        assertSame(DRApplication.getInstance(), AppContext.getContext());
        assertNotNull(Router.routerUri());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println(Screen.describe(welcome));
        assertNotNull(welcome.findViewById(android.R.id.content));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Waits.until(() -> Screen.describe(main).contains("Quick cash"));
        System.out.println(Screen.describe(main));
    }

    @Test
    public void welcomeScreenOpensTheMainScreenWhenTheAppComesBackFromTheBackground() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // sent to the background during the splash delay
        welcome.pause().stop().saveInstanceState(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        welcome.restart().start().resume();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        assertNotNull("still on the welcome screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
