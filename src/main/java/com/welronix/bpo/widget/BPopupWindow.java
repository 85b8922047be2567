/*
 * Shows a popup anchored to the bottom of an activity's window, holding either a caller-supplied
 * view or a generated column of text choices. Builder creates the wrapped PopupWindow from the
 * Activity, fills its content and returns it from build(). show() dims the activity window before
 * displaying the popup. The PopupWindow dismiss callback brings the window back to full opacity
 * and then notifies the optional dismiss listener. Tapping a generated choice reports its index to
 * the choose listener and closes the popup, which runs that same dismiss path.
 */
package com.welronix.bpo.widget;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welronix.bpo.R;

public class BPopupWindow {
    private PopupWindow popupWindow;
    private Context context;
    private OnDismissListener dismissListener;
    private OnChooseItemListener chooseItemListener;

    public BPopupWindow(final Activity activity) {
        popupWindow = new PopupWindow(activity);
        // The Activity is kept as a Context, so the cast back to Activity in show() holds.
        this.context = activity;
        // Full width with wrap-content height makes the popup a sheet across the window, only as
        // tall as its content.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no background drawable, the content view must paint its own background; the
        // generated list uses white.
        popupWindow.setBackgroundDrawable(null);
        // Being focusable lets the popup take key input, such as the back key, while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnim);
        // The activity window is dimmed in show(). Only the dismiss listener below restores it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restoreWindowAlpha(activity);
            }
        });
    }

    /**
     * Resets the alpha that show() lowered before calling the caller's dismiss listener, so that
     * listener sees the window already undimmed.
     */
    private void restoreWindowAlpha(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1;
        activity.getWindow().setAttributes(params);
        if(this.dismissListener!=null) {
            this.dismissListener.onDismiss();
        }
    }
    /**
     * Alpha 0.7 dims the whole activity window before showing. With Gravity.BOTTOM and zero
     * offsets, the popup sits at the bottom of the window holding parentView; parentView picks the
     * window, not a position.
     */
    public void show(View parentView) {
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 0.7f;
        ((Activity) context).getWindow().setAttributes(params);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }
    /**
     * Closing the PopupWindow fires the dismiss callback set in the constructor, which restores
     * the alpha.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }


    /**
     * Replaces any earlier content, including a list built by setItems.
     */
    public void setContentView(View view) {
        this.popupWindow.setContentView(view);
    }

    /**
     * Reached through Builder.setItems. The listener is stored before the rows are built, and each
     * click reads the field at click time.
     */
    private void setItems(String[] items, OnChooseItemListener onChooseItemListener) {
        this.chooseItemListener = onChooseItemListener;
        View itemsView = createItemsView(items);
        setContentView(itemsView);
    }

    private View createItemsView(String[] items) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(context.getResources().getColor(R.color.bWhite));
        linearLayout.setDividerDrawable(context.getResources().getDrawable(R.drawable.shape_divider_linear_line));
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        for (int i = 0; i<items.length ; i++) {
            // Each row captures its own copy of the index, so for items {"A", "B"} a tap on the
            // second row reports 1. An empty array yields an empty white column.
            final int position = i;
            View itemView = createItemView(items[i]);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemChosen(position, view);
                }
            });
            linearLayout.addView(itemView);
        }
        return linearLayout;

    }

    /**
     * The listener runs while the popup is still showing; dismiss() afterwards restores the window
     * alpha and fires the dismiss listener.
     */
    private void onItemChosen(int position, View view) {
        if (this.chooseItemListener != null) {
            this.chooseItemListener.onChoose(position);
        }
        this.popupWindow.dismiss();


    }

    private View createItemView(String item) {
        // The bS2 dimension serves as both the text size in pixels and the top and bottom padding,
        // so row height scales with that one value.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.bS2);
        TextView textView = new TextView(context);
        textView.setText(item);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
        textView.setTextColor(context.getResources().getColor(R.color.bC4));
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * The popup is created when the Builder is constructed; the activity is dimmed only when
     * it is shown.
     */
    public static class Builder {
        /**
         * Created in the Builder constructor; build() returns this same instance on every call.
         */
        BPopupWindow popupWindow;

        public Builder(Activity activity) {
            popupWindow = new BPopupWindow(activity);
        }

        public BPopupWindow build(){
            return popupWindow;
        }

        public Builder setContentView(View contentView) {
            this.popupWindow.setContentView(contentView);
            return this;
        }

        public Builder setItems(String[] items, OnChooseItemListener onChooseItemListener) {
            this.popupWindow.setItems(items, onChooseItemListener);
            return this;
        }


    }
    /**
     * position is the zero-based index into the array given to setItems.
     */
    public interface OnChooseItemListener{
        void onChoose(int position);
    }
    public interface OnDismissListener {
        void onDismiss();
    }
}
