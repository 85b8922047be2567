/*
 * Shows an image captcha in a NetImageView and reloads it on request. refresh builds the captcha
 * URL from the drregister_captcha string resource with UrlBuilder and hands it to the image view.
 * The constructor makes a tap on the image call refresh too. The same URL is used on every load,
 * and refresh does nothing once the activity is null or finishing.
 */
package com.solmero.android.account.register;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.solmero.android.account.R;
import com.solmero.android.account.register.net.CaptchaRequest;
import com.solmero.android.account.register.net.entity.ImageCaptchaEntity;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.widgets.NetImageView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.functions.Consumer;

/**
 * 图片验证码
 *
 */
class ImageCaptchaHelper {
    private Activity activity;
    private NetImageView imageView;
    /**
     * A Retrofit CaptchaRequest created from NetworkFactory's instance in the constructor.
     */
    private CaptchaRequest request;
    /**
     * Package-visible so CaptchaResultConsumer can fill it. It is null when the
     * two-argument constructor is used.
     */
    EditText captchaInput;

    public ImageCaptchaHelper(Activity activity, NetImageView imageView) {
        this(activity, imageView, null);
    }

    public ImageCaptchaHelper(Activity activity, NetImageView imageView, EditText captchaInput) {
        this.activity = activity;
        this.imageView = imageView;
        // Animation is turned off before the first image is set.
        this.imageView.setAnimate(false);
        this.captchaInput = captchaInput;
        request = NetworkFactory.getRetrofit().create(CaptchaRequest.class);
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                refresh();
            }
        });
    }

    public void refresh() {
        // Skips loading once the activity is gone or finishing, so late refresh calls from
        // callbacks do no harm.
        if (activity != null && !activity.isFinishing()) {
            String url;
            url = UrlBuilder.buildUrl(activity.getString(R.string.drregister_captcha));
            // The URL is rebuilt from the same resource on each call, so the view loads that same
            // address again.
            imageView.setImageUrl(url, false, 0);
        }
    }

    private static final class CaptchaResultConsumer implements Consumer {
        private final ImageCaptchaHelper helper;

        CaptchaResultConsumer(ImageCaptchaHelper imageCaptchaHelper) {
            this.helper = imageCaptchaHelper;
        }

        @Override
        public void accept(Object obj) throws Exception {
            this.helper.captchaInput.setText(((ImageCaptchaEntity) ((ContentWrapper) obj).getContent()).getResult());
        }
    }
}
