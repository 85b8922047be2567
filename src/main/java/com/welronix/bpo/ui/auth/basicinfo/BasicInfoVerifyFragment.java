/*
 * Runs a form screen where the user enters or edits personal, job and finance details and posts
 * them to a backend. Each choice field stores the picked position as an Integer tag on its label
 * view. That index selects both a localized label from a string array and a server code from a
 * parallel constant array, so each pair must keep the same order and length. When the host intent
 * carries the modify flag, saved values are loaded first and server codes are mapped back to
 * indexes. City labels come from an address picker activity or from a reverse-geocoded device
 * location. Saving runs validation, a location permission check, an ID card lookup and finally the
 * post, in that order.
 */
package com.welronix.bpo.ui.auth.basicinfo;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.LocationHelper;
import com.welronix.bpo.service.BorrowerInfoService;
import com.welronix.bpo.service.GeocoderCityEntity;
import com.welronix.bpo.service.GeocodercityService;
import com.welronix.bpo.service.auth.BasicInfoVerifyService;
import com.welronix.bpo.service.auth.IDCardEntity;
import com.welronix.bpo.service.auth.IDCardService;
import com.welronix.bpo.service.auth.NewBasicInfoVerifyEntity;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Basic information verification form.
 *
 */
public class BasicInfoVerifyFragment extends BaseFragment
        implements View.OnClickListener, LocationHelper.LocationListener {

    /**
     * Tells apart the two address-picker launches in onActivityResult; the two values must differ
     * or a company city result would land in the living city label.
     */
    private static final int livingCityRequestCode = Constants.nextRequestCode();
    private static final int companyCityRequestCode = Constants.nextRequestCode();

    /**
     * Server codes for occupation; entry i must line up with label i of R.array.occupation,
     * because the tag index is used to read both arrays.
     */
    private static final String[] occupationOptions = new String[]{
            "ENTERPRISE_EMPLOYEE",
            "OFFICER",
            "TEACHER",
            "DOCTOR",
            "ACCOUNTANT",
            "LAWYER",
            "ARCHITECT",
            "INDIVIDUAL_OPERATOR",
            "BUSINESS_OWNER",
            "FREELANCE",
            "HOUSEWIFE",
            "STUDENT",
            "OTHERS"
    };

    /**
     * Marital status codes in label order of R.array.maritalStatus. fillBasicInfo maps a server
     * value to its index with Utils.indexOfString, and submitBasicInfo maps the tag index back to
     * the code.
     */
    private static final String[] maritalStatusOptions = new String[]{
            "SINGLE",
            "MARRIED",
            "DIVORCED",
            "OTHER",
            "WIDOWED",
    };

    private static final String[] annualIncomeRanges = new String[]{
            "FROM_0_TO_2499",
            "FROM_2500_TO_4999",
            "FROM_5000_TO_7999",
            "FROM_8000_TO_9999",
            "FROM_10000_TO_19999",
            "MORE_THAN_20000",
    };

    /**
     * Income source codes in label order of R.array.incomeSource; picking the "OTHER" entry
     * reveals the free-text etIncomeSource field, both on load and on selection.
     */
    private static final String[] incomeSourceOptions = new String[]{
            "OPERATING_INCOME",
            "SALARY",
            "INVEST",
            "OTHER",
            "BONUS",
            "RENTAL",
            "INTEREST"
    };

    /**
     * Hukou codes in label order of R.array.hukouType.
     */
    private static final String[] hukouTypeOptions = new String[]{
            "RURAL",
            "URBAN",
    };

    /**
     * Work type codes in label order of R.array.workType; the chosen one is sent under the key
     * "category".
     */
    private static final String[] workTypeOptions = new String[]{
            "GOVERNMENT_STAFF",
            "TECHNICAL_STAFF",
            "ADMINISTRATION_STAFF",
            "BUSINESS_SERVICE_STAFF",
            "FARMING_STAFF",
            "FACTORY_EQUIPMENT_STAFF",
            "SOLDIER",
            "SALES_STAFF",
            "STUDENT",
            "SELF_EMPLOYED",
            "NO_SOURCE_OF_INCOME"
    };

    @Res
    ImageView ivIncomeSource;

    @Res
    TextView tvIncomeSource;

    @Res
    ImageView ivWorkType;

    @Res
    TextView tvWorkType;

    @Res
    ImageView ivHukouType;

    @Res
    TextView tvHukouType;

    @Res
    ImageView ivMaritalStatus;

    @Res
    TextView tvMaritalStatus;

    @Res
    ImageView ivLiveCityLocation;

    @Res
    TextView tvLivingCity;

    @Res
    TextView tvOccupation;

    @Res
    ImageView ivOccupation;

    @Res
    ImageView ivCompanyCityLocation;

    @Res
    TextView tvCompanyCity;

    /**
     * Starts submit when tapped.
     */
    @Res
    TextView tvSave;

    /**
     * The phone number and its prefix are joined with "-" on submit and split on "-" when saved
     * data is loaded.
     */
    @Res
    MyEditText myETPhoneNum;

    @Res
    MyEditText myETPhonePrefix;

    @Res
    MyEditText myETCompanyName;

    @Res
    MyEditText etAnnualIncome;

    @Res
    MyEditText myETLivingAddress;

    @Res
    MyEditText etOtherLoanNum;

    /**
     * Shown only while the income source is "OTHER"; its text is sent as otherIncomeSource when
     * non-empty.
     */
    @Res
    EditText etIncomeSource;

    @Res
    MyEditText etOtherLoanMoney;

    @Res
    MyEditText etAllLoanMoney;

    /**
     * Records which location icon started the current lookup so onGeocodeResult knows which city
     * label to fill. It is compared by reference and stays null until an icon is tapped; a null
     * value makes the geocode result go nowhere.
     */
    private View locationTargetView;
    /**
     * Created in init with this fragment as listener; permission and activity results are
     * forwarded to it, and it is stopped in onPause.
     */
    private LocationHelper locationHelper;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_basic_info_verify;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Created before any listener is set, so a tap on a location icon always finds a helper.
        locationHelper = new LocationHelper(this);
        // Pans the window instead of resizing it when the keyboard opens, keeping the focused
        // field visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The icon and the label of each field share this fragment as listener; onClick dispatches
        // on the view id.
        ivMaritalStatus.setOnClickListener(this);
        tvMaritalStatus.setOnClickListener(this);
        ivLiveCityLocation.setOnClickListener(this);
        ivOccupation.setOnClickListener(this);
        tvOccupation.setOnClickListener(this);
        ivCompanyCityLocation.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvLivingCity.setOnClickListener(this);
        tvCompanyCity.setOnClickListener(this);
        ivIncomeSource.setOnClickListener(this);
        tvIncomeSource.setOnClickListener(this);
        ivWorkType.setOnClickListener(this);
        tvWorkType.setOnClickListener(this);
        ivHukouType.setOnClickListener(this);
        tvHukouType.setOnClickListener(this);

        // Runs after all listeners are set, so a loaded form is interactive at once.
        loadBasicInfo();
    }

    /**
     * Reads the "modify_base_info" boolean from the host activity's intent; when the extra is
     * absent it defaults to false and the form stays blank.
     */
    private void loadBasicInfo() {
        final Intent intent = getActivity().getIntent();
        boolean isModify = intent.getBooleanExtra("modify_base_info", false);

        if (!isModify) return;

        // Each showLoading here is paired with a hideLoading in both fillBasicInfo and
        // onLoadBasicInfoError.
        showLoading();
        BasicInfoVerifyService httpService = retrofit.create(BasicInfoVerifyService.class);
        // Success goes to fillBasicInfo with the response wrapper, and failure to
        // onLoadBasicInfoError.
        addRequest("get cashloan/material/baseinfo", httpService.getBasicInfo(), o -> {
            fillBasicInfo(o);
        }, throwable -> {
            onLoadBasicInfoError(throwable);
        });
    }

    /**
     * Maps each server code to its index in the matching options array, then shows the localized
     * label at that index. For example, maritalStatus "MARRIED" gives index 1, so label 1 of
     * R.array.maritalStatus is shown and tag 1 is set, which makes submit send
     * maritalStatusOptions[1], "MARRIED", again. A code not found skips its field.
     */
    private void fillBasicInfo(ContentWrapper wrapper) throws Exception {
        hideLoading();
        // The cast relies on the getBasicInfo response content being a NewBasicInfoVerifyEntity.
        NewBasicInfoVerifyEntity entity = (NewBasicInfoVerifyEntity) wrapper.getContent();

        if (entity != null) {
            int index;
            String[] str;
            /* MaritalStatus */
            index = Utils.indexOfString(entity.person.maritalStatus, maritalStatusOptions);
            str = getResources().getStringArray(R.array.maritalStatus);

            // The range check also covers a label array shorter than its options array. A skipped
            // field keeps a null tag, so validateForm rejects the form until the user picks a
            // value.
            if (index >= 0 && index < str.length) {
                tvMaritalStatus.setText(str[index]);
                tvMaritalStatus.setTag(index);
            }

            /* Occupation */
            index = Utils.indexOfString(entity.job.occupation, occupationOptions);
            str = getResources().getStringArray(R.array.occupation);

            if (index >= 0 && index < str.length) {
                tvOccupation.setText(str[index]);
                tvOccupation.setTag(index);
            }

            // Income Source
            if (entity.finance.incomeSource != null && entity.finance.incomeSource.length > 0) {
                index = Utils.indexOfString(entity.finance.incomeSource[0], incomeSourceOptions);
                str = getResources().getStringArray(R.array.incomeSource);

                if (index >= 0 && index < str.length) {
                    tvIncomeSource.setText(str[index]);
                    tvIncomeSource.setTag(index);
                    // index 3 is "OTHER" in incomeSourceOptions
                    if (index == 3) {
                        // Made visible so the saved free text can be seen and edited; the text is
                        // only written when non-empty.
                        etIncomeSource.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(entity.finance.otherIncomeSource)) {
                            etIncomeSource.setText(entity.finance.otherIncomeSource);
                        }
                    }
                }
            }

            // Hukou Type
            index = Utils.indexOfString(entity.person.hukouType, hukouTypeOptions);
            str = getResources().getStringArray(R.array.hukouType);

            if (index >= 0 && index < str.length) {
                tvHukouType.setText(str[index]);
                tvHukouType.setTag(index);
            }

            // Work type
            index = Utils.indexOfString(entity.job.category, workTypeOptions);
            str = getResources().getStringArray(R.array.workType);

            if (index >= 0 && index < str.length) {
                tvWorkType.setText(str[index]);
                tvWorkType.setTag(index);
            }

            // finance
            // otherLoanPlatformNum
            if (entity.finance.otherLoanPlatformNum != null) {
                // These free-text fields are validated by text length, not by tag, so the tag here
                // does not affect validation.
                etOtherLoanNum.setText(entity.finance.otherLoanPlatformNum);
                etOtherLoanNum.setTag(entity.finance.otherLoanPlatformNum);
            }

            // otherLoanPlatformAmt
            if (entity.finance.otherLoanPlatformAmt != null) {
                etOtherLoanMoney.setText(entity.finance.otherLoanPlatformAmt);
                etOtherLoanMoney.setTag(entity.finance.otherLoanPlatformAmt);
            }

            // allDeptAmt
            if (entity.finance.allDeptAmt != null) {
                etAllLoanMoney.setText(entity.finance.allDeptAmt);
                etAllLoanMoney.setTag(entity.finance.allDeptAmt);
            }

            // Person
            // annualIncome residenceAddr
            if (entity.person.annualIncome != null) {
                etAnnualIncome.setText(entity.person.annualIncome);
                etAnnualIncome.setTag(entity.person.annualIncome);
            }

            // residence Address
            if (entity.person.residenceAddr != null) {
                // The label becomes "province > city > district", and setting the tag marks the
                // field as chosen for validateForm. The street part goes into its own field.
                String livingAddress = formatResidenceAddress(entity.person.residenceAddr);
                tvLivingCity.setText(livingAddress);
                tvLivingCity.setTag(livingAddress);
                myETLivingAddress.setText(entity.person.residenceAddr.detailedAddress);
            }

            // Job operation Address
            if (entity.job.operationAddress != null) {
                // This label includes the detailed address glued after the district. On submit it
                // becomes jobAddress with the separators removed.
                String livingAddress = formatOperationAddressDetailed(entity.job.operationAddress);
                tvCompanyCity.setText(livingAddress);
                tvCompanyCity.setTag(livingAddress);
            }

            // Job
            myETCompanyName.setText(entity.job.companyName);
            myETCompanyName.setText(entity.job.companyName);
            if (!TextUtils.isEmpty(entity.job.tel)) {
                // Splits the stored tel on "-". "021-5555" fills prefix "021" and number "5555",
                // and any parts after the second are ignored. A tel without a dash goes entirely
                // into the number field. "021-" also splits into one part, because trailing empty
                // strings are dropped, so "021" lands in the number field.
                String[] tel = entity.job.tel.split("\\-");

                if (tel.length >= 2) {
                    myETPhonePrefix.setText(tel[0]);
                    myETPhoneNum.setText(tel[1]);
                }

                if (tel.length == 1) {
                    myETPhoneNum.setText(tel[0]);
                }
            }
        }
    }

    private void onLoadBasicInfoError(Throwable throwable) throws Exception {
        // The error message is shown and the form stays empty for manual entry.
        hideLoading();
        ToastUtil.show(getActivity(), throwable.getMessage());
    }

    /**
     * Format Residence Address with Address entity
     *
     * @param address Address
     */
    private String formatResidenceAddress(NewBasicInfoVerifyEntity.Person.ResidenceAddr address) {
        // Joins the non-empty parts with " > " and adds a separator only after existing text, so
        // none dangles. Province "A", an empty city and district "C" give "A > C"; all empty gives
        // "".
        StringBuilder locationBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(address.province)) {
            locationBuilder.append(address.province);
        }

        if (!TextUtils.isEmpty(address.city)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(" > ");
            }
            locationBuilder.append(address.city);
        }

        if (!TextUtils.isEmpty(address.district)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(" > ");
            }
            locationBuilder.append(address.district);
        }

        return locationBuilder.toString();
    }

    /**
     * Format Operation Address with Address entity
     *
     * @param address Address
     */
    private String formatOperationAddress(NewBasicInfoVerifyEntity.Job.OperationAddress address) {
        // Same join as formatResidenceAddress, kept as a separate method because its parameter is
        // a different nested type.
        StringBuilder locationBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(address.province)) {
            locationBuilder.append(address.province);
        }

        if (!TextUtils.isEmpty(address.city)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(" > ");
            }
            locationBuilder.append(address.city);
        }

        if (!TextUtils.isEmpty(address.district)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(" > ");
            }
            locationBuilder.append(address.district);
        }

        return locationBuilder.toString();
    }

    /**
     * Format Operation Address with Address entity and detailed address String
     *
     * @param address Address
     */
    private String formatOperationAddressDetailed(NewBasicInfoVerifyEntity.Job.OperationAddress address) {
        // Appends the detailed address with no separator: "A > B > C" plus "Room 5" gives "A > B >
        // CRoom 5".
        String formatOperationAddress = formatOperationAddress(address);
        StringBuilder locationBuilder = new StringBuilder(formatOperationAddress);

        if (!TextUtils.isEmpty(address.detailedAddress)) {
            locationBuilder.append(address.detailedAddress);
        }

        return locationBuilder.toString();
    }

    @Override
    public void onClick(View v) {
        // Icon and label of a field lead to the same action, and unknown ids are ignored.
        switch (v.getId()) {
            case R.id.ivIncomeSource:
            case R.id.tvIncomeSource:
                showIncomeSourceDialog();
                break;

            case R.id.ivMaritalStatus:
            case R.id.tvMaritalStatus:
                showMaritalStatusDialog();
                break;

            case R.id.ivHukouType:
            case R.id.tvHukouType:
                showHukouTypeDialog();
                break;

            case R.id.tvLivingCity: {
                // Opens the address picker hosted in BlankActivity, starting at province level. It
                // is started from the fragment so that onActivityResult here receives
                // "address_name" under livingCityRequestCode.
                Intent intent = new Intent();
                intent.setClass(getActivity(), BlankActivity.class);
                intent.putExtra("address_type", PickAddressFragment.TYPE_PROVINCE);
                intent.putExtra("layoutId", R.layout.activity_pick_address);
                intent.putExtra("title", getString(R.string.basicInfoVerify_pick_address));
                this.startActivityForResult(intent, livingCityRequestCode);
                break;
            }

            case R.id.ivLiveCityLocation:
                // The target is recorded before locating starts because the geocode result arrives
                // later. Tapping the other icon before it arrives sends the result to that icon's
                // label instead.
                locationTargetView = ivLiveCityLocation;
                locationHelper.startLocating();
                break;

            case R.id.ivOccupation:
            case R.id.tvOccupation:
                showOccupationDialog();
                break;

            case R.id.ivWorkType:
            case R.id.tvWorkType:
                showWorkTypeDialog();
                break;

            case R.id.tvCompanyCity: {
                // Same picker as for the living city; only the request code differs, which routes
                // the result to the company label.
                Intent intent = new Intent();
                intent.setClass(getActivity(), BlankActivity.class);
                intent.putExtra("address_type", PickAddressFragment.TYPE_PROVINCE);
                intent.putExtra("layoutId", R.layout.activity_pick_address);
                intent.putExtra("title", getString(R.string.basicInfoVerify_pick_address));
                this.startActivityForResult(intent, companyCityRequestCode);
                break;
            }

            case R.id.ivCompanyCityLocation:
                locationTargetView = ivCompanyCityLocation;
                locationHelper.startLocating();
                break;

            case R.id.tvSave:
                submit();
                break;

            default:
                break;
        }
    }

    private boolean hasPermission(String permission) {
        // Below API 23 the support PermissionChecker is used, since Context.checkSelfPermission is
        // only available from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PermissionChecker.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }

        return getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both coarse and fine location must be granted. If either is missing, a dialog is shown and
     * false is returned, which blocks submit. The positive button opens the system location source
     * settings and the negative one dismisses the dialog. No permission request is made here.
     */
    private boolean checkLocationPermissions() {
        final boolean coarseLocationPermission = hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        final boolean fineLocationPermission = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);

        if ((coarseLocationPermission && fineLocationPermission)) {
            return true;
        } else {
            getRealActivity().buildDialog(getString(R.string.basicInfoVerify_dialogLocationFail_title),
                    getString(R.string.basicInfoVerify_dialogLocationFail_content),
                    getString(R.string.basicInfoVerify_dialogLocationFail_setting),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                // Open the system location settings
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                                dialog.dismiss();
                            }
                        }
                    });

            return false;
        }
    }

    private void submit() {
        // The click is tracked before validation, so rejected attempts are counted too. Because of
        // short-circuit evaluation, the permission dialog only appears once every field is valid.
        EventUtils.trackEvent(getActivity(), EventUtils.baseinfoSubmitClick);
        // Check the form
        if (!validateForm() || !checkLocationPermissions()) {
            return;
        }

        // Start get card information request to get true name and SSN
        showLoading();
        // Name and SSN come from the ID card service, not from this form, so the ID step must
        // already be done; the failure path tells the user so.
        IDCardService httpServer = retrofit.create(IDCardService.class);
        addRequest("getCardInfo", httpServer.getCardInfo(), o -> {
            submitBasicInfo(o);
        }, throwable -> {
            onIdCardError(throwable);
        });
    }

    /**
     * Builds a flat map of string fields for the post. validateForm ran before the card request,
     * so every choice tag is a non-null Integer by now.
     */
    private void submitBasicInfo(ContentWrapper wrapper) throws Exception {
        hideLoading();
        IDCardEntity idCard = (IDCardEntity) wrapper.getContent();

        // A missing card, SSN or name stops the save with a toast; the loading indicator is
        // already hidden.
        if (idCard == null || TextUtils.isEmpty(idCard.ssn) || TextUtils.isEmpty(idCard.name)) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_idCard_verify_first);
            return;
        }

        Map<String, String> identityInfo1 = new HashMap<>();
        identityInfo1.put("cardNum", idCard.ssn);
        identityInfo1.put("userName", idCard.name);
        identityInfo1.put("otherLoanPlatformNum", etOtherLoanNum.getText().toString());
        identityInfo1.put("otherLoanPlatformAmt", etOtherLoanMoney.getText().toString());
        identityInfo1.put("allDeptAmt", etAllLoanMoney.getText().toString());
        // The tag is unboxed to index the code array; for example, tag 3 sends "OTHER".
        identityInfo1.put("incomeSource", incomeSourceOptions[(int) tvIncomeSource.getTag()]);
        // Choosing any source other than "OTHER" clears this text in onIncomeSourceSelected, so
        // then no otherIncomeSource is sent.
        if (!TextUtils.isEmpty(etIncomeSource.getText().toString())) {
            identityInfo1.put("otherIncomeSource", etIncomeSource.getText().toString());
        }
        identityInfo1.put("maritalStatus", maritalStatusOptions[(int) tvMaritalStatus.getTag()]);
        identityInfo1.put("hukouType", hukouTypeOptions[(int) tvHukouType.getTag()]);
        // extractCity takes the second " > " segment: "P > C > D" sends "C".
        identityInfo1.put("city", extractCity(tvLivingCity.getText().toString()));
        // The label has its separators removed and the trimmed street text is appended: "P > C"
        // with " No.1 " sends "PCNo.1".
        identityInfo1.put("detailedAddress", tvLivingCity.getText().toString().replaceAll(" > ", "") +
                myETLivingAddress.getText().toString().trim());
        identityInfo1.put("occupation", occupationOptions[(int) tvOccupation.getTag()]);
        identityInfo1.put("category", workTypeOptions[(int) tvWorkType.getTag()]);
        identityInfo1.put("annualIncome", etAnnualIncome.getText().toString());
        identityInfo1.put("jobCompanyName", myETCompanyName.getText().toString().trim());
        // When the company label was loaded from the server, it already includes the detailed
        // address, so that part is sent too.
        identityInfo1.put("jobAddress", tvCompanyCity.getText().toString().replaceAll(" > ", ""));
        // The reverse of the split in fillBasicInfo: "021" and "5555" give "021-5555". Only the
        // number is trimmed.
        StringBuilder jobTelBuilder = new StringBuilder();
        jobTelBuilder.append(myETPhonePrefix.getText().toString());
        jobTelBuilder.append("-").append(myETPhoneNum.getText().toString().trim());
        identityInfo1.put("jobTel", jobTelBuilder.toString());


        showLoading();
        BasicInfoVerifyService httpServer = retrofit.create(BasicInfoVerifyService.class);
        // Success goes to onSubmitSuccess, which closes the screen; failure goes to onSubmitError,
        // which leaves the form for a retry.
        addRequest("post cashloan/material/baseinfo", httpServer.postBasicInfo(identityInfo1), o -> {
            onSubmitSuccess(o);
        }, throwable -> {
            onSubmitError(throwable);
        });
    }

    private void onSubmitSuccess(ContentWrapper contentWrapper) throws Exception {
        EventUtils.trackEvent(getActivity(), EventUtils.baseinfoSubmitSuccess);
        hideLoading();
        ToastUtil.showResource(getActivity(), R.string.commit_success);
        // Leaves the screen through the activity's back handling after the success toast.
        getActivity().onBackPressed();
    }

    private void onSubmitError(Throwable throwable) throws Exception {
        // The form keeps its values so the user can submit again.
        hideLoading();
        ToastUtil.show(getActivity(), throwable.getMessage());
    }

    private void onIdCardError(Throwable throwable) throws Exception {
        // Any failure of the card request gives the same "verify ID first" message, whatever the
        // cause.
        hideLoading();
        ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_idCard_verify_first);
    }

    /**
     * Returns the second " > " segment when there are at least two: "P > C > D" gives "C". Text
     * without a separator, or one that starts with it (index 0), is returned as is. "P > " splits
     * to the single part "P", which is returned.
     */
    private String extractCity(String address) {
        int index = address.indexOf(" > ");
        if (index > 0) {
            String[] split = address.split(" > ");

            if (split.length >= 2) {
                address = split[1];
            } else if (split.length <= 2) {
                address = split[0];
            }
        }

        return address;
    }

    /**
     * Checks the fields in a fixed order and toasts only the first missing one. Choice fields and
     * city labels are checked by tag, which is set only by a selection, a load, the picker or
     * geocoding. The phone check needs both parts non-empty and checks no format.
     */
    private boolean validateForm() {
        if (etOtherLoanNum.getText().length() == 0) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLostOtherLoanNum);
            return false;
        } else if (etOtherLoanMoney.getText().length() == 0) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLostOtherLoanMoney);
            return false;
        } else if (etAllLoanMoney.getText().length() == 0) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLostAllLoanMoney);
            return false;
        } else if (tvIncomeSource.getTag() == null) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLostIncomeSource);
            return false;
        } else if ("OTHER".equals(incomeSourceOptions[(int) tvIncomeSource.getTag()]) && TextUtils.isEmpty(etIncomeSource.getText())) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLostIncomeSource);
            return false;
        } else if (tvMaritalStatus.getTag() == null) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLostMaritalStatus);
            return false;
        } else if (tvHukouType.getTag() == null) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLostHuKouType);
            return false;
        } else if (tvLivingCity.getTag() == null) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLostLivingCity);
            return false;
        } else if (myETLivingAddress.getText().length() == 0) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLostLivingAddress);
            return false;
        } else if (tvOccupation.getTag() == null) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLostOccupation);
            return false;
        } else if (tvWorkType.getTag() == null) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLostWorkType);
            return false;
        } else if (etAnnualIncome.getText().length() == 0) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLostAnnualIncome);
            return false;
        } else if (myETCompanyName.getText().length() == 0) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLostCompanyName);
            return false;
        } else if (tvCompanyCity.getTag() == null) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLostCompanyCity);
            return false;
        } else if (myETPhonePrefix.getText().length() == 0 || myETPhoneNum.getText().length() == 0) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastIllegalPhoneNum);
            return false;
        }

        return true;
    }

    private void showMaritalStatusDialog() {
        // The keyboard is hidden first so it does not cover the dialog. The current tag preselects
        // an item, and -1 leaves all items unchecked.
        ContextUtils.hideSoftInput(getActivity(), getActivity().getCurrentFocus());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        int tag = -1;

        if (tvMaritalStatus.getTag() != null) {
            tag = (int) tvMaritalStatus.getTag();
        }

        // A tap applies the item at once and closes the dialog, since there are no buttons.
        dialogBuilder.setIcon(0).setTitle("").setCancelable(true)
                .setSingleChoiceItems(R.array.maritalStatus, tag,
                (dialog, which) -> {
                    onMaritalStatusSelected(R.array.maritalStatus, dialog, which);
                })
                .create()
                .show();
    }

    /**
     * @param optionsResId string array resource holding the option labels
     * @param dialog operated dialog
     * @param which clicked item index
     */
    final void onMaritalStatusSelected(int optionsResId, DialogInterface dialog, int which) {
        // The label is read from the same array the dialog lists, and the index is stored as the
        // tag for submit.
        tvMaritalStatus.setText(getResources().getStringArray(optionsResId)[which]);
        tvMaritalStatus.setTag(which);
        dialog.dismiss();
    }

    /**
     * Same pattern as showMaritalStatusDialog over R.array.workType; the tag later selects from
     * workTypeOptions.
     */
    private void showWorkTypeDialog() {
        ContextUtils.hideSoftInput(getActivity(), getActivity().getCurrentFocus());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        int tag = -1;

        if (tvWorkType.getTag() != null) {
            tag = (int) tvWorkType.getTag();
        }

        dialogBuilder.setIcon(0).setTitle("").setCancelable(true)
                .setSingleChoiceItems(R.array.workType, tag,
                (dialog, which) -> {
                    onWorkTypeSelected(R.array.workType, dialog, which);
                })
                .create()
                .show();
    }

    /**
     * @param optionsResId string array resource holding the option labels
     * @param dialog operated dialog
     * @param which clicked item index
     */
    final void onWorkTypeSelected(int optionsResId, DialogInterface dialog, int which) {
        tvWorkType.setText(getResources().getStringArray(optionsResId)[which]);
        tvWorkType.setTag(which);
        dialog.dismiss();
    }

    /**
     * Same pattern over R.array.hukouType; the tag later selects from hukouTypeOptions.
     */
    private void showHukouTypeDialog() {
        ContextUtils.hideSoftInput(getActivity(), getActivity().getCurrentFocus());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        int tag = -1;

        if (tvHukouType.getTag() != null) {
            tag = (int) tvHukouType.getTag();
        }

        dialogBuilder.setIcon(0).setTitle("").setCancelable(true)
                .setSingleChoiceItems(R.array.hukouType, tag,
                (dialog, which) -> {
                    onHukouTypeSelected(R.array.hukouType, dialog, which);
                })
                .create()
                .show();
    }

    /**
     * @param optionsResId string array resource holding the option labels
     * @param dialog operated dialog
     * @param which clicked item index
     */
    final void onHukouTypeSelected(int optionsResId, DialogInterface dialog, int which) {
        tvHukouType.setText(getResources().getStringArray(optionsResId)[which]);
        tvHukouType.setTag(which);
        dialog.dismiss();
    }

    /**
     * Same pattern over R.array.occupation; the tag later selects from occupationOptions.
     */
    private void showOccupationDialog() {
        ContextUtils.hideSoftInput(getActivity(), getActivity().getCurrentFocus());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        int tag = -1;

        if (tvOccupation.getTag() != null) {
            tag = (int) tvOccupation.getTag();
        }

        dialogBuilder.setIcon(0).setTitle("").setCancelable(true)
                .setSingleChoiceItems(R.array.occupation, tag,
                (dialog, which) -> {
                    onOccupationSelected(R.array.occupation, dialog, which);
                })
                .create()
                .show();
    }

    /**
     * @param optionsResId string array resource holding the option labels
     * @param dialog operated dialog
     * @param which clicked item index
     */
    final void onOccupationSelected(int optionsResId, DialogInterface dialog, int which) {
        tvOccupation.setText(getResources().getStringArray(optionsResId)[which]);
        tvOccupation.setTag(which);
        dialog.dismiss();
    }

    /**
     * Same pattern over R.array.incomeSource; the selection also toggles the free-text field.
     */
    private void showIncomeSourceDialog() {
        ContextUtils.hideSoftInput(getActivity(), getActivity().getCurrentFocus());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        int tag = -1;

        if (tvIncomeSource.getTag() != null) {
            tag = (int) tvIncomeSource.getTag();
        }

        dialogBuilder.setIcon(0).setTitle("").setCancelable(true)
                .setSingleChoiceItems(R.array.incomeSource, tag,
                (dialog, which) -> {
                    onIncomeSourceSelected(R.array.incomeSource, dialog, which);
                })
                .create()
                .show();
    }

    /**
     * @param optionsResId string array resource holding the option labels
     * @param dialog operated dialog
     * @param which clicked item index
     */
    final void onIncomeSourceSelected(int optionsResId, DialogInterface dialog, int which) {
        // The decision uses the server code, not the localized label. Leaving "OTHER" hides and
        // empties the free text, so validateForm no longer asks for it and submit does not send
        // it.
        if ("OTHER".equals(incomeSourceOptions[which])) {
            etIncomeSource.setVisibility(View.VISIBLE);
            etIncomeSource.setHint(R.string.basicInfoVerify_input);
        } else {
            etIncomeSource.setVisibility(View.GONE);
            etIncomeSource.setText("");
        }

        tvIncomeSource.setText(getResources().getStringArray(optionsResId)[which]);
        tvIncomeSource.setTag(which);
        dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded first so the helper can act on the result whatever this method does next.
        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LocationHelper.permissionRequestCode) {
            // Only the first result is checked; an empty result array, as from a cancelled
            // request, shows no dialog.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                getRealActivity().buildDialog(getString(R.string.basicInfoVerify_dialogLocationFail_title),
                        getString(R.string.basicInfoVerify_dialogLocationFail_content),
                        getString(R.string.basicInfoVerify_dialogLocationFail_setting),
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    // Open the system location settings
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                                    dialog.dismiss();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Labels change only for RESULT_OK with data. The "address_name" string becomes both label
        // and tag, which marks the field as chosen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == livingCityRequestCode && data != null) {
                String livingCity = data.getStringExtra("address_name");
                tvLivingCity.setText(livingCity);
                tvLivingCity.setTag(livingCity);
            } else if (requestCode == companyCityRequestCode && data != null) {
                String companyCity = data.getStringExtra("address_name");
                tvCompanyCity.setText(companyCity);
                tvCompanyCity.setTag(companyCity);
            }
        }

        // Forwarded for every request code and result, cancelled ones included.
        locationHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location updates when the screen leaves the foreground.
        locationHelper.stopLocating();
    }

    /**
     * Posts the coordinates as strings; both outcomes only hide the loading indicator and show
     * nothing.
     */
    private void saveLocation(double latitude, double longitude) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(latitude));
        params.put("lng", String.valueOf(longitude));

        BorrowerInfoService httpService = retrofit.create(BorrowerInfoService.class);
        addRequest("save-loactionInfo", httpService.saveLocationInfo(params), o -> {
            onSaveLocationSuccess(o);
        }, throwable -> {
            onSaveLocationError(throwable);
        });
    }

    private void onSaveLocationSuccess(ContentWrapper wrapper) throws Exception {
        hideLoading();
    }

    private void onSaveLocationError(Throwable throwable) throws Exception {
        hideLoading();
    }

    @Override
    public void onLocationReceived(double latitude, double longitude) {
        // Stopped after the first fix, so each icon tap yields one lookup. A latitude or longitude
        // of exactly zero counts as a failed fix.
        locationHelper.stopLocating();
        if (latitude == 0 || longitude == 0) {
            ToastUtil.showResource(getActivity(), R.string.basicInfoVerify_toastLocationFail);
            return;
        }

        showLoading();
        GeocodercityService httpService = retrofit.create(GeocodercityService.class);
        addRequest("borrower/geography/geocodercity", httpService.getGeocodercity(String.valueOf(latitude),
                String.valueOf(longitude)), o -> {
            onGeocodeResult(o);
        }, throwable -> {
            onGeocodeError(throwable);
        });

        // Runs alongside the geocode request, and each one shows its own loading indicator.
        saveLocation(latitude, longitude);
    }

    /**
     * Builds "province > city" with no district and puts it on the label whose icon started
     * locating. extractCity on that label later gives the city.
     */
    private void onGeocodeResult(ContentWrapper wrapper) throws Exception {
        hideLoading();
        GeocoderCityEntity entity = (GeocoderCityEntity) wrapper.getContent();
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(entity.province)) {
            builder.append(entity.province);
        }

        if (!TextUtils.isEmpty(entity.city)) {
            if (builder.length() > 0) {
                builder.append(" > ");
            }
            builder.append(entity.city);
        }

        String str = builder.toString();

        if (locationTargetView == ivLiveCityLocation) {
            tvLivingCity.setText(str);
            tvLivingCity.setTag(str);
        } else if (locationTargetView == ivCompanyCityLocation) {
            tvCompanyCity.setText(str);
            tvCompanyCity.setTag(str);
        }
    }

    private void onGeocodeError(Throwable throwable) throws Exception {
        // On failure the label is left unchanged.
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, including the return from the address picker or the location
        // settings.
        EventUtils.trackEvent(getActivity(), EventUtils.baseinfoClick);
    }
}
