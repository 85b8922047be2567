package com.solmero.android.keyboard2;

import android.view.View;

/**
 * Controller the keyboard. you should give a implement if you need custom keyboard.
 */
public interface KeyboardViewHolder {

    /**
     * the callback when key pressed or text inputting.
     */
    interface OnKeyboardActionListener {
        /**
         * functional keys callback
         */
        void onKeyAction(@KeyboardAction int action);

        /**
         * text key callback
         */

        void onTextAction(String keyDetail);
    }

    /**
     * @param keyboardType the keyboard detail type, e.g. "decimal", "natural", "idCard" or "phone".
     */
    void setKeyboardType(String keyboardType);

    /**
     * special text on the enter key.
     *
     * @param text the text.
     */
    void setEnterText(CharSequence text);

    /**
     * you can call this method to do something when the keyboard actions performed.
     *
     * @param onKeyboardActionListener action listener.
     */
    void setActionListener(OnKeyboardActionListener onKeyboardActionListener);

    /**
     * @return keyboard view. it will add to keyboard container.
     */
    View getView();
}
