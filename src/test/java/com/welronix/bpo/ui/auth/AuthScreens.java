package com.welronix.bpo.ui.auth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.common.JWTPrefs;
import com.welronix.bpo.ui.WelcomeActivity;

import stubserver.StubServer;
import testsupport.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helpers for the auth screens: open a BlankActivity-hosted screen as the app does, grant the
 * runtime permissions a user would grant, read the latest toast.
 */
public final class AuthScreens {
    private AuthScreens() {
    }

    /**
     * A fresh server state with the test borrower signed in: the token is stored as a login
     * stores it and the session is restored by the launcher, as at the app's start.
     */
    public static StubServer.User signIn() {
        StubServer server = TestServer.start();
        server.reset();
        StubServer.User user = server.registerUser(StubServer.TEST_PHONE, StubServer.TEST_PASSWORD);
        JWTPrefs.saveToken(server.login(StubServer.TEST_PHONE));
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return user;
    }

    /** The intent the app builds for a BlankActivity-hosted screen. */
    public static Intent blank(int layoutId, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlankActivity.class);
        intent.putExtra("layoutId", layoutId);
        intent.putExtra("title", title);
        return intent;
    }

    public static BlankActivity open(Intent intent) {
        return Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
    }

    public static void grantCameraAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Location granted, GPS on, and the device's last fix at the given position. */
    public static void locateAt(double latitude, double longitude) {
        grantLocation();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(locationManager).simulateLocation(fix);
    }

    /**
     * The screen's list. A fragment placed by a layout tag takes the tag's id on its root view, so
     * a list that is a fragment's root is found by type.
     */
    public static ListView listView(Activity activity) {
        return findList(activity.getWindow().getDecorView());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Text of the latest toast, plain or styled; null when none was shown. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String plain = ShadowToast.getTextOfLatestToast();
        if (plain != null) {
            return plain;
        }
        return findText(toast.getView());
    }

    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    public static String string(int resId, Object... args) {
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }
}
