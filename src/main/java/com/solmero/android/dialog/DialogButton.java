/*
 * Annotation kept only in source, with no members declared.
 */
package com.solmero.android.dialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DialogButton {

}
