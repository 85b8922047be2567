package com.solmero.android.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solmero.android.payments.ui.PayDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Routes resolve through the manifest's drm-sdk:// filters to the activity that serves them. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /** Routes start from the context Router.init captured: here, this test's application. */
    @Before
    public void initAsTheAppDoes() {
        ReflectionHelpers.setStaticField(Router.class, "routerUri", null);
        Router.init(RuntimeEnvironment.getApplication(), IRouterUri.class);
    }

    @Test
    public void aRouteGivenAsTextOpensItsActivityWithTheQueryAsExtras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.openUri(app, "drm-sdk://pay.drm/lb/pay?amount=12.5&loanId=7");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PayDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("12.5", started.getStringExtra("amount"));
        assertEquals("7", started.getStringExtra("loanId"));
    }

    @Test
    public void aValueWithABrokenEscapeIsKeptAsTypedAndTheLaterParamsStillArrive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.openUri(app, "drm-sdk://pay.drm/lb/pay?amount=12%&loanId=7");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("12%", started.getStringExtra("amount"));
        assertEquals("7", started.getStringExtra("loanId"));
    }

    @Test
    public void aTypedRouteBuildsTheSameUriAndTheLoginRouteResolves() {
        Application app = RuntimeEnvironment.getApplication();
        Router.routerUri().rechargeRequest(100.0, 0.0, 0.0, 9L, "CURRENT_REPAYMENT");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PayDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("drm-sdk://pay.drm/lb/pay?amount=100.0&deductInterests=0.0&cashBonuses=0.0&loanId=9&fundPurpose=CURRENT_REPAYMENT",
                started.getDataString());

        Router.routerUri().fastLogin();
        assertNotNull(shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void aRouteNoActivityServesIsRefused() {
        try {
            Router.openUri(RuntimeEnvironment.getApplication(), "drm-sdk://nothing.drm/here");
            fail();
        } catch (Exception e) {
            assertEquals("Router could not find drsubmodule", e.getMessage());
        }
    }
}
