/*
 * The footer view used by XListView. It inflates drw_xlistview_footer and works on its content
 * view. The content view's bottom margin is the pull-up distance, and its height is set to 0 or
 * WRAP_CONTENT to hide or show the footer. setState switches between a hint text and a progress
 * image drawn by a PureCircleDrawable. The drawable is started in show and stopped in hide.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmero.drawable.PureCircleDrawable;

/**
 * XListVew's footer
 *
 */
public class XListViewFooter extends LinearLayout {
    private Context context;

    private View contentView;
    private ImageView progressBar;
    private TextView hintView;

    /**
     * Started in show and stopped in hide, so it runs only while the footer is visible.
     */
    private PureCircleDrawable progressDrawable;

    public XListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 用图片替代 progressBar
     * 替换图片的动画及效果
     *
     * @param state 0 normal, 1 ready, 2 loading
     */
    public void setState(int state) {
        // Everything is hidden first and then the part for the state is shown. Any state other
        // than 1 or 2, such as 0, shows the normal hint.
        hintView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.INVISIBLE);
        if (state == 1) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.drw_xListviewFooter_hintReady);
        } else if (state == 2) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.drw_xListviewFooter_hintNormal);
        }
    }

    public int getBottomMargin() {
        // Assumes the content view carries LinearLayout.LayoutParams, as the casts in every method
        // here do.
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    public void setBottomMargin(int height) {
        // Negative values are dropped, so the margin never goes below 0 and XListView's checks for
        // a margin above 0 remain meaningful.
        if (height < 0) {
            return;
        }

        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    /**
     * hide footer when disable pull load more
     * 隐藏 footer when disable pull load more
     */
    public void hide() {
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        // The content collapses while the footer row itself stays in the list, so XListView still
        // counts it.
        lp.height = 0;
        contentView.setLayoutParams(lp);
        progressDrawable.stop();
    }

    /**
     * show footer
     * 显示 footer
     */
    public void show() {
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
        progressDrawable.start();
    }

    private void init(Context context) {
        this.context = context;

        // Inflated with no root, so the root's XML layout params are not applied; they are set
        // explicitly after addView.
        LinearLayout moreView = (LinearLayout)LayoutInflater.from(this.context)
                .inflate(R.layout.drw_xlistview_footer, null);

        this.addView(moreView);
        moreView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = moreView
                .findViewById(R.id.xlistview_footer_content);


        Resources resources = context.getResources();
        progressDrawable = new PureCircleDrawable();
        // The ring's stroke width comes from refreshFooterProgressSize, in pixels.
        progressDrawable.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.refreshFooterProgressSize));
        progressDrawable.setColor(resources.getColor(R.color.xListViewFooterProgressBar));

        progressBar = (ImageView) moreView
                .findViewById(R.id.xlistview_footer_progressbar);
        progressBar.setImageDrawable(progressDrawable);


        hintView = (TextView)moreView
                .findViewById(R.id.xlistview_footer_hint_textview);
    }


}
