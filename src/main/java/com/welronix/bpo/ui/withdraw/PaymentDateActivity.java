/*
 * Lets the user pick a date on a calendar and returns it to the caller. The payment type extra,
 * which defaults to 0, chooses the mode. Type 1 shows the repayment label and reports the day
 * count from today, and type 0 shows the chosen month-day date. Any other value leaves the label
 * text as the layout set it. Each chosen date is stored until confirm puts it in the result.
 */
package com.welronix.bpo.ui.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.util.Formatter;
import com.welronix.bpo.widget.CalendarView;

import java.util.Calendar;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class PaymentDateActivity extends BaseFragmentActivity {

    @Res
    TextView tvLabel;
    @Res
    TextView tvCalendar;
    @Res
    TextView btnConfirm;
    @Res
    CalendarView calendarView;

    private int paymentType;

    private Calendar selectedDate;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_payment_date;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        calendarView.setOnChooseCalendarCallBack(this::onDateChosen);
        paymentType = getIntent().getIntExtra("key_payment_type", 0);
        if (paymentType == 1) {
            calendarView.enableRepaymentLabel();
            tvLabel.setText(R.string.wd_borrowTime);
        } else if (paymentType == 0) {
            tvLabel.setText(R.string.wd_hasChosen);
        }
        btnConfirm.setOnClickListener(this::onConfirmClicked);
    }

    private void onDateChosen(Calendar calendar) {
        selectedDate = calendar;
        if (paymentType == 1) {
            tvCalendar.setText(getString(R.string.wd_days_count,
                    daysBetween(Calendar.getInstance(), selectedDate)));
        } else if (paymentType == 0) {
            tvCalendar.setText(Formatter.formatMdDate(calendar.getTimeInMillis()));
        }
    }

    private void onConfirmClicked(View view) {
        // With no chosen date, the activity closes without setting a result.
        if (selectedDate == null) {
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("extra_calendar", selectedDate);
        if (paymentType == 1) {
            // The count is recomputed against the current time at confirm, not taken from the
            // moment the date was chosen.
            intent.putExtra("extra_count_days", daysBetween(Calendar.getInstance(), selectedDate));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Compares calendar dates only, so choosing the day three days after today gives 3. A date
     * that is not after the current instant gives 0, and so does a later time on today.
     */
    private int daysBetween(Calendar smaller, Calendar bigger) {
        if (bigger.after(smaller)) {
            return Days.daysBetween(LocalDate.fromCalendarFields(smaller), LocalDate.fromCalendarFields(bigger)).getDays();
        }
        return 0;
    }
}
