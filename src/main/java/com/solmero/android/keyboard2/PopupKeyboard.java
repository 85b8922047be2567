/*
 * Shows a KeyboardViewHolder's view in a PopupWindow at the bottom of an activity window and makes
 * room for it. It does this either by padding the decor view's bottom or by applying saved window
 * position and size. showKeyboard picks or creates a cached holder from a "type|detail" tag, swaps
 * its view into the container and posts the show work; hide posts the hide work, and each cancels
 * the other's pending runnables. A global layout listener keeps softKeyboardShown current, so a
 * show waits while the system soft keyboard is up.
 */
package com.solmero.android.keyboard2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

import com.solmero.android.common.utils.Log;
import com.solmero.android.keyboard2.KeyboardViewHolder.OnKeyboardActionListener;
import com.growingio.android.sdk.agent.VdsAgent;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Custom Keyboard. when show or hide keyboard, the window size will be change.
 */
class PopupKeyboard {
    /**
     * a saved window layout param set.
     */
    class WindowParams {
        int x;
        int y;
        int width;
        int height;

        WindowParams(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Only copies values into the attributes object; callers follow with window.setLayout so
         * the window takes the changed attributes.
         */
        void applyTo(LayoutParams layoutParams) {
            layoutParams.x = x;
            layoutParams.y = y;
            layoutParams.width = width;
            layoutParams.height = height;
        }
    }

    Window window;
    PopupWindow popupWindow;
    boolean softKeyboardShown;
    /**
     * Decor view padding captured at init; the hidden layout restores all of it, and the shown
     * layout keeps its left, top and right sides.
     */
    private Rect windowPadding;
    private int screenWidth;
    private int keyboardHeight;
    private ViewGroup container;
    private Runnable showRequestRunnable;
    private Runnable hideRunnable;
    private Runnable showRunnable;
    /**
     * Requested visibility, set at once by showKeyboard and hide, before the posted runnables
     * actually show or dismiss the popup.
     */
    private boolean showing;
    private Handler handler;
    private OnKeyboardActionListener actionListener;
    private OnKeyboardVisibleChangedListener visibleListener;
    private WindowParams originalParams;
    private WindowParams keyboardParams;
    // cache keyboard handler
    private Map<String, KeyboardViewHolder> holders = new HashMap<>(2);
    private CharSequence enterText;

    /**
     * @param window activity window.
     */
    PopupKeyboard(Window window) {
        init(window);
    }

    /**
     * @return true if keyboard is showing, else, false.
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * set the enter button text, you should call this method before {@link #showKeyboard}
     *
     * @param enterText the enterText on the button.
     */
    public void setEnterText(CharSequence enterText) {
        this.enterText = enterText;
    }

    /**
     * hide the keyboard.
     */
    public void hide() {
        // When already hidden this does nothing. Pending show runnables are cancelled, so a show
        // requested just before cannot reopen the popup after this hide.
        if (showing) {
            showing = false;
            handler.removeCallbacks(showRequestRunnable);
            handler.removeCallbacks(showRunnable);
            handler.postDelayed(hideRunnable, 1);
        }
    }

    /**
     * show the keyboard for the given tag, in the form "type|detail".
     */
    public void showKeyboard(String keyboardType) {
        // Callers must pass a non-null tag, since getOrCreateHolder returns null for null. The
        // view is swapped in even when already showing, so switching type while visible changes
        // the keys in place.
        final KeyboardViewHolder viewHolder = getOrCreateHolder(keyboardType);
        viewHolder.setEnterText(enterText);

        container.removeAllViews();
        container.addView(viewHolder.getView());

        if (!showing) {
            showing = true;
            handler.removeCallbacks(hideRunnable);
            // If hide ran but hideRunnable had not fired yet, the popup is still on screen:
            // removing hideRunnable keeps it there, and no new show is posted.
            if(!popupWindow.isShowing()) {
                handler.postDelayed(showRequestRunnable, 1);
            }
        }
    }

    /**
     * @param actionListener specific action listener.
     * @see {@link KeyboardViewHolder.OnKeyboardActionListener}
     */
    public void setActionListener(KeyboardViewHolder.OnKeyboardActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @SuppressLint("InflateParams")
    private void init(Window window) {
        this.window = window;
        this.handler = new Handler();
        initRunnables();
        // The padding is read before any change so applyHiddenLayout can restore it.
        // registerLayoutListener must likewise run now to capture the unshrunk visible frame as
        // its baseline.
        final int left = this.window.getDecorView().getPaddingLeft();
        final int top = this.window.getDecorView().getPaddingTop();
        final int right = this.window.getDecorView().getPaddingRight();
        final int bottom = this.window.getDecorView().getPaddingBottom();
        this.windowPadding = new Rect(left, top, right, bottom);
        DisplayMetrics metrics = new DisplayMetrics();
        this.window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        registerLayoutListener();
        this.keyboardHeight = this.window.getContext().getResources().getDimensionPixelSize(R.dimen.drk_keyboardHeight);
        final LayoutParams attributes = this.window.getAttributes();
        this.originalParams = new WindowParams(attributes.x, attributes.y, attributes.width, attributes.height);
        this.keyboardParams = new WindowParams(attributes.x, attributes.y, attributes.width, attributes.height);
        // Example: a 1920 px visible frame and a 600 px keyboard give a shown height of 1320 px.
        if(isFullScreenLayout()) {
            keyboardParams.height = getVisibleFrameHeight() - keyboardHeight;
        }
        keyboardParams.y = -keyboardHeight / 2;
        final LayoutInflater inflater = (LayoutInflater) window.getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = (ViewGroup) inflater.inflate(R.layout.drk_container, null);

        popupWindow = new PopupWindow(container, this.screenWidth, this.keyboardHeight);
        popupWindow.setAnimationStyle(R.style.DR_KeyboardAnimation);

    }

    private void initRunnables() {
        showRequestRunnable = new Runnable() {
            @Override
            public void run() {
                showPopupWhenReady();
            }
        };

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                applyHiddenLayout();
                popupWindow.dismiss();
            }
        };

