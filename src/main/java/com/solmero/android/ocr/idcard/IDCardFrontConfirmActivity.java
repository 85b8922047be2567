/*
 * Lets the user check the front side of a scanned ID card. The front DTO from the launch intent
 * fills the name, ID number and address fields, the bank number row is hidden, and the captured
 * photo is shown downsampled.
 */
package com.solmero.android.ocr.idcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.solmero.android.ocr.card.R;
import com.solmero.android.ocr.utils.BitmapUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class IDCardFrontConfirmActivity extends IDCardBaseConfirmActivity implements View.OnClickListener {
    IDCardFrontDto frontDto;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化数据
        frontDto = IDCardDetectHelper.frontDtoFromIntent(getIntent());

        //设置界面显示
        bankNumberLayout.setVisibility(View.GONE);
        nameContent.setText(frontDto.getName());
        idNumberContent.setText(frontDto.getIdNumber());
        addressContent.setText(frontDto.getAddress());

        confirmButton.setOnClickListener(this);
        capturedImage.setImageBitmap(BitmapUtils.decodeSampledBitmap(frontDto.getFilepath(), 1024));
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.buttonConfirm) {
            // Name, number and address are read back from the fields at tap time, not from the
            // DTO, so whatever the fields then hold is what the caller receives; birth, sex,
            // nation and file path pass through unchanged from the DTO.
            setResult(RESULT_OK,
                    IDCardDetectHelper.putFrontFields(nameContent.getText().toString(), idNumberContent.getText().toString(), addressContent.getText().toString(), frontDto.getBirth(), frontDto.getSex(), frontDto.getNation(), frontDto.getFilepath(), new Intent()));
            finish();
        }
    }
}
