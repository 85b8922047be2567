/*
 * Shows both sides of a scanned ID card for a last check and hands the result back to the
 * launching screen. onCreate pulls a front and a back DTO out of the launch intent, binds their
 * fields to text views and registers this activity as the click listener. onClick then reads those
 * same DTOs. Confirming returns every field of both sides with RESULT_OK, the rescan link returns
 * IDCardConstants.RESULT_RESTART with no data, and tapping the help text starts a phone call.
 */
package com.solmero.android.ocr.idcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.ocr.card.R;
import com.solmero.android.ocr.utils.IntentUtils;
import com.solmero.android.ocr.utils.ViewUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class IDCardFinalConfirmActivity extends AppCompatActivity implements View.OnClickListener {

    TextView nameText;
    TextView numberText;
    TextView addressText;
    TextView officeText;
    TextView validDateText;
    TextView rescanText;
    Button confirmButton;

    IDCardFrontDto frontDto;
    IDCardBackDto backDto;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drocr_activity_id_card_final_confirm);

        //初始化数据
        backDto = IDCardDetectHelper.backDtoFromIntent(getIntent());
        // Both DTOs are kept as fields because onClick rebuilds the result from them rather than
        // from the text views.
        frontDto = IDCardDetectHelper.frontDtoFromIntent(getIntent());

        nameText = (TextView) ViewUtils.findView(this, R.id.id_name_tv);
        numberText = (TextView) ViewUtils.findView(this, R.id.id_number_tv);
        addressText = (TextView) ViewUtils.findView(this, R.id.id_address_tv);
        officeText = (TextView) ViewUtils.findView(this, R.id.id_office_tv);
        validDateText = (TextView) ViewUtils.findView(this, R.id.id_valid_date_tv);
        rescanText = (TextView) ViewUtils.findView(this, R.id.re_scan_tv);
        rescanText.setOnClickListener(this);
        confirmButton = (Button) ViewUtils.findView(this, R.id.buttonConfirm);
        confirmButton.setOnClickListener(this);
        toolbar = (Toolbar) ViewUtils.findView(this, R.id.toolbar);
        helpText = (TextView) ViewUtils.findView(this, R.id.txtHelp);

        // The toolbar becomes the action bar and its title is cleared, so no title text appears on
        // it.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle((CharSequence) null);
        }
        nameText.setText(frontDto.getName());
        numberText.setText(frontDto.getIdNumber());
        addressText.setText(frontDto.getAddress());
        officeText.setText(backDto.getOffice());
        validDateText.setText(backDto.getValidDate());
        // The help string is an HTML template with the service phone number inserted, and
        // Html.fromHtml renders its markup as styled text.
        helpText.setText(Html.fromHtml(getString(R.string.drocr_confirm_help, getString(R.string.drocr_solmeroCustomerServicePhone))));
        helpText.setOnClickListener(this);

    }

    Toolbar toolbar;
    TextView helpText;

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.buttonConfirm) {
            Intent intent = new Intent();
            // Birth, sex and nation are not displayed here but are still copied into the result,
            // so the caller gets all seven front fields plus the three back fields in one intent.
            IDCardDetectHelper.putFrontFields(frontDto.getName(), frontDto.getIdNumber(), frontDto.getAddress(), frontDto.getBirth(), frontDto.getSex(), frontDto.getNation(), frontDto.getFilepath(), intent);
            IDCardDetectHelper.putBackFields(backDto.getOffice(), backDto.getValidDate(), backDto.getFilepath(), intent);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.re_scan_tv) {
            // ask the caller to scan again
            setResult(IDCardConstants.RESULT_RESTART);
            finish();
        } else if (id == R.id.txtHelp) {
            // Spaced hyphens are stripped from the phone number before dialing, so "12 - 34" is
            // dialed as "1234"; the pattern holds no regex metacharacters, so replaceAll matches
            // it literally.
            IntentUtils.callPhone(this, getString(R.string.drocr_solmeroCustomerServicePhone).replaceAll(" - ", ""));
        }
    }
}
