/*
 * A horizontal LinearLayout that acts like a radio group for TabItem children. The hierarchy
 * listener gives each added tab an id and attaches the shared CheckedStateTracker. When a tab
 * reports a check change, the tracker unchecks the previously recorded tab, stores the new id and
 * notifies the OnCheckedChangeListener. The updatingChecked flag makes the tracker ignore the
 * callbacks that the layout itself causes while it toggles tabs. A checkedTab id read from XML is
 * applied in onFinishInflate, once the children exist.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

public class TabLayout extends LinearLayout {
    /**
     * Id of the recorded checked tab; -1 means none, and every check below compares against -1.
     */
    private int checkedId = -1;

    private OnCheckedChangeListener checkedListener;
    private PassThroughHierarchyChangeListener passThroughListener;
    private TabItem.OnCheckedChangeListener checkedChangeListener;

    /**
     * Set while this layout calls setChecked on a tab, so the tracker returns early instead of
     * unchecking and notifying a second time.
     */
    private boolean updatingChecked = false;

    public TabLayout(Context context) {
        super(context);
        init();
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only the id is stored here, because the children are not inflated yet. It is applied in
        // onFinishInflate, and the style lookup falls back to radioButtonStyle.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable._TabLayout, R.attr.radioButtonStyle, 0);
        int value = array.getResourceId(R.styleable._TabLayout_checkedTab, -1);
        if (value != -1) {
            checkedId = value;
        }
        array.recycle();

        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        checkedChangeListener = new CheckedStateTracker();
        passThroughListener = new PassThroughHierarchyChangeListener();
        // Calls super directly, because the override below only stores a client listener inside
        // the pass-through wrapper.
        super.setOnHierarchyChangeListener(passThroughListener);
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Wrapping instead of replacing keeps the tab wiring active; the client listener is called
        // after it for every add and remove.
        passThroughListener.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // findViewById can now reach the tab. The flag keeps the tracker quiet during setChecked,
        // so setCheckedId notifies exactly once.
        if (checkedId != -1) {
            updatingChecked = true;
            setItemChecked(checkedId, true);
            updatingChecked = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A tab that is added already checked takes over: the old tab is unchecked silently and
        // the new id is recorded before super.addView fires the hierarchy listener.
        if (child instanceof TabItem) {
            final TabItem button = (TabItem) child;
            if (button.isChecked()) {
                updatingChecked = true;
                if (checkedId != -1) {
                    setItemChecked(checkedId, false);
                }
                updatingChecked = false;
                setCheckedId(button.getId());
            }
        }

        super.addView(child, index, params);
    }

    /**
     * The only writer of checkedId. It notifies even when the id is unchanged.
     */
    private void setCheckedId(int id) {
        checkedId = id;
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(this, checkedId);
        }
    }

    /**
     * Ids that are missing from the subtree, or that belong to a non-TabItem view, are ignored
     * silently.
     */
    private void setItemChecked(int id, boolean checked) {
        final View tab = findViewById(id);
        if (tab != null && tab instanceof TabItem) {
            ((TabItem) tab).setChecked(checked);
        }
    }

    public int getCheckedRadioLayoutId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener listener;

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent == TabLayout.this && child instanceof TabItem) {
                int id = child.getId();
                // Without an id a tab could not be recorded in checkedId. Before API 17 no id is
                // generated and the tab keeps NO_ID.
                if (id == View.NO_ID && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    id = View.generateViewId();
                    child.setId(id);
                }

                ((TabItem) child)
                        .setOnCheckedChangeWidgetListener(checkedChangeListener);
            }

            if (listener != null) {
                listener.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == TabLayout.this && child instanceof TabItem) {
                ((TabItem) child).setOnCheckedChangeWidgetListener(null);
            }

            if (listener != null) {
                listener.onChildViewRemoved(parent, child);
            }
        }
    }

    class CheckedStateTracker implements TabItem.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(TabItem widget, boolean isChecked) {
            // The layout is toggling a tab itself, so it is not treated as a new selection.
            if (updatingChecked) {
                return;
            }

            updatingChecked = true;
            if (checkedId != -1) {
                setItemChecked(checkedId, false);
            }
            updatingChecked = false;

            // The reporting tab's id is recorded whatever isChecked says.
            int id = widget.getId();
            setCheckedId(id);
        }
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        @Override
        protected void setBaseAttributes(TypedArray array,
                                         int widthAttr, int heightAttr) {

            // A missing layout_width or layout_height falls back to WRAP_CONTENT instead of being
            // required.
            if (array.hasValue(widthAttr)) {
                width = array.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (array.hasValue(heightAttr)) {
                height = array.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new TabLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass; any other type fails the check.
        return p instanceof TabLayout.LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new TabLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services see this layout reported under the TabLayout class name.
        event.setClassName(TabLayout.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TabLayout.class.getName());
    }

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(TabLayout group, int checkedId);
    }
}
