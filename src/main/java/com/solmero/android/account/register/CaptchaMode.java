/*
 * Stores SMS (1, the default) or voice (2) mode, switched by setters and read back by checks.
 */
package com.solmero.android.account.register;

class CaptchaMode {

    private int mode = 1;

    public CaptchaMode() {
    }

    public void useSmsMode() {
        mode = 1;
    }

    public void useVoiceMode() {
        mode = 2;
    }

    public boolean isSmsMode() {
        return mode == 1;
    }

    public boolean isVoiceMode() {
        return mode == 2;
    }
}
