/*
 * An ImageView that loads an image from a URL string with Glide, with placeholder and error
 * images, optional caching and an optional cross-fade. All the setImageUrl overloads lead to the
 * four-argument version. The shorter ones use the default drawable or reuse the placeholder as the
 * error image. Registered listeners learn the outcome without changing what Glide shows.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solmero.android.common.utils.StringUtils;

public class NetImageView extends ImageView {
    /**
     * true if animate while load image.
     */
    protected boolean animate = true;
    /**
     * Cross-fade length in milliseconds, used only while animate is true.
     */
    protected int animationDuration = 1000; // milliseconds

    public NetImageView(Context context) {
        super(context);
        init();
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public void setAnimationDuration(long animationDuration) {
        // The long is narrowed to int, so only values within int range keep their meaning.
        this.animationDuration = (int) animationDuration;
    }

    public void setImageUrl(String url, @DrawableRes int placeholderId, boolean cache, @DrawableRes int errorResId) {
        //image url
        if (StringUtils.isEmpty(url)) {
            // A null or empty URL starts no request, so the image the view already holds stays.
            return;
        }

        //build an image request
        DrawableRequestBuilder<Uri> requestBuilder = Glide.with(getContext()).load(Uri.parse(url)).placeholder(placeholderId).error(errorResId).dontTransform()
                .skipMemoryCache(!cache);

        // With caching off, the memory cache is skipped and nothing is stored on disk, so each
        // call loads the image again.
        if (!cache) {
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        //animation
        if (animate) {
            // animate and animationDuration are read when the request is built, so changing them
            // affects only later loads.
            requestBuilder = requestBuilder.crossFade(animationDuration);

        } else {
            requestBuilder = requestBuilder.dontAnimate();
        }

        //add some events
        requestBuilder.listener(new RequestListener<Uri, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Uri uri, Target<GlideDrawable> target, boolean isFirstResource) {
                // The listener fields are read when Glide calls back, so a listener set after the
                // request starts but before it finishes is still notified.
                if (loadErrorListener != null) {
                    loadErrorListener.onLoadError();
                }
                // Returning false lets Glide go on with its default handling: the error drawable
                // here, the loaded image in onResourceReady.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Uri uri, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (loadSuccessListener != null) {
                    loadSuccessListener.onLoadSuccess();
                }
                return false;
            }
        }).into(this);
    }

    public void setImageUrl(String url, int placeholderResId) {
        // The placeholder doubles as the error image, and caching stays on.
        setImageUrl(url, placeholderResId, true, placeholderResId);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, R.drawable.drw_img_default);
    }

    public void setImageUrl(String url, boolean cache) {
        setImageUrl(url, R.drawable.drw_img_default, cache, R.drawable.drw_img_default);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    public void setImageResourceWithoutClean(int resId) {
        super.setImageResource(resId);

    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }


    public void setImageUrl(String url, boolean cache, int placeholderResId) {
        setImageUrl(url, placeholderResId, cache, placeholderResId);
    }

    private OnImageLoadErrorListener loadErrorListener;
    private OnImageLoadSuccessListener loadSuccessListener;

    public void setOnImageLoadErrorListener(OnImageLoadErrorListener listener) {
        loadErrorListener = listener;
    }

    public void setOnImageLoadSuccessListener(OnImageLoadSuccessListener listener) {
        loadSuccessListener = listener;
    }

    public interface OnImageLoadErrorListener {
        public void onLoadError();
    }

    public interface OnImageLoadSuccessListener {
        public void onLoadSuccess();
    }
}
