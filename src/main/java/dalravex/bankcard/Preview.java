package dalravex.bankcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * Holds the camera's SurfaceView, sized to the preview's aspect ratio (previewWidth x
 * previewHeight, landscape) and centred in this view.
 */
public class Preview extends ViewGroup {
    private final int previewWidth;
    private final int previewHeight;
    private final SurfaceView surfaceView;

    public Preview(Context context, AttributeSet attrs, int previewWidth, int previewHeight) {
        super(context, attrs);
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int childWidth = width;
        int childHeight = previewWidth > 0 ? width * previewHeight / previewWidth : height;
        if (childHeight > height) {
            childHeight = height;
            childWidth = previewHeight > 0 ? height * previewWidth / previewHeight : width;
        }
        int left = (width - childWidth) / 2;
        int top = (height - childHeight) / 2;
        surfaceView.layout(left, top, left + childWidth, top + childHeight);
    }
}
