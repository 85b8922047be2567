/*
 * Runs the phone-number registration screen. The user types a phone number, and the register
 * button becomes active once the number matches the expected format. The server is then asked
 * whether Geetest verification is enabled, which picks one of two captcha paths. On the Geetest
 * path, a successful Geetest challenge requests an SMS code. On the other path, the image captcha
 * the user typed requests the code. Either way, success opens CaptchaActivity for result code 111,
 * and a successful result there ends this screen with RESULT_OK. An optional banner pager, shown
 * only when a resource flag allows it, loads in parallel and auto-rotates while the screen is
 * resumed.
 */
package com.solmero.android.account.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.register.adapter.BannerAdapter;
import com.solmero.android.account.register.net.BannerRequest;
import com.solmero.android.account.register.net.entity.BannerListEntity;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;
import com.solmero.android.account.utils.BannerSwitchHelper;
import com.solmero.android.account.utils.FloatingPhoneNumberHelper;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.ColorUtils;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.dialog.CommonDialogBuilder;
import com.solmero.android.dialog.ICommonDialog;
import com.solmero.android.keyboard2.KeyboardHelper;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ApiError;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.NetImageView;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.text.CustomLinkMovementMethod;
import com.solmero.android.widgets.viewpagerindicator.CirclePageIndicator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.regex.Pattern;

