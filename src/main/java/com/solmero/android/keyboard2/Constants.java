/*
 * Empty interface holding an empty nested InputType interface; it declares no values.
 */
package com.solmero.android.keyboard2;

public interface Constants {
    interface InputType {
    }
}
