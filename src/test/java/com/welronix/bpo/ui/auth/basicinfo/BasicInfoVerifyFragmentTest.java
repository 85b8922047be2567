package com.welronix.bpo.ui.auth.basicinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solmero.android.widgets.MyEditText;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.ui.auth.AuthScreens;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testsupport.Waits;

/**
 * Basic info: the saved form is loaded for modification, the living city is picked in the
 * three-level address picker (cities asset), the company city is located by GPS, and the form is
 * saved. Contacts: two contacts are filled in and submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoVerifyFragmentTest {

    private StubServer.User user;

    @Before
    public void signIn() {
        user = AuthScreens.signIn();
    }

    /** Taps the row with this text in a picker level, after its list has loaded. */
    private static Intent pick(BlankActivity level, String name) {
        ListView list = AuthScreens.listView(level);
        Waits.until(() -> list.getAdapter().getCount() > 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView
                    && name.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, position);
                return shadowOf(level).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void loadPickLocateAndSave() {
        // an earlier ID card and basic info, as the app posted them
        ObjectMapper json = new ObjectMapper();
        user.materials.put("IDENTITY_CARD_INFO", json.createObjectNode().put("name", "Li Lei").put("ssn", "110101199001011234"));
        user.materials.put("BASE_INFO", json.createObjectNode().put("otherLoanPlatformNum", "1")
                .put("otherLoanPlatformAmt", "1000").put("allDeptAmt", "2000").put("incomeSource", "OTHER")
                .put("otherIncomeSource", "Royalties").put("maritalStatus", "SINGLE").put("hukouType", "URBAN")
                .put("city", "Beijing").put("detailedAddress", "1 Main Road").put("occupation", "TEACHER")
                .put("category", "TECHNICAL_STAFF").put("annualIncome", "60000").put("jobCompanyName", "Acme")
                .put("jobAddress", "Beijing").put("jobTel", "010-12345678"));
        AuthScreens.locateAt(30.57, 104.07);

        BlankActivity screen = modify();
        // living city: province > city > district in the picker, then the typed address
        screen.findViewById(R.id.tvLivingCity).performClick();
        ShadowActivity.IntentForResult pickerStart = shadowOf(screen).getNextStartedActivityForResult();
        BlankActivity provinces = AuthScreens.open(pickerStart.intent);
        BlankActivity cities = AuthScreens.open(pick(provinces, "Jiangsu"));
        BlankActivity districts = AuthScreens.open(pick(cities, "Suzhou"));
        pick(districts, "Gusu");
        assertTrue(provinces.isFinishing() && cities.isFinishing() && districts.isFinishing());
        // the levels' intents differ only in extras, so the result goes back by its request code
        shadowOf(screen).callOnActivityResult(pickerStart.requestCode, Activity.RESULT_OK, shadowOf(provinces).getResultIntent());
        assertEquals("Jiangsu > Suzhou > Gusu", text(screen, R.id.tvLivingCity));
        ((MyEditText) screen.findViewById(R.id.myETLivingAddress)).setText("Room 1203, 8 Lake Road");

        // company city from GPS
        screen.findViewById(R.id.ivCompanyCityLocation).performClick();
        Waits.until(() -> "Sichuan > Chengdu".equals(text(screen, R.id.tvCompanyCity)));

        save(screen);
        // the free-text income source goes back under the name it is read from
        JsonNode saved = user.materials.get("BASE_INFO");
        assertEquals("Royalties", saved.path("otherIncomeSource").asText());
        assertEquals("Suzhou", saved.path("city").asText());

        // modify shows what was saved, and saving it again stores the same
        BlankActivity again = modify();
        assertEquals("Jiangsu > Suzhou > Gusu", text(again, R.id.tvLivingCity));
        assertEquals("Room 1203, 8 Lake Road", text(again, R.id.myETLivingAddress));
        assertEquals("Sichuan > Chengdu", text(again, R.id.tvCompanyCity));
        save(again);
        assertEquals(saved, user.materials.get("BASE_INFO"));
    }

    private static String text(BlankActivity screen, int id) {
        android.view.View view = screen.findViewById(id);
        return (view instanceof MyEditText ? ((MyEditText) view).getText() : ((TextView) view).getText()).toString();
    }

    private static BlankActivity modify() {
        Intent intent = AuthScreens.blank(R.layout.activity_basic_info_verify, "Basic info");
        intent.putExtra("modify_base_info", true);
        BlankActivity screen = AuthScreens.open(intent);
        MyEditText companyName = screen.findViewById(R.id.myETCompanyName);
        Waits.until(() -> companyName.getText().length() > 0);
        return screen;
    }

    private static void save(BlankActivity screen) {
        screen.findViewById(R.id.tvSave).performClick();
        Waits.until(screen::isFinishing);
        assertEquals(AuthScreens.string(R.string.commit_success), AuthScreens.toast());
    }

    @Test
    public void anEmptyFormIsRefusedFieldByField() {
        BlankActivity screen = AuthScreens.open(AuthScreens.blank(R.layout.activity_basic_info_verify, "Basic info"));
        screen.findViewById(R.id.tvSave).performClick();
        assertEquals(AuthScreens.string(R.string.basicInfoVerify_toastLostOtherLoanNum), AuthScreens.toast());
        ((MyEditText) screen.findViewById(R.id.etOtherLoanNum)).setText("1");
        ((MyEditText) screen.findViewById(R.id.etOtherLoanMoney)).setText("1000");
        ((MyEditText) screen.findViewById(R.id.etAllLoanMoney)).setText("2000");
        screen.findViewById(R.id.tvSave).performClick();
        assertEquals(AuthScreens.string(R.string.basicInfoVerify_toastLostIncomeSource), AuthScreens.toast());
    }

    private static void choose(BlankActivity screen, int viewId, int which) {
        screen.findViewById(viewId).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
    }

    @Test
    public void contactsAreFilledAndSubmitted() {
        BlankActivity screen = AuthScreens.open(AuthScreens.blank(R.layout.activity_contacts_verify, "Contacts"));
        ((MyEditText) screen.findViewById(R.id.etContactName1)).setText("Han Meimei");
        ((MyEditText) screen.findViewById(R.id.etContactPhone1)).setText("13800000001");
        ((MyEditText) screen.findViewById(R.id.etContactName2)).setText("Wei Hua");
        ((MyEditText) screen.findViewById(R.id.etContactPhone2)).setText("13800000002");
        screen.findViewById(R.id.btnCommit).performClick();
        assertEquals(AuthScreens.string(R.string.contactsVerify_toastLost), AuthScreens.toast());
        choose(screen, R.id.tvContactRelation1, 0);
        choose(screen, R.id.tvContactRelation2, 4);
        assertEquals("Friend", ((TextView) screen.findViewById(R.id.tvContactRelation2)).getText().toString());
        screen.findViewById(R.id.btnCommit).performClick();
        Waits.until(screen::isFinishing);
        assertEquals(AuthScreens.string(R.string.commit_success), AuthScreens.toast());
    }

    @Test
    public void anInterruptedLocationPermissionRequestIsIgnored() {
        BlankActivity screen = AuthScreens.open(AuthScreens.blank(R.layout.activity_basic_info_verify, "Basic info"));
        screen.findViewById(R.id.ivCompanyCityLocation).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // the request is interrupted: no permissions and no results come back
        screen.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertFalse(screen.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", text(screen, R.id.tvCompanyCity));
    }
}
