/*
 * Static helpers that show toasts from any thread: on the main thread the toast is shown at once,
 * and otherwise a Runnable is posted to a main-looper Handler created lazily. The show overloads
 * all end in showToastNow. It uses a ToastFactory when one is set and otherwise builds a TextView
 * styled from the DR_Toast style attributes. showText and showFormatted use the platform default
 * toast and drop empty text. Each toast is displayed through VdsAgent.showToast.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.annotation.StyleableRes;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.utils.StringUtils;
import com.growingio.android.sdk.agent.VdsAgent;

public class ToastUtil {
    /**
     * Created on the first post and bound to the main looper, so posted Runnables always run on
     * the UI thread.
     */
    private static Handler handler;

    /**
     * When non-null, showToastNow delegates the whole toast construction to it.
     */
    private static ToastFactory factory;

    public static void show(final Context context, final CharSequence text, final int duration) {
        // show directly on the main thread, otherwise post to it
        if (ContextUtils.isMainThread()) {
            showToastNow(context, text, duration);
        } else {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    showToastNow(context, text, duration);
                }
            });
        }
    }

    public static void show(final Context context, final CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, @StringRes int resourceId, int duration) {
        // Resolves the resource text at once on the calling thread; only the display is posted.
        show(context, context.getText(resourceId), duration);
    }

    public static void show(Context context, @StringRes int resourceId) {
        show(context, context.getText(resourceId));
    }

    public static void showResource(Context context, @StringRes int resourceId, Object... args) {
        // The cast selects the CharSequence overload, so the formatted text goes through the
        // styled path with LENGTH_SHORT.
        show(context, (CharSequence) context.getString(resourceId, args));
    }

    /**
     * The order of these entries fixes the indices read in showToastNow: 0 textSize, 1 textColor,
     * 2 gravity, 3 layout_gravity, 4 background, 5 padding, 6 topOffset.
     */
    @StyleableRes
    private static final int[] toastAttrs = {
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.gravity,
            android.R.attr.layout_gravity,
            android.R.attr.background,
            android.R.attr.padding,
            android.R.attr.topOffset,
    };

    static void showToastNow(Context context, CharSequence text, int duration) {
        if (factory != null) {
            Toast toast = factory.create(context, text, duration);
            VdsAgent.showToast(toast);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            // Any attribute that the style does not define falls back to the default given at each
            // read below.
            final TypedArray array = context.obtainStyledAttributes(R.style.DR_Toast, toastAttrs);

            TextView view = new TextView(context);
            view.setText(text);
            // getDimension returns pixels, so the unit is set to PX to avoid scaling the size
            // twice.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimension(0, context.getResources().getDimension(R.dimen.drTitle)));
            // The fallback -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
            view.setTextColor(array.getColor(1, -1));
            view.setGravity(array.getInt(2, Gravity.CENTER));
            // One padding value is applied to all four sides.
            int padding = array.getDimensionPixelSize(5, context.getResources().getDimensionPixelOffset(R.dimen.p));
            view.setPadding(padding, padding, padding, padding);
            view.setBackgroundResource(array.getResourceId(4, R.drawable.dr_toast_bg));

            Toast toast = new Toast(context);
            // The placement comes from layout_gravity. The topOffset value is passed as the x
            // offset, and the y offset is fixed at 0.
            toast.setGravity(array.getInt(3, Gravity.CENTER), array.getDimensionPixelSize(6, 0), 0);
            toast.setView(view);
            toast.setDuration(duration);
            VdsAgent.showToast(toast);

            // Recycled only after the last index has been read.
            array.recycle();
        }
    }

    public static void showFormatted(Context context, @StringRes int resourceId, Object... args) {
        showText(context, context.getString(resourceId, args));
    }

    public static void showText(final Context context, final String text) {
        // Empty text returns before any thread check, so nothing is posted for it.
        if (StringUtils.isEmpty(text)) {
            return;
        }

        if (ContextUtils.isMainThread()) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }
            });
        }
    }

    private static void postToMainThread(Runnable r) {
        // The main looper always exists, so the Handler can be created from any thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.post(r);
    }


    public interface ToastFactory {
        Toast create(Context context, CharSequence text, int duration);
    }
}
