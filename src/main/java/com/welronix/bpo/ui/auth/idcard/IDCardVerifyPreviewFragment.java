/*
 * Shows the front and back fields of an OCR-read identity card from the fragment arguments, and on
 * commit runs a chain of three network requests. The chain first initialises the loan-application
 * user, then uploads both card images, then saves the recognised text fields. On success the last
 * step shows a toast and goes back. Each step shows a loading indicator and hides it in both its
 * callbacks, and any error ends the chain with its message in a confirm dialog. The IDCardDto read
 * in init feeds every step.
 */
package com.welronix.bpo.ui.auth.idcard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.ocr.idcard.IDCardBackDto;
import com.solmero.android.ocr.idcard.IDCardDto;
import com.solmero.android.ocr.idcard.IDCardFrontDto;
import com.solmero.android.widgets.ToastUtil;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.MappingUtil;
import com.welronix.bpo.service.MultipartHelper;
import com.welronix.bpo.service.auth.IDCardService;
import com.welronix.bpo.service.loan.AuthService;
import com.welronix.bpo.util.EventUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

public class IDCardVerifyPreviewFragment extends BaseFragment {

    @Res private TextView tvName;
    @Res private TextView tvSSN;
    @Res private TextView tvAddress;
    @Res private TextView tvOffice;
    @Res private TextView tvValid;
    @Res private Button btnCommit;
    private IDCardVerifyActivity activity;
    private AuthService authService;
    private IDCardDto idCardDto;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_idcard_verify_preview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        setTitle(R.string.idCardVerify_title);
        authService = retrofit.create(AuthService.class);
        // Requires the arguments to hold a parcelable under "IDCardDto" with both front and back
        // set; otherwise the calls below throw NullPointerException.
        idCardDto = getArguments().getParcelable("IDCardDto");
        IDCardFrontDto faceData = idCardDto.getIdCardFront();

        tvName.setText(faceData.getName());
        tvSSN.setText(faceData.getIdNumber());
        tvAddress.setText(faceData.getAddress());

        IDCardBackDto backData = idCardDto.getIdCardBack();
        tvOffice.setText(backData.getOffice());
        tvValid.setText(backData.getValidDate());

        btnCommit.setOnClickListener(this::onCommitClick);
    }

    /**
     * Commit starts at the first step rather than saving directly, so images and fields go out
     * only after the loan-app-user init succeeds.
     */
    private void onCommitClick(View view) {
        requestLoanAppUser();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an IDCardVerifyActivity, or this cast throws ClassCastException on
        // attach.
        activity = (IDCardVerifyActivity) context;
    }

    /**
     * Final step of the chain, reached only from onUploadSuccess; it sends the displayed text
     * fields.
     */
    private void submitCardInfo() {
        EventUtils.trackEvent(getActivity(), EventUtils.idcardSubmitClick);
        IDCardFrontDto faceData = idCardDto.getIdCardFront();
        IDCardBackDto backData = idCardDto.getIdCardBack();
        Map<String, String> params = new HashMap<>();
        params.put("ssn", faceData.getIdNumber());
        params.put("name", faceData.getName());
        params.put("address", faceData.getAddress());
        params.put("issuer", backData.getOffice());
        params.put("deadline", backData.getValidDate());
        params.put("channel", "FACE_PLUS_PLUS");
        // The OCR nation text is sent as the code MappingUtil returns for it.
        params.put("nation", MappingUtil.getNationCode(faceData.getNation()));
        showLoading();

        IDCardService service = retrofit.create(IDCardService.class);
        addRequest("saveCardInfo", service.saveCardInfo(params), this::onSaveSuccess, this::onSaveError);
    }

    private void onSaveSuccess(ContentWrapper cw) throws Exception {
        EventUtils.trackEvent(getActivity(), EventUtils.idcardSubmitSuccess);
        hideLoading();
        ToastUtil.showResource(getContext(), R.string.success);
        // Leaves the preview once the card info is stored.
        getActivity().onBackPressed();
    }

    private void onSaveError(Throwable t) throws Exception {
        hideLoading();
        CommonDialog.showConfirm(getContext(), t.getMessage());
    }

    /**
     * Second step: the front image is added before the back, so the parts keep that order under
     * the shared "file" field, with fileType sent as an extra form value.
     */
    private void uploadCardImages() {

        List<File> files = new ArrayList<>();
        files.add(new File(idCardDto.getIdCardFront().getFilepath()));
        files.add(new File(idCardDto.getIdCardBack().getFilepath()));
        Map<String, String> params = new HashMap<>();
        params.put("fileType", "IDENTITY_CARD");
        MultipartBody multipart = MultipartHelper.buildMultipartFromFiles("file", files, MultipartHelper.mediaTypeJpeg, params);

        showLoading();
        addRequest("uploadIDCard", authService.uploadIDCard(multipart), this::onUploadSuccess, this::onUploadError);
    }

    private void onUploadSuccess(ContentWrapper cw) throws Exception {
        // Hides the indicator before submitCardInfo shows it again, keeping show and hide calls
        // paired.
        hideLoading();
        submitCardInfo();
    }

    private void onUploadError(Throwable t) throws Exception {
        hideLoading();
        CommonDialog.showConfirm(getContext(), t.getMessage());
    }

    private void requestLoanAppUser() {
        showLoading(false);
        // The first argument is the tag for the request; the success callback moves on to the
        // image upload.
        addRequest("material/init/loanappuser", authService.initLoanAppUser(), this::onLoanAppUserSuccess, this::onLoanAppUserError);
    }

    private void onLoanAppUserSuccess(ContentWrapper cw) throws Exception {
        hideLoading(true);
        uploadCardImages();
    }

    private void onLoanAppUserError(Throwable t) throws Exception {
        hideLoading(true);
        CommonDialog.showConfirm(getContext(), t.getMessage());
    }
}