        showRunnable = new Runnable() {
            @Override
            public void run() {
                View decorView = window.getDecorView();
                int gravity = Gravity.BOTTOM;
                int x = 0;
                // y raises the popup above the navigation bar; it is non-zero only on API 21 with
                // a translucent navigation bar, and otherwise the popup sits at the very bottom.
                int y = getNavigationBarHeight();
                if (!(popupWindow instanceof PopupWindow)) {
                    popupWindow.showAtLocation(decorView, gravity, x, y);
                } else {
                    VdsAgent.showAtLocation(popupWindow, decorView, gravity, x, y);
                }
                applyShownLayout();
            }
        };
    }

    final int getNavigationBarHeight() {
        // Only API level 21 exactly is checked; a resource id of 0 means the platform dimension
        // was not found, which gives 0.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            LayoutParams attributes = window.getAttributes();
            if ((attributes.flags & LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
                Resources res = window.getContext().getResources();
                int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    return res.getDimensionPixelSize(resourceId);
                }
            }
        }
        return 0;
    }

    final void showPopupWhenReady() {
        // While the soft keyboard is up, the show is delayed by 200 ms without checking again;
        // hide removes this pending showRunnable.
        if (softKeyboardShown) {
            handler.postDelayed(showRunnable, 200);
            return;
        }

        showRunnable.run();
    }

    private void registerLayoutListener() {
        final Rect windowVisibleDisplayFrame = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect rect = new Rect();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                final int heightDiffer = windowVisibleDisplayFrame.bottom - rect.bottom;

                // With a baseline bottom of 1920 the threshold is 480, so a current bottom of 1100
                // (a difference of 820) counts as the soft keyboard being shown.
                softKeyboardShown = heightDiffer > windowVisibleDisplayFrame.bottom / 4;
            }
        });
    }

    final void applyShownLayout() {
        if(isFullScreenLayout()) {
            // The bottom padding becomes keyboardHeight, replacing the original bottom padding, so
            // content lays out above the popup.
            window.getDecorView().setPadding(windowPadding.left, windowPadding.top, windowPadding.right, keyboardHeight);
        } else {
            LayoutParams attributes = window.getAttributes();
            keyboardParams.applyTo(attributes);
            window.setLayout(attributes.width, attributes.height);
        }
        if (visibleListener != null) {
            visibleListener.onVisibilityChanged(true);
        }
    }

    final void applyHiddenLayout() {
        if (isFullScreenLayout()) {
            window.getDecorView().setPadding(windowPadding.left, windowPadding.top, windowPadding.right, windowPadding.bottom);
        } else {
            LayoutParams attributes = window.getAttributes();
            originalParams.applyTo(attributes);
            window.setLayout(attributes.width, attributes.height);
        }
        if (visibleListener != null) {
            visibleListener.onVisibilityChanged(false);
        }
    }

    private boolean isFullScreenLayout() {
        // True when the window matches its parent, or when its decor view is taller than the space
        // left above the keyboard. Example: a 1920 px frame, a 600 px keyboard and a 1400 px decor
        // view give 1400 > 1320, so true. The decor height is read live on every call.
        return originalParams.height == LayoutParams.MATCH_PARENT || window.getDecorView().getHeight() > getVisibleFrameHeight() - keyboardHeight;
    }

    private int getVisibleFrameHeight() {
        final Rect rect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    private KeyboardViewHolder getOrCreateHolder(String tag) {
        KeyboardViewHolder viewHolder = null;
        if(tag != null) {
            // The pipe is escaped because split takes a regex; "number|idCard" gives type "number"
            // and detail "idCard", while "number" alone gives a null detail.
            final String[] split = tag.split("\\|");
            String keyboardType = split[0];
            final String keyboardDetail = split.length > 1 ? split[1] : null;
            // Holders are cached by type only, so one holder serves every detail of that type and
            // is reconfigured below on each call.
            viewHolder = holders.get(keyboardType);
            if(viewHolder == null) {
                switch(keyboardType) {
                    case "number":
                        viewHolder = new NumberKeyboardViewHolder(window);
                        holders.put(keyboardType, viewHolder);
                        break;
                    default:
                        try {
                            // Any other type is taken as a class name. The class needs a public
                            // constructor taking a Window and must implement KeyboardViewHolder;
                            // any failure is logged and rethrown as a RuntimeException.
                            final Class<?> aClass = Class.forName(keyboardType);
                            final Constructor<?> constructor = aClass.getConstructor(Window.class);
                            viewHolder = (KeyboardViewHolder) constructor.newInstance(window);
                            holders.put(keyboardType, viewHolder);
                        } catch (Exception e) {
                            Log.errorWithThrowable("DRK", "自定义键盘出现错误.", e);
                            throw new RuntimeException("无法识别的tag，请参照说明文档", e);
                        }
                        break;
                }
            }

            // Both are reapplied on every call, so a listener set on this PopupKeyboard after the
            // holder was cached still reaches it on the next show.
            viewHolder.setActionListener(actionListener);
            viewHolder.setKeyboardType(keyboardDetail);
        }
        return viewHolder;
    }
}
