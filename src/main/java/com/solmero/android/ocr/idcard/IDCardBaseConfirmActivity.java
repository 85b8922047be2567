/*
 * Base screen for the ID card confirmation pages: it inflates the shared confirm layout, binds its
 * rows, button, image and help text to package-visible fields, and wires the help text to dial
 * customer service. Subclasses call super.onCreate first, then relabel, fill or hide these fields
 * and add their own confirm handling; every field stays null until this method has run.
 */
package com.solmero.android.ocr.idcard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.ocr.card.R;
import com.solmero.android.ocr.utils.IntentUtils;
import com.solmero.android.ocr.utils.ViewUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * IDCardBaseConfirmActivity, base class for front & back
 * 
 *
 */
public class IDCardBaseConfirmActivity extends AppCompatActivity {

    /**
     * Rows are grouped as layout, label and editable content, so a subclass can hide a whole row
     * or reuse it for a different card field.
     */
    ViewGroup nameLayout;

    TextView nameLabel;

    EditText nameContent;

    ViewGroup idNumberLayout;

    TextView idNumberLabel;

    EditText idNumberContent;

    ViewGroup addressLayout;

    EditText addressContent;

    ViewGroup bankNumberLayout;

    EditText bankNumberContent;

    Button confirmButton;

    TextView scanAgainText;

    ImageView capturedImage;

    TextView helpText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the lookups below, since each view is found in this layout.
        setContentView(R.layout.drocr_activity_id_card_confirm);

        nameLayout = (ViewGroup) ViewUtils.findView(this, R.id.layoutIdName);
        nameContent = (EditText) ViewUtils.findView(this, R.id.txtIdNameContent);
        nameLabel = (TextView) ViewUtils.findView(this, R.id.txtIdName);
        idNumberLayout = (ViewGroup) ViewUtils.findView(this, R.id.layoutIdNumber);
        idNumberLabel = (TextView) ViewUtils.findView(this, R.id.txtIdNumber);
        idNumberContent = (EditText) ViewUtils.findView(this, R.id.txtIdNumberContent);
        addressLayout = (ViewGroup) ViewUtils.findView(this, R.id.layoutAddress);
        addressContent = (EditText) ViewUtils.findView(this, R.id.txtAddress);
        bankNumberLayout = (ViewGroup) ViewUtils.findView(this, R.id.layoutBankNumber);
        bankNumberContent = (EditText) ViewUtils.findView(this, R.id.editBankNumber);

        confirmButton = (Button) ViewUtils.findView(this, R.id.buttonConfirm);
        scanAgainText = (TextView) ViewUtils.findView(this, R.id.txtScanAgain);
        capturedImage = (ImageView) ViewUtils.findView(this, R.id.imgOcrCaptured);
        helpText = (TextView) ViewUtils.findView(this, R.id.txtHelp);
        // The help string is a format resource filled with the phone-number resource and then
        // rendered as HTML.
        helpText.setText(Html.fromHtml(getString(R.string.drocr_confirm_help,
                        getString(R.string.drocr_solmeroCustomerServicePhone))));

        helpText.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Every " - " sequence in the displayed number is removed before it is handed to
                // IntentUtils.callPhone.
                String phone = getString(R.string.drocr_solmeroCustomerServicePhone)
                    .replaceAll(" - ", "");

                IntentUtils.callPhone(IDCardBaseConfirmActivity.this, phone);
            }
        });
    }
}
