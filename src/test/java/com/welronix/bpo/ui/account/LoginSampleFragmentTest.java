package com.welronix.bpo.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.common.URLChooser;
import com.welronix.bpo.service.draccount.DRAccountUtils;
import com.welronix.bpo.ui.main.MainScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The developer login page: login buttons and the server environment switch. */
@RunWith(RobolectricTestRunner.class)
public class LoginSampleFragmentTest {

    private static BlankActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlankActivity.class)
                .putExtra("layoutId", R.layout.activity_login_sample).putExtra("title", "Login");
        return Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
    }

    @After
    public void backToProduct() {
        URLChooser.setUrlType(URLChooser.BaseURLType.Product);
    }

    @Test
    public void aChosenEnvironmentSurvivesARestartAndLoginOpens() {
        MainScreens.startApp();
        BlankActivity page = open();
        MainScreens.idle();
        page.findViewById(R.id.rbStage).performClick();
        assertEquals(URLChooser.BaseURLType.STAGE, URLChooser.getUrlType());
        page.findViewById(R.id.rbDemo).performClick();
        assertEquals("https://api-demo.lender.example/", URLChooser.getBaseUrl());

        // A new process knows only what was saved.
        ReflectionHelpers.setStaticField(URLChooser.class, "currentUrlType", null);
        assertEquals(URLChooser.BaseURLType.Demo, URLChooser.getUrlType());

        assertFalse(page.findViewById(R.id.btnZhiMa).isEnabled());
        page.findViewById(R.id.btnLogin).performClick();
        assertEquals(DRAccountUtils.ACTION_LOGIN, MainScreens.nextStarted(page).getAction());
    }
}
