/*
 * Intent extra keys and custom result codes shared by the detection helper and its step
 * activities. RESULT_BACK is 0, the same value as Activity.RESULT_CANCELED, so a step closed with
 * the system back action is handled as going back.
 */
package com.solmero.android.ocr.idcard;

/**
 * Constants
 *
 */
class IDCardConstants {
    static final String EXTRA_ID_CARD_FRONT = "extra_id_card_front";
    static final String EXTRA_ID_CARD_BACK = "extra_id_card_back";
    static final String EXTRA_ID_CARD_MESSENGER = "extra_id_card_messenger";
    static final String EXTRA_ID_CARD_MANUAL_INPUT = "extra_id_card_manual_input";
    static final int CAPTURE_TYPE_FRONT = 0;
    static final int CAPTURE_TYPE_BACK = 1;
    static final String EXTRA_CAPTURE_TYPE = "extra_capture_type";

    static final int RESULT_RETRY = -2; // retry current page
    static final int RESULT_MANUAL_INPUT = -998;
    static final int RESULT_RESTART = -999; // back to beginning
    static final int RESULT_BACK = 0;
}
