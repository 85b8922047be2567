package com.welronix.bpo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.solmero.android.user.UserStatus;
import com.welronix.bpo.common.JWTPrefs;
import com.welronix.bpo.ui.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.function.Consumer;

import okhttp3.Request;
import stubserver.StubServer;
import testsupport.TestServer;
import testsupport.Waits;

/**
 * The way into the main screen for the tests of this area: the app's start (WelcomeActivity, then
 * the MainActivity it opens) against the replacement server.
 */
public final class MainScreens {
    private static StubServer server;

    private MainScreens() {
    }

    public static StubServer server() {
        if (server == null) {
            server = TestServer.start();
        }
        return server;
    }

    /** A saved session, as a previous login leaves it: the launcher restores it. */
    public static void logIn() {
        JWTPrefs.saveToken(server().token());
    }

    /** WelcomeActivity, then the MainActivity it starts, with its first requests answered. */
    public static MainActivity startApp() {
        server();
        if (JWTPrefs.getToken() == null) {
            // A new process: no session from an earlier test.
            UserStatus.setReady(false);
            UserStatus.setToken(null);
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Runs the main looper (also the delayed work, such as the loading dialog's hide). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The activity the screen starts after the action, once the server has answered. */
    public static Intent startedAfter(Activity activity, Runnable action) {
        while (nextStarted(activity) != null) {
            // what was started before (permission requests and the like)
        }
        action.run();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return nextStarted(activity);
    }

    /** The server's answer for a path the app asks for, to compare with what the screen shows. */
    public static String get(String path) {
        return TestServer.call(new Request.Builder().url(server().url() + path));
    }

    /** As {@link #get(String)}, for a path that needs the session. */
    public static String getAuthed(String path) {
        return TestServer.call(new Request.Builder().url(server().url() + path).header("Authorization", server().token()));
    }

    /**
     * The bridge of a tab's H5 page opens a pushed link while the view shows its page, and nothing
     * once the view has gone on to another site.
     */
    public static void assertBridgeAnswersOnlyTheH5Page(Activity activity, WebView web, Consumer<String> sendAppEvent) {
        String push = "{\"name\":\"push\",\"url\":\"https://h5.example/next\"}";
        ShadowWebView page = shadowOf(web);
        page.getWebViewClient().onPageStarted(web, page.getLastLoadedUrl(), null);
        assertEquals("https://h5.example/next", startedAfter(activity, () -> sendAppEvent.accept(push))
                .getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK"));
        page.getWebViewClient().onPageStarted(web, "https://lender.example/apply", null);
        sendAppEvent.accept(push);
        assertNull(nextStarted(activity));
    }

    public static void waitUntil(java.util.function.BooleanSupplier condition) {
        Waits.until(condition);
    }
}
