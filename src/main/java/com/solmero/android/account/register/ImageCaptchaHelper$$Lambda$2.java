package com.solmero.android.account.register;

import com.solmero.android.account.register.net.entity.ImageCaptchaEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.functions.Consumer;

/**
 * A Consumer that writes the result of a fetched ImageCaptchaEntity into the helper's captcha
 * input.
 */
final class ImageCaptchaHelper$$Lambda$2 implements Consumer {
    private final ImageCaptchaHelper helper;

    ImageCaptchaHelper$$Lambda$2(ImageCaptchaHelper imageCaptchaHelper) {
        this.helper = imageCaptchaHelper;
    }

    @Override
    public void accept(Object obj) throws Exception {
        // Expects a ContentWrapper holding an ImageCaptchaEntity, or the casts throw. captchaInput
        // must be non-null.
        this.helper.captchaInput.setText(((ImageCaptchaEntity) ((ContentWrapper) obj).getContent()).getResult());
    }
}
