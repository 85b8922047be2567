package com.solmero.android.keyboard2;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the EditTexts of a window whose layout sets {@code android:tag="type|detail"} the secure
 * popup keyboard instead of the system one: it opens when such a field gains focus and closes when
 * the focus leaves it.
 */
public class KeyboardHelper implements KeyboardViewHolder.OnKeyboardActionListener {
    private final Window window;
    private final PopupKeyboard popupKeyboard;
    private final List<EditText> fields = new ArrayList<>();
    private EditText currentEditText;

    public KeyboardHelper(Window window) {
        this.window = window;
        this.popupKeyboard = new PopupKeyboard(window);
        this.popupKeyboard.setActionListener(this);
        attach(window.getDecorView());
        window.getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(
                new ViewTreeObserver.OnGlobalFocusChangeListener() {
                    @Override
                    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                        onFocusChanged(newFocus);
                    }
                });
        // A field may already hold the focus the screen gave it while it was being built.
        window.getDecorView().post(new Runnable() {
            @Override
            public void run() {
                for (EditText field : fields) {
                    if (field.isFocused()) {
                        onFocusChanged(field);
                    }
                }
            }
        });
    }

    private void attach(View view) {
        if (isKeyboardField(view)) {
            ((EditText) view).setShowSoftInputOnFocus(false);
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }

    private static boolean isKeyboardField(View view) {
        return view instanceof EditText && view.getTag() instanceof String
                && !((String) view.getTag()).isEmpty();
    }

    final void onFocusChanged(View newFocus) {
        if (isKeyboardField(newFocus)) {
            currentEditText = (EditText) newFocus;
            hideSystemKeyboard(newFocus);
            popupKeyboard.setEnterText(currentEditText.getImeActionLabel());
            popupKeyboard.showKeyboard((String) currentEditText.getTag());
        } else {
            currentEditText = null;
            popupKeyboard.hide();
        }
    }

    public void hideKeyboard() {
        popupKeyboard.hide();
        hideSystemKeyboard(window.getDecorView());
    }

    private void hideSystemKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) window.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onTextAction(String keyDetail) {
        if (currentEditText != null && keyDetail != null) {
            Editable text = currentEditText.getText();
            int start = Math.max(currentEditText.getSelectionStart(), 0);
            int end = Math.max(currentEditText.getSelectionEnd(), 0);
            text.replace(Math.min(start, end), Math.max(start, end), keyDetail);
        }
    }

    @Override
    public void onKeyAction(int action) {
        if (action == 32768) {
            popupKeyboard.hide();
        } else if (action == 32769) {
            if (currentEditText != null) {
                Editable text = currentEditText.getText();
                int start = currentEditText.getSelectionStart();
                int end = currentEditText.getSelectionEnd();
                if (start != end) {
                    text.delete(Math.min(start, end), Math.max(start, end));
                } else if (start > 0) {
                    text.delete(start - 1, start);
                }
            }
        } else if (action == 32770) {
            EditText editText = currentEditText;
            popupKeyboard.hide();
            if (editText != null) {
                int imeAction = editText.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                editText.onEditorAction(imeAction == EditorInfo.IME_ACTION_UNSPECIFIED
                        ? EditorInfo.IME_ACTION_DONE : imeAction);
            }
        }
    }
}
