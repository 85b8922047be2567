package com.welronix.bpo.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solmero.android.user.UserStatus;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.common.JWTPrefs;
import com.welronix.bpo.ui.main.HomeNewComerFragment;
import com.welronix.bpo.ui.main.MainActivity;
import com.welronix.bpo.ui.auth.idcard.IDCardVerifyActivity;
import com.welronix.bpo.ui.main.MainScreens;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import stubserver.StubServer;
import testsupport.TestServer;

/**
 * The Mine tab, the user info screen and the settings screen, reached from the app's start with a
 * saved session, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private StubServer.User borrower;

    /** The test borrower, with the name and ID number an ID verification leaves. */
    @Before
    public void verifiedBorrower() {
        borrower = MainScreens.server().registerUser(StubServer.TEST_PHONE, StubServer.TEST_PASSWORD);
        borrower.name = "Li Lei";
        borrower.ssn = "110101199001011234";
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String desc(View item) {
        return text(item, R.id.tvDesc);
    }

    private static MainActivity mineTab() {
        MainScreens.logIn();
        MainActivity main = MainScreens.startApp();
        main.findViewById(R.id.radioBtnUserCenter).performClick();
        MainScreens.idle();
        return main;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void mineTabShowsTheBorrowerAndOpensItsRows() throws Exception {
        MainActivity main = mineTab();
        MainScreens.waitUntil(() -> !TextUtils.isEmpty(text(main.getWindow().getDecorView(), R.id.tvUserName)));
        assertEquals("Li Lei", text(main.getWindow().getDecorView(), R.id.tvUserName));
        assertEquals("V1.0.0", text(main.getWindow().getDecorView(), R.id.tvVersionCode));

        main.findViewById(R.id.layoutUserInfo).performClick();
        assertEquals(UserInfoActivity.class.getName(), MainScreens.nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.itemSetting).performClick();
        assertEquals(SettingActivity.class.getName(), MainScreens.nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.itemMyLoan).performClick();
        Intent loans = MainScreens.nextStarted(main);
        assertEquals(BlankActivity.class.getName(), loans.getComponent().getClassName());
        assertEquals(R.layout.activity_loans, loans.getIntExtra("layoutId", 0));
    }

    @Test
    public void aSessionEndedWhileOnTheTabLeadsToNewcomerHomeAndLogin() {
        MainScreens.logIn();
        MainActivity start = MainScreens.startApp();
        MainActivity.startActivityAtFragment(start, MineFragment.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, MainScreens.nextStarted(start)).setup();
        MainScreens.idle();

        controller.pause();
        UserStatus.setReady(false);
        controller.resume();
        Intent home = MainScreens.nextStarted(controller.get());
        assertEquals(HomeNewComerFragment.class.getName(), home.getStringExtra("fragment_class_name"));
        MainScreens.idle();
        assertNotNull("login opened", MainScreens.nextStarted(controller.get()));
    }

    @Test
    public void userInfoShowsNameIdStatusPhoneAndTheServedPicture() {
        MainActivity main = mineTab();
        main.findViewById(R.id.layoutUserInfo).performClick();
        Intent intent = MainScreens.nextStarted(main);
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class, intent).setup();
        UserInfoActivity info = controller.get();
        View root = info.getWindow().getDecorView();

        MainScreens.waitUntil(() -> !TextUtils.isEmpty(text(root, R.id.tvName)));
        assertEquals("Li Lei", text(root, R.id.tvName));
        assertEquals(info.getString(R.string.mine_verified), desc(root.findViewById(R.id.itemIdCard)));
        assertEquals("138****0000", desc(root.findViewById(R.id.itemPhoneNum)));
        ImageView avatar = root.findViewById(R.id.imgAvatar);
        ImageView blurred = root.findViewById(R.id.imgBlurAvatar);
        MainScreens.waitUntil(() -> avatar.getDrawable() instanceof RoundedBitmapDrawable && blurred.getBackground() != null);
        assertTrue(((RoundedBitmapDrawable) avatar.getDrawable()).isCircular());

        // without an ID number on file, the row leads to ID verification
        borrower.ssn = null;
        controller.pause().resume();
        MainScreens.waitUntil(() -> info.getString(R.string.mine_goVerify).equals(desc(root.findViewById(R.id.itemIdCard))));
        root.findViewById(R.id.itemIdCard).performClick();
        assertEquals(IDCardVerifyActivity.class.getName(), MainScreens.nextStarted(info).getComponent().getClassName());
    }

    @Test
    public void logoutReturnsToNewcomerHomeAndTheNextStartIsLoggedOut() {
        MainActivity main = mineTab();
        String session = JWTPrefs.getToken();
        main.findViewById(R.id.itemSetting).performClick();
        SettingActivity settings = open(MainScreens.nextStarted(main), SettingActivity.class);

        // the server logout runs in the background: here it goes out after the tap is handled
        TestScheduler background = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(io -> background);
        settings.findViewById(R.id.tvLogout).performClick();
        RxJavaPlugins.setIoSchedulerHandler(null);
        background.triggerActions();
        MainScreens.idle();
        Intent home = MainScreens.nextStarted(settings);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeNewComerFragment.class.getName(), home.getStringExtra("fragment_class_name"));
        assertTrue(settings.isFinishing());
        assertTrue(TextUtils.isEmpty(JWTPrefs.getToken()));
        // the server ended the session the logout carried
        MainScreens.waitUntil(() -> TestServer.call(new Request.Builder().url(MainScreens.server().url()
                + "/gw/cashloan/api/v2/borrower/info").header("Authorization", session)).contains("\"login\""));

        // MainActivity is singleTask: the running one gets the intent and shows the newcomer card on the home tab
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, home);
        MainScreens.idle();
        List<Fragment> shown = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown.add(fragment);
            }
        }
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof HomeNewComerFragment);
        assertTrue(((RadioButton) main.findViewById(R.id.radioBtnHome)).isChecked());

        MainScreens.startApp();
        assertFalse(UserStatus.isReady());
    }
}
