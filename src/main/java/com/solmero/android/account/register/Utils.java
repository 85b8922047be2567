/*
 * Static helpers for the register screens: password rules, a drawable tinted with the theme's
 * primary color, showing and hiding the soft keyboard, and disposing a Disposable that is still
 * live.
 */
package com.solmero.android.account.register;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solmero.android.account.R;

import io.reactivex.disposables.Disposable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Utils {

  // 8 to 40 characters, no Chinese, with lower case, upper case and a digit.
  public static boolean isValidPassword(String password) {
    // Requires a digit and a letter in either order, such as "a1" or "1a", and is compiled again
    // on every call.
    Pattern pattern = Pattern.compile(
        "^.*([0-9].*[a-zA-Z]|[a-zA-Z].*[0-9]).*$");
    // Every check must pass. "Abcdefg1" has 8 characters with lower case, upper case and a digit,
    // so it is accepted. "Abcdefg" fails both the length and the digit rule, and "abcdefg1" fails
    // the upper case rule.
    return !TextUtils.isEmpty(password) && password.length() >= 8 && password.length() <= 40
        && !containsChinese(password) && containsLowercase(password) && containsUppercase(password)
        && pattern.matcher(password).matches();
  }

  public static boolean containsChinese(String str) {
    if (TextUtils.isEmpty(str)) {
      return false;
    }
    String chinesePattern = "[\\u4E00-\\u9FBF]+";
    Pattern sPattern = Pattern.compile(chinesePattern);
    Matcher matcher = sPattern.matcher(str.trim());
    // find succeeds on any single character in the range anywhere in the string, not only on a
    // whole-string match.
    return matcher.find();
  }

  public static boolean containsUppercase(String str) {
    if (TextUtils.isEmpty(str)) {
      return false;
    }
    return str.matches(".*[A-Z].*");
  }

  public static boolean containsLowercase(String str) {
    if (TextUtils.isEmpty(str)) {
      return false;
    }
    return str.matches(".*[a-z].*");
  }

  public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableId) {
    Drawable drawable = ContextCompat.getDrawable(context, drawableId);
    // Wrapping lets DrawableCompat apply the tint on every API level.
    drawable = DrawableCompat.wrap(drawable);
    TypedValue typedValue = new TypedValue();
    Resources.Theme currentTheme = context.getTheme();
    // Resolves colorPrimary from the current theme, following references, and its data is used as
    // the tint color.
    currentTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
    DrawableCompat.setTint(drawable, typedValue.data);
    return drawable;
  }

  /**
   * toggleSoftInput acts on the input method as a whole; v only supplies the Context.
   */
  public static void showSoftInput(View v) {
    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
        InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  public static void hideSoftInput(View v) {
    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(v.getWindowToken(), 0);
  }

  public static void disposeQuietly(Disposable disposable) {
    // Leaves null and already-disposed values alone, so repeated calls do nothing.
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
  }
}
