package testsupport;

import com.solmero.android.network.NetworkFactory;
import com.solmero.android.router.Router;
import com.solmero.android.user.UserStatus;
import com.welronix.bpo.DRApplication;

import java.lang.reflect.Field;

/**
 * The app as each test starts it (robolectric.properties names it): Robolectric builds a new
 * application per test in one JVM, so the process-wide state a real process starts without is
 * cleared first, then DRApplication.onCreate runs as on a device.
 */
public class TestApplication extends DRApplication {
    @Override
    public void onCreate() {
        clear(Router.class, "routerUri");
        clear(UserStatus.class, "currentUser");
        UserStatus.setReady(false);
        UserStatus.setToken(null);
        NetworkFactory.addHeader("Authorization", null);
        super.onCreate();
    }

    private static void clear(Class<?> owner, String staticField) {
        try {
            Field field = owner.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