/**
 * Registration entry screen; it also acts as the click listener for the register button, which is
 * dispatched in onClick.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener
{
    @Res
    MyEditText etAccount;

    @Res
    private Button btnRegister;

    /**
     * Holds this activity so anonymous callbacks can pass it as a Context without writing
     * RegisterActivity.this.
     */
    private Activity activity;
    private String appName;
    /**
     * The agreement title and URL come from string resources in onCreate. Both the service text
     * and its click handler use them to open the agreement page.
     */
    String agreement;
    String agreementUrl;

    private KeyboardHelper keyboardHelper;

    private SmsCaptchaHelper smsCaptchaHelper;
    GeetestHelper geetestHelper;
    ImageCaptchaHelper imageCaptchaHelper;

    @Res
    private NetImageView ivImageCaptcha;
    @Res
    private MyEditText etCaptcha;

    @Res
    private TextView tvRegisterHeader;
    @Res
    private TextView tvRegisterSummary;
    @Res
    private TextView tvRegisterService;

    /**
     * Tracks only the captcha-mode request, so a new loadCaptchaMode call can dispose of the
     * previous one before subscribing again.
     */
    private Disposable registerDisposable;
    /**
     * Null until the Geetest-enabled query succeeds. onClick treats null as "mode unknown" and
     * retries the query before any captcha request.
     */
    CaptchaMode captchaMode;

    private FloatingPhoneNumberHelper phoneNumberHelper;

    // banner
    @Res
    private FrameLayout vpContainer;
    @Res
    private ViewPager vpBanner;
    @Res
    private CirclePageIndicator vpIndicator;
    /**
     * The banner fields are created only when the banner resource flag is true, and stay null
     * otherwise. onResume and onPause check bannerSwitchHelper for null for this reason.
     */
    private BannerRequest bannerRequest;
    BannerAdapter bannerAdapter;
    BannerSwitchHelper bannerSwitchHelper;

    @Res
    private TextView tvAlreadyHaveAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drregister_activity_register);
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.flRoot));

        keyboardHelper = new KeyboardHelper(getWindow());

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }

        activity = this;
        appName = getString(R.string.drregister_appName);
        agreement = getString(R.string.drregister_agreement);
        agreementUrl = getString(R.string.drregister_agreementUrl);

        smsCaptchaHelper = new SmsCaptchaHelper(this);

        // The image captcha input stays hidden until showImageCaptcha runs on the non-Geetest
        // path.
        etCaptcha.setVisibility(View.GONE);
        // Passing false only resolves the mode here; the Geetest dialog opens only after a
        // register tap.
        loadCaptchaMode(false);

        // Starts disabled; the watcher below enables it only for an 11-digit number whose first
        // digit is 1. For example, "13800000000" enables it, while "1380000000" (10 digits) or
        // "23800000000" does not.
        btnRegister.setEnabled(false);
        btnRegister.setOnClickListener(this);
        etAccount.addTextWatcher(new SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                btnRegister.setEnabled(
                    !TextUtils.isEmpty(s.toString())
                    && Pattern.matches("^(1)\\d{10}$", s.toString()));
            }
        });

        etAccount.requestFocus();

        phoneNumberHelper = new FloatingPhoneNumberHelper(etAccount.getEditText());

        tvRegisterHeader.setText(getString(R.string.drregister_welcome, appName));
        tvRegisterSummary.setText(getString(R.string.drregister_welcome_summary, appName));

        // The format arguments are the agreement URL, its title and the primary colour as a hex
        // string. The resource is expected to be HTML, which underlineUrlSpans parses into
        // clickable spans.
        String service = getString(R.string.drregister_service_agreement, agreementUrl, agreement,
            ColorUtils.getColorHex(this, R.color.drPrimary, true));
        tvRegisterService.setText(underlineUrlSpans(service));
        // CustomLinkMovementMethod makes the URL spans respond to touches; the click listener
        // below also opens the agreement in the in-app web page.
        tvRegisterService.setMovementMethod(CustomLinkMovementMethod.getInstance());
        tvRegisterService.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                WebControllerActivity.launch(RegisterActivity.this, agreementUrl, agreement);
            }
        });

        //set for banner
        if (getResources().getBoolean(R.bool.drregister_config_enable_banner))
        {
            vpContainer.setVisibility(View.VISIBLE);
            bannerRequest = NetworkFactory.getRetrofit().create(BannerRequest.class);
            bannerAdapter = new BannerAdapter(getSupportFragmentManager(), null);
            vpBanner.setAdapter(bannerAdapter);
            vpIndicator.setViewPager(vpBanner);
            bannerSwitchHelper = new BannerSwitchHelper(vpBanner, bannerAdapter);
            loadBanners();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // On the SMS path, a fresh image captcha is fetched each time the screen returns to the
        // foreground. captchaMode is set only after showImageCaptcha has created
        // imageCaptchaHelper, so the helper exists here.
        if (captchaMode != null && captchaMode.isSmsMode())
        {
            imageCaptchaHelper.refresh();
        }

        if (bannerSwitchHelper != null)
        {
            bannerSwitchHelper.startAutoSwitch();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Pauses rotation so the pager does not switch pages while the screen is not visible.
        if (bannerSwitchHelper != null)
        {
            bannerSwitchHelper.stopAutoSwitch();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used by both SMS-captcha requests to open CaptchaActivity. A
        // successful result passes RESULT_OK on to this screen's own caller and closes it.
        if (resultCode == Activity.RESULT_OK && requestCode == 111)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.drregister_menu_login, menu);
        return true;
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays true for the two handled items; only unhandled items take the superclass result.
        boolean result = true;
        VdsAgent.onOptionsItemSelected(this, item);

        int id = item.getItemId();

        if (id == R.id.action_login)
        {
            // Opens the login screen through an action intent limited to this app's package, then
            // closes registration instead of stacking the two screens.
            startActivity(new Intent("com.solmero.android.account.ACTION_LOGIN").setPackage(getPackageName()));
            finish();
            VdsAgent.handleClickResult(new Boolean(true));
        }
        else if (id == android.R.id.home)
        {
            // user action cancel
            OttoBus.post("com.solmero.android.account.ACTION_USER_CANCEL_REGISTER", null);
            finish();
            VdsAgent.handleClickResult(new Boolean(true));
        }
        else
        {
            result = super.onOptionsItemSelected(item);
            VdsAgent.handleClickResult(new Boolean(result));
        }

        return result;
    }

    @Override
    public void onBackPressed()
    {
        // Back first dismisses the floating phone-number popup, if it is open. Only a back press
        // with no popup open posts the cancel event and leaves.
        if (phoneNumberHelper.isPopupShowing())
        {
            phoneNumberHelper.hidePopup();
        }
        else
        {
            // user action cancel
            OttoBus.post("com.solmero.android.account.ACTION_USER_CANCEL_REGISTER", null);
            super.onBackPressed();
        }
    }

    private void loadCaptchaMode(final boolean showGeetest)
    {
        // Disposes of any earlier mode query so that only the latest response sets captchaMode.
        Utils.disposeQuietly(registerDisposable);
        registerDisposable = Account.Register.getRequestHelper().isGeetestEnabled(this, false).subscribe(
            new Consumer<Boolean>()
            {
                @Override
                public void accept(Boolean response) throws Exception
                {
                    // Both outcomes hide the loading state that onClick shows before retrying. In
                    // the onCreate call this simply ensures no loading state stays visible.
                    hideLoading(true);
                    captchaMode = new CaptchaMode();
                    // true selects the Geetest path, which captchaMode records as voice mode.
                    // false selects the image-captcha path, recorded as SMS mode.
                    if (response)
                    {
                        captchaMode.useVoiceMode();
                        initGeetestHelper();
                        if (showGeetest)
                        {
                            // Set only when the mode was unknown at register-tap time, so one tap
                            // both resolves the mode and starts verification. On the image path
                            // the user still has to type the captcha and tap again.
                            geetestHelper.requestGeetest();
                        }
                    }
                    else
                    {
                        captchaMode.useSmsMode();
                        showImageCaptcha();
                    }
                }
            },
            new Consumer<Throwable>()
            {
                @Override
                public void accept(Throwable throwable) throws Exception
                {
                    hideLoading(true);
                    // On failure captchaMode stays null, so the next register tap runs this query
                    // again.
                    reportErrorLegacy(throwable);
                }
            });
        addDisposable(registerDisposable);
    }

    @Override
    @Instrumented
    public void onClick(View v)
    {
        VdsAgent.onClick(this, v);
        if (v == btnRegister)
        {
            String account = etAccount.getText().toString();

            // A second check at tap time: the account must be non-empty and digits only, in
            // addition to the format rule that enables the button.
            if (TextUtils.isEmpty(account) || !TextUtils.isDigitsOnly(account))
            {
                ToastUtil.show(this, R.string.drregister_toast_illegal_phone, Toast.LENGTH_SHORT);
                return;
            }

            keyboardHelper.hideKeyboard();

            // The branches follow captchaMode: null means the mode query has not succeeded yet,
            // voice mode starts Geetest, and SMS mode needs the typed image captcha first.
            if (captchaMode == null)
            {
                showLoading(false);
                loadCaptchaMode(true);
            }
            else if (captchaMode.isVoiceMode())
            {
                geetestHelper.requestGeetest();
            }
            else if (captchaMode.isSmsMode())
            {
                String imageCaptcha = etCaptcha.getText().toString();
                if (TextUtils.isEmpty(imageCaptcha))
                {
                    ToastUtil.show(activity, R.string.drregister_toast_illegal_captcha, Toast.LENGTH_SHORT);
                    return;
                }
                requestSmsCaptcha(imageCaptcha);
            }
        }
    }

    /**
     * Creates the Geetest helper whose callbacks drive the rest of that path. onSuccess passes the
     * three Geetest results straight to the SMS request, while onResult(false) and onError only
     * report the failure.
     */
    final void initGeetestHelper()
    {
        geetestHelper = new GeetestHelper(activity, new GeetestHelper.Callback()
        {
            @Override
            public void onResult(boolean success)
            {
                if (!success)
                {
                    // Wraps the generic network error text in a Throwable so it goes through the
                    // same legacy error reporting as other failures.
                    reportErrorLegacy(new Throwable(
                        getString(R.string.drNetwork_error_networkError)));
                }
            }

            @Override
            public void onSuccess(String challenge, String seccode, String validate)
            {
                requestSmsCaptchaWithGeetest(challenge, seccode, validate);
            }

            @Override
            public void onError()
            {
                ToastUtil.show(getApplication(), R.string.drregister_toast_geetest_failed, Toast.LENGTH_SHORT);
            }
        });
    }

    final void showImageCaptcha()
    {
        etCaptcha.setVisibility(View.VISIBLE);
        // Tapping the captcha image fetches a new one, for when the current image cannot be read.
        ivImageCaptcha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                imageCaptchaHelper.refresh();
            }
        });

        // The helper is created after the listener is attached. The listener only reads the field
        // when tapped, and by then the helper exists.
        imageCaptchaHelper = new ImageCaptchaHelper(activity, ivImageCaptcha);
        imageCaptchaHelper.refresh();
    }

    /**
     * Requests the SMS code keyed by the image captcha. On success it hands the account, the image
     * captcha and the response's debug value to CaptchaActivity, along with the referral name when
     * the launching intent carries one.
     */
    private void requestSmsCaptcha(final String imageCaptcha)
    {
        showLoading(false);

        // The account is read once, before the request, so the value sent to the server is the one
        // passed on to CaptchaActivity.
        final String account = etAccount.getText().toString();
        addDisposable(smsCaptchaHelper.requestSmsCaptchaByKey(account, imageCaptcha).subscribe(
            new Consumer<SmsCaptchaEntity>()
            {
                @Override
                public void accept(SmsCaptchaEntity response) throws Exception
                {
                    hideLoading(true);

                    Intent intent = new Intent(RegisterActivity.this, CaptchaActivity.class)
                        .putExtra("extra_account", account)
                        .putExtra("extra_use_geetest", false)
                        .putExtra("extra_debug_sms_captcha", response.getResponse())
                        .putExtra("extra_image_captcha", imageCaptcha);
                    //add referralName
                    String referralName = getIntent().getStringExtra("referralName");
                    if (!TextUtils.isEmpty(referralName))
                    {
                        intent.putExtra("referralName", referralName);
                    }
                    startActivityForResult(intent, 111);
                }
            }, new Consumer<Throwable>()
            {
                @Override
                public void accept(final Throwable throwable) throws Exception
                {
                    // The error is handled on the UI thread because handleError shows toasts or
                    // dialogs and changes the image captcha view.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideLoading(true);
                            handleError(throwable);
                        }
                    });
                }
            }));
    }

    /**
     * Geetest counterpart of requestSmsCaptcha. It sends the challenge, seccode and validate
     * values and forwards them to CaptchaActivity with extra_use_geetest set to true, so the next
     * screen knows which verification was used.
     */
    private void requestSmsCaptchaWithGeetest(final String challenge, final String seccode, final String validate)
    {
        showLoading(false);

        final String account = etAccount.getText().toString();
        addDisposable(smsCaptchaHelper.requestSmsCaptcha(account, challenge, seccode, validate)
            .subscribe(new Consumer<SmsCaptchaEntity>()
            {
                @Override
                public void accept(SmsCaptchaEntity response) throws Exception
                {
                    hideLoading(true);

                    Intent intent = new Intent(RegisterActivity.this, CaptchaActivity.class)
                        .putExtra("extra_use_geetest", true)
                        .putExtra("extra_account", account)
                        .putExtra("extra_debug_sms_captcha", response.getResponse())
                        .putExtra("extra_geetest_challenge", challenge)
                        .putExtra("extra_geetest_seccode", seccode)
                        .putExtra("extra_geetest_validate", validate);
                    //add referralName
                    String referralName = getIntent().getStringExtra("referralName");
                    if (!TextUtils.isEmpty(referralName))
                    {
                        intent.putExtra("referralName", referralName);
                    }
                    startActivityForResult(intent, 111);
                }
            }, new Consumer<Throwable>()
            {
                @Override
                public void accept(final Throwable throwable) throws Exception
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideLoading(true);
                            handleError(throwable);
                        }
                    });
                }
            }));
    }

    /**
     * Picks how to show an SMS-request failure. Only an ApiError with a content wrapper supplies a
     * server code; any other Throwable uses its message with an empty code.
     */
    private void handleError(Throwable throwable)
    {
        String alreadyRegisterCode = getString(R.string.drregister_config_error_code_already_register);

        String message;
        String code = "";

        if (throwable instanceof ApiError)
        {
            ApiError apiError = (ApiError) throwable;
            message = apiError.getMessage();
            code = apiError.getContentWrapper()!=null? apiError.getContentWrapper().getCode(): "";
        }
        else
        {
            message = throwable.getMessage();
        }

        // A code equal to the configured "already registered" code shows a dialog offering to log
        // in. Every other code, including an empty one, shows the message as a toast.
        if (!TextUtils.isEmpty(code) && code.equals(alreadyRegisterCode))
        {
            showPhoneRegisteredDialog(message);
        }
        else
        {
            ToastUtil.showText(activity, message);
        }

        // The image captcha is refreshed after any failure so that the next attempt uses a new
        // image; on the Geetest path the helper is null and this is skipped.
        if (imageCaptchaHelper != null)
        {
            imageCaptchaHelper.refresh();
        }
    }

    // Parses the HTML text and hides the underline of its links
    private Spannable underlineUrlSpans(String text)
    {
        // Html.fromHtml returns a Spanned, and this cast to Spannable is what lets setSpan add
        // spans to the parsed text.
        Spannable spannable = (Spannable) Html.fromHtml(text);
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class))
        {
            UnderlineSpan noUnderlineSpan = new UnderlineSpan()
            {
                @Override
                public void updateDrawState(TextPaint ds)
                {
                    ds.setUnderlineText(false);
                }
            };
            // An anonymous UnderlineSpan over each link's range overrides updateDrawState to turn
            // the underline off, while the URLSpan stays in place and still handles clicks.
            spannable.setSpan(noUnderlineSpan, spannable.getSpanStart(span), spannable.getSpanEnd(span), 0);
        }

        return spannable;
    }

    @Override
    public void finish()
    {
        super.finish();
        // The soft keyboard is hidden for the main window and for the captcha field, so it does
        // not stay up after this screen closes.
        keyboardHelper.hideKeyboard();
        Utils.hideSoftInput(etCaptcha);
    }

    /**
     * Builds a dialog with the server message as its title and a fixed "already registered" body.
     * The dialog is shown only while this activity is not finishing, but it is returned either
     * way.
     */
    public Dialog showPhoneRegisteredDialog(String message)
    {
        final ICommonDialog login = new CommonDialogBuilder(activity)
            .setMessageRes(R.string.drregister_dialog_phone_already_register_content)
            .setButtonRes(DialogInterface.BUTTON_POSITIVE, R.string.drregister_error_dialog_confirm)
            .setButtonRes(DialogInterface.BUTTON_NEGATIVE, R.string.drregister_error_dialog_cancel)
            .setClickListener(new DialogInterface.OnClickListener()
            {
                @Instrumented
                public void onClick(DialogInterface dialog, int which)
                {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE)
                    {
                        // On confirm, registration closes and login opens with the typed phone
                        // number as the target account, so the user does not retype it.
                        finish();
                        Intent loginIntent = new Intent("com.solmero.android.account.ACTION_LOGIN");
                        loginIntent.putExtra("extra_login_with_target_account", etAccount.getText().toString());
                        startActivity(loginIntent.setPackage(getPackageName()));
                    }
                }
            }).setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setTitle(message)
            .create();
        // Setting the owner lets the check below skip show() when the activity is already
        // finishing, since a dialog cannot be shown for a finishing activity.
        login.getDialog().setOwnerActivity(activity);
        if (login.getDialog().getOwnerActivity() != null && !login.getDialog().getOwnerActivity().isFinishing())
        {
            login.show();
        }
        return login.getDialog();
    }

    /**
     * Fetches banners of the configured type, fills the adapter and restarts auto-switching,
     * because onResume may have started switching while the adapter had no pages.
     */
    private void loadBanners()
    {
        String type = getString(R.string.drregister_config_banner_type);
        addDisposable(ServiceCreator.createWithDefaultLogin("banners",
                bannerRequest.banners(type)).subscribe(
            new Consumer<ContentWrapper<BannerListEntity>>()
            {
                @Override
                public void accept(ContentWrapper<BannerListEntity> listContentWrapper) throws Exception
                {
                    bannerAdapter.setBanners(listContentWrapper.getContent().getList());
                    bannerSwitchHelper.startAutoSwitch();
                }
            },
            new Consumer<Throwable>()
            {
                @Override
                public void accept(Throwable throwable) throws Exception
                {
                    // banner loading failures are ignored
                }
            }));
    }


}
