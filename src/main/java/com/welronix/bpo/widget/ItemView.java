/*
 * Compound row view that inflates a fixed layout with title, description, icon and arrow children
 * into itself. When XML attributes are given, it applies them through the same public setters.
 * Those setters update the children directly and can be called at any time after construction.
 */
package com.welronix.bpo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronix.bpo.R;

public class ItemView extends FrameLayout {
    private TextView titleView;
    private TextView descView;
    private ImageView iconView;
    private View arrowView;

    public ItemView(Context context) {
        super(context);
        init(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The child views are always inflated; the XML attributes are read only when attrs is non-null.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_item_view, this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        descView = (TextView) findViewById(R.id.tvDesc);
        arrowView = findViewById(R.id.ivArrow);
        iconView = (ImageView) findViewById(R.id.ivIcon);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
            String title = a.getString(R.styleable.ItemView_itemTitle);
            int iconId = a.getResourceId(R.styleable.ItemView_itemIcon, 0);
            String desc = a.getString(R.styleable.ItemView_itemDesc);
            // The arrow is shown by default when the attribute is absent.
            boolean arrowVisible = a.getBoolean(R.styleable.ItemView_itemArrowVisible, true);
            a.recycle();

            if (title != null) {
                setTitle(title);
            }
            // Called even when the attribute is missing: a missing icon reads as 0, which hides
            // the icon.
            setIcon(iconId);
            if (desc != null) {
                setDesc(desc);
            }
            setArrowVisible(arrowVisible);
        }

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDesc(String descStr) {
        descView.setText(descStr);
    }

    public void setArrowVisible(boolean visibility) {
        // GONE also gives up the arrow's space in the row.
        arrowView.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setIcon(int resId) {
        // A resource id of 0 means no icon, so the image view is collapsed instead of showing an
        // empty image.
        if (resId != 0) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(resId);
        } else {
            iconView.setVisibility(GONE);
        }
    }

}
