/*
 * Shows the scanned back side of an ID card so the user can check and edit it before the flow
 * moves on. It reads the back dto from the launching intent, reuses the base layout's name and
 * number rows for the issuing office and validity date, and hides the other rows. Pressing confirm
 * returns RESULT_OK with a back dto rebuilt from the edited text and the original image path,
 * which the helper reads as the back-confirm result.
 */
package com.solmero.android.ocr.idcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.solmero.android.ocr.card.R;
import com.solmero.android.ocr.utils.BitmapUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * IDCardBackConfirmActivity
 * 
 *
 */
public class IDCardBackConfirmActivity extends IDCardBaseConfirmActivity implements View.OnClickListener {

    IDCardBackDto backDto;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Never null: a missing intent or extra yields an empty dto whose fields are all null.
        backDto = IDCardDetectHelper.backDtoFromIntent(getIntent());

        addressLayout.setVisibility(View.GONE);
        bankNumberLayout.setVisibility(View.GONE);

        nameLabel.setText(R.string.drocr_confirm_idcard_back_label1);
        idNumberLabel.setText(R.string.drocr_confirm_idcard_back_label2);

        nameContent.setText(backDto.getOffice());
        idNumberContent.setText(backDto.getValidDate());

        confirmButton.setOnClickListener(IDCardBackConfirmActivity.this);

        capturedImage.setImageBitmap(BitmapUtils.decodeSampledBitmap(backDto.getFilepath(), 1024));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.buttonConfirm) {
            Intent data = new Intent();
            // Only the two text fields can be edited, so filepath passes through unchanged; no
            // messenger extra is added, so the helper keeps the messenger it already holds.
            data = IDCardDetectHelper.putBackFields(nameContent.getText().toString(),
                                                    idNumberContent.getText().toString(),
                                                    backDto.getFilepath(),
                                                    data);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
