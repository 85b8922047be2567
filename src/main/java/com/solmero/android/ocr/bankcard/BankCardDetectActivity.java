/*
 * Exposes the inherited bank card OCR activity unchanged under this package's own class name.
 */
package com.solmero.android.ocr.bankcard;

import dalravex.bankcard.BankCardOcrActivity;

public class BankCardDetectActivity extends BankCardOcrActivity {
}
