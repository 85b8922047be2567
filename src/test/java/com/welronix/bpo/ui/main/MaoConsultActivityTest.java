package com.welronix.bpo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.welronix.bpo.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Loan consult: amount and period, then the server's recommendations, then the lender's page. */
@RunWith(RobolectricTestRunner.class)
public class MaoConsultActivityTest {

    @Test
    public void anEmptyAmountShowsItsToast() {
        MainScreens.server();
        MaoConsultActivity consult = Robolectric.buildActivity(MaoConsultActivity.class).setup().get();
        consult.maoConsultBtn.performClick();
        assertEquals(consult.getString(R.string.basicInfoVerify_inputMoney),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNull(MainScreens.nextStarted(consult));
    }

    @Test
    public void swipingBackFromTheFirstPeriodsWrapsToTheLast() {
        MainScreens.server();
        MaoConsultActivity consult = Robolectric.buildActivity(MaoConsultActivity.class).setup().get();
        consult.consultMoneyEText.setText("5000");
        consult.consultViewPager.setCurrentItem(consult.consultViewPager.getCurrentItem() - 1);
        consult.consultViewPager.setCurrentItem(consult.consultViewPager.getCurrentItem() - 1);
        consult.maoConsultBtn.performClick();
        assertEquals("36个月以上", MainScreens.nextStarted(consult).getStringExtra("consulKey"));
    }

    @Test
    public void amountAndPeriodListTheRecommendationsAndApplyOpensThePage() throws Exception {
        MainScreens.server();
        MaoConsultActivity consult = Robolectric.buildActivity(MaoConsultActivity.class).setup().get();
        consult.consultMoneyEText.setText("5000");
        consult.consultViewPager.setCurrentItem(consult.consultViewPager.getCurrentItem() + 1);
        consult.consultViewPager.setCurrentItem(consult.consultViewPager.getCurrentItem() + 1);
        consult.maoConsultBtn.performClick();
        Intent next = MainScreens.nextStarted(consult);
        assertEquals(MaoConsultProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5000", next.getStringExtra("amount"));
        String days = next.getStringExtra("consulValue");

        MaoConsultProductActivity products = Robolectric.buildActivity(MaoConsultProductActivity.class, next).setup().get();
        JSONArray list = new JSONObject(MainScreens.get("/app/v1/recommendation?amount=5000&duration=" + days)).getJSONArray("list");
        MainScreens.waitUntil(() -> products.allLoanLayout.getChildCount() == list.length());
        assertEquals("5000", products.consulAmount.getText().toString());
        assertEquals(list.getJSONObject(0).getString("name"),
                ((TextView) products.allLoanLayout.getChildAt(0).findViewById(R.id.tvLoanName)).getText().toString());

        products.allLoanLayout.getChildAt(0).findViewById(R.id.btnLoanApply).performClick();
        Intent page = MainScreens.nextStarted(products);
        assertEquals(MaoWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(list.getJSONObject(0).getString("url"), page.getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK"));
    }
}
