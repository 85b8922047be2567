package com.welronix.bpo.ui.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.common.LocationHelper;
import com.welronix.bpo.ui.auth.AuthScreens;
import com.welronix.bpo.ui.auth.idcard.IDCardVerifyActivity;
import com.welronix.bpo.ui.auth.taobao.TaobaoWebAnalyzeActivity;
import com.welronix.bpo.ui.main.MainActivity;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testsupport.TestServer;
import testsupport.Waits;

/**
 * The quota hub: item statuses from the server, the prerequisites between items, the progress
 * panel, and evaluate (location, then location + evaluation, then the main screen).
 * Borrower's items: ID card and basic info VALID, contacts PENDING, face INVALID, Zhima VALID but
 * past its expiry (2 of 10 valid).
 */
@RunWith(RobolectricTestRunner.class)
public class CalculationActivityTest {

    private static final long DAY = 86400000L;

    private static void item(StubServer.User user, String name, String status, long expireDate) {
        user.items.put(name, new ObjectMapper().createObjectNode().put("name", name).put("status", status)
                .put("expireDate", expireDate));
    }

    private static StubServer.User borrower() {
        StubServer.User user = AuthScreens.signIn();
        long now = System.currentTimeMillis();
        item(user, "IDENTITY_CARD_INFO", "VALID", now + DAY);
        item(user, "BASE_INFO", "VALID", now + DAY);
        item(user, "FACE_RECOGNITION", "INVALID", now + DAY);
        item(user, "CREDIT_ZHIMA_AGENCY", "VALID", now - DAY);
        return user;
    }

    private CalculationActivity open() {
        CalculationActivity activity = Robolectric.buildActivity(CalculationActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridBasic);
        Waits.until(() -> grid.getChildCount() == 6
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.imgStatus)).getDrawable() != null
                && activity.findViewById(R.id.btnEvaluate).isEnabled());
        return activity;
    }

    private static String statusText(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tvAuthStatus)).getText().toString();
    }

    private static int statusIcon(GridView grid, int position) {
        ImageView icon = grid.getChildAt(position).findViewById(R.id.imgStatus);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static Intent click(CalculationActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridBasic);
        grid.performItemClick(grid.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void hubShowsStatusesAndProgressAndOpensItems() {
        borrower();
        CalculationActivity activity = open();
        GridView grid = activity.findViewById(R.id.gridBasic);
        assertEquals(R.drawable.icon_status_valid, statusIcon(grid, 0));
        // contacts: never submitted, so still to do
        assertEquals("To do", statusText(grid, 2));
        TextView integrity = activity.findViewById(R.id.tvIntegrity);
        Waits.until(() -> integrity.length() > 0); // the overview comes on its own request
        assertEquals(AuthScreens.string(R.string.quotaCalculation_integrity, 20), integrity.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutDoing0).getVisibility());

        Intent idCard = click(activity, 0);
        assertEquals(IDCardVerifyActivity.class.getName(), idCard.getComponent().getClassName());
        Intent basicInfo = click(activity, 1);
        assertEquals(BlankActivity.class.getName(), basicInfo.getComponent().getClassName());
        assertEquals(R.layout.activity_basic_info_verify, basicInfo.getIntExtra("layoutId", 0));
        // advanced items have no prerequisites
        ListView advanced = activity.findViewById(R.id.listHeightLevelItem);
        advanced.performItemClick(advanced.getChildAt(1), 1, 1);
        assertEquals(TaobaoWebAnalyzeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void validItemPastItsExpiryShowsAsInvalid() {
        borrower();
        GridView grid = open().findViewById(R.id.gridBasic);
        // Zhima: VALID, expireDate in the past
        assertEquals(R.drawable.icon_status_invalid, statusIcon(grid, 5));
        assertEquals(AuthScreens.string(R.string.quotaCalculation_INVALID), statusText(grid, 5));
        // face: INVALID
        assertEquals(R.drawable.icon_status_invalid, statusIcon(grid, 3));
    }

    @Test
    public void itemsOpenOnlyAfterTheirPrerequisitesWithModifyFlagsWhenNotPending() {
        borrower();
        CalculationActivity activity = open();
        // basic info: ID card VALID; basic info itself VALID, so it opens for modification
        assertTrue(click(activity, 1).getBooleanExtra("modify_base_info", false));
        // contacts: ID card and basic info VALID; contacts PENDING, so not for modification
        Intent contacts = click(activity, 2);
        assertEquals(R.layout.activity_contacts_verify, contacts.getIntExtra("layoutId", 0));
        assertFalse(contacts.hasExtra("modify_contact"));
        // face, mobile carrier and Zhima need all three basic items VALID: contacts is PENDING
        for (int position : new int[]{3, 4, 5}) {
            assertNull(click(activity, position));
            assertEquals(AuthScreens.string(R.string.quotaCalculation_complete_3_basic_verify_first), AuthScreens.toast());
        }
    }

    @Test
    public void evaluateSendsTheLocationAndOpensTheCalculatingCard() {
        StubServer.User user = borrower();
        item(user, "CONTACT_INFO", "VALID", System.currentTimeMillis() + DAY);
        AuthScreens.locateAt(31.2304, 121.4737);

        CalculationActivity activity = open();
        activity.findViewById(R.id.btnEvaluate).performClick();
        Waits.until(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(31.2304, user.materials.get("evaluation").path("latitude").asDouble(), 1e-9);
        Waits.until(() -> user.materials.get("location") != null);
        assertEquals(121.4737, user.materials.get("location").path("lng").asDouble(), 1e-9);
    }

    @Test
    public void deniedLocationOffersTheSettingsAndSendsNothing() {
        borrower();
        CalculationActivity activity = open();
        activity.findViewById(R.id.btnEvaluate).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(LocationHelper.permissionRequestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, TestServer.start().count("POST", "/gw/loanriver-api/v3/borrowers/self/credit-evaluations"));
    }
}
