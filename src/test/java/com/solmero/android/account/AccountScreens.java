package com.solmero.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.OkCookieStore;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * What the account tests do on screens as a user would: type, tap, follow the screen that opens,
 * read the toast.
 */
public final class AccountScreens {
    private AccountScreens() {
    }

    /**
     * A logged-out app: the statics that outlive one test (session, headers, cookies, re-login).
     */
    public static void loggedOut() {
        UserStatus.logout();
        ServiceCreator.setAutoLoginServiceFactory(null);
        NetworkFactory.addHeader("Authorization", null);
        OkCookieStore.getInstance().clearCookies();
    }

    public static void type(MyEditText field, String text) {
        field.getEditText().setText(text);
    }

    /**
     * The intent the activity started last.
     */
    public static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    /**
     * The started intent resolved through the manifest as Android would, and its activity created.
     */
    public static <A extends Activity> A open(Intent started, Class<A> expected) {
        Intent intent = new Intent(started);
        if (intent.getComponent() == null) {
            ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0);
            assertNotNull("no activity for " + intent, info);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static <A extends Activity> A follow(Activity from, Class<A> expected) {
        return open(started(from), expected);
    }

    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Hands a finished activity's result to the one that started it with requestIntent.
     */
    public static void passResult(Activity finished, Activity opener, Intent requestIntent) {
        shadowOf(opener).receiveResult(requestIntent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }
}
