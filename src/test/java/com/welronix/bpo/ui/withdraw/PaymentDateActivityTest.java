package com.welronix.bpo.ui.withdraw;

import static com.welronix.bpo.ui.withdraw.WithdrawScreens.borrowerWithCreditLine;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.detail;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.idle;
import static com.welronix.bpo.ui.withdraw.WithdrawScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronix.bpo.R;
import com.welronix.bpo.util.Formatter;
import com.welronix.bpo.widget.CalendarCellView;
import com.welronix.bpo.widget.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Choosing the payment date on the calendar, and the payment plan that leads to it. */
@RunWith(RobolectricTestRunner.class)
public class PaymentDateActivityTest {

    /** Taps the first day after tomorrow the calendar shows, as a user picks a date. */
    private static void tapALaterDay(PaymentDateActivity picker) {
        CalendarView calendar = picker.findViewById(R.id.calendarView);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        for (int m = 0; m < calendar.getChildCount(); m++) {
            ViewGroup grid = calendar.getChildAt(m).findViewById(R.id.gridLayout);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                if (cell instanceof CalendarCellView && cell.getTag() instanceof Calendar && ((Calendar) cell.getTag()).after(tomorrow)) {
                    cell.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no later day shown");
    }

    /** Opens the calendar from the detail's payment day, taps a later day, confirms, hands the result back. */
    private static PaymentDateActivity pick(WithDrawDetailActivity detail) {
        detail.findViewById(R.id.tvPaymentDay).performClick();
        Intent request = nextStarted(detail);
        PaymentDateActivity picker = Robolectric.buildActivity(PaymentDateActivity.class, request).setup().get();
        idle();
        tapALaterDay(picker);
        picker.findViewById(R.id.btnConfirm).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return picker;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theChosenDayBecomesThePaymentDayOrTheOncePaymentTerm() {
        borrowerWithCreditLine();
        WithDrawDetailActivity detail = detail(true);

        PaymentDateActivity monthly = pick(detail);
        Calendar day = (Calendar) shadowOf(monthly).getResultIntent().getSerializableExtra("extra_calendar");
        assertEquals("Chosen date", text(monthly, R.id.tvLabel));
        assertEquals(Formatter.formatMdDate(day.getTimeInMillis()), text(monthly, R.id.tvCalendar));
        assertEquals("Payment day day " + day.get(Calendar.DATE), text(detail, R.id.tvPaymentDay));

        detail.findViewById(R.id.rbOnce).performClick();
        PaymentDateActivity once = pick(detail);
        day = (Calendar) shadowOf(once).getResultIntent().getSerializableExtra("extra_calendar");
        int days = shadowOf(once).getResultIntent().getIntExtra("extra_count_days", 0);
        assertTrue(days >= 2);
        assertEquals("Loan term", text(once, R.id.tvLabel));
        assertEquals(days + " days", text(once, R.id.tvCalendar));
        assertEquals(Formatter.formatMdDate(day.getTimeInMillis()) + " (" + days + " days)", text(detail, R.id.tvChooseRange));
    }

    @Test
    public void thePaymentPlanListsItsPeriodsAndChangeOpensTheCalendar() {
        PaymentPlanActivity plan = Robolectric.buildActivity(PaymentPlanActivity.class).setup().get();

        assertEquals(10, ((ViewGroup) plan.findViewById(R.id.layoutPaymentPlan)).getChildCount());
        plan.findViewById(R.id.tvChange).performClick();
        Intent next = nextStarted(plan);
        assertNotNull(next);
        assertEquals(PaymentDateActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void confirmingBeforeChoosingADayChangesNothing() {
        borrowerWithCreditLine();
        WithDrawDetailActivity detail = detail(true);
        detail.findViewById(R.id.rbOnce).performClick();
        detail.findViewById(R.id.tvPaymentDay).performClick();
        Intent request = nextStarted(detail);
        PaymentDateActivity picker = Robolectric.buildActivity(PaymentDateActivity.class, request).setup().get();
        picker.findViewById(R.id.btnConfirm).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(detail).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("", text(detail, R.id.tvChooseRange));
    }
}
