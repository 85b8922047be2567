package testsupport;

import android.os.Looper;

import com.solmero.android.network.NetworkFactory;
import com.solmero.android.router.Router;
import com.solmero.android.user.UserStatus;
import com.welronix.bpo.DRApplication;

import java.lang.reflect.Field;

import okhttp3.Dispatcher;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as each test starts it (robolectric.properties names it): Robolectric builds a new
 * application per test in one JVM, so the process-wide state a real process starts without is
 * cleared first, then DRApplication.onCreate runs as on a device.
 */
public class TestApplication extends DRApplication {
    @Override
    public void onCreate() {
        newProcess();
        set(Router.class, "routerUri", null);
        super.onCreate();
    }

    /**
     * The old process's requests end, then the session and user held in memory are forgotten, as
     * a restart of the app's process does.
     */
    public static void newProcess() {
        settlePreviousRequests();
        set(UserStatus.class, "currentUser", null);
        set(UserStatus.class, "userLoaded", false);
        UserStatus.setReady(false);
        UserStatus.setToken(null);
        NetworkFactory.addHeader("Authorization", null);
    }

    /**
     * Requests an earlier test left in flight would answer into this one (a late 401 ends its
     * session): they end and deliver before the state is cleared, as if that process had ended.
     */
    private static void settlePreviousRequests() {
        Dispatcher dispatcher = NetworkFactory.getClient().dispatcher();
        long end = System.currentTimeMillis() + 5000;
        try {
            while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(Class<?> owner, String staticField, Object value) {
        try {
            Field field = owner.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
