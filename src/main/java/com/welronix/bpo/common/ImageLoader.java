package com.welronix.bpo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solmero.android.network.NetworkFactory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.welronix.bpo.R;

/**
 * Class to deal with loading of images.
 */
public class ImageLoader {


    /**
     * Callback to get actual image.
     */
    public interface ImageLoaderCallBack {

        /**
         * Callback function for getting bitmaps from Glide.
         * @param bitmap bitmap to return
         */
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Function that uses Glide to load the bitmap from the web.
     * @param context required to call Glide
     * @param imageURL to load the bitmap from
     * @param callBack used to return bitmap
     */
    public static <Y extends  Target<Bitmap>> void loadBitmap(final Context context, String imageURL, final ImageLoaderCallBack callBack) {
        // Only onResourceReady is overridden, so callBack is called on success only. A failed load
        // calls nothing.
        final SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                callBack.onBitmapLoaded(bitmap);
            }
        };
        Glide.with(context).load(NetworkFactory.redirect(imageURL)).asBitmap().into(target);
    }

    /**
     * Function that uses Glide to load the bitmap from the web. This function has the
     * ability to only cache the bitmap locally if the "keepInCache" flag is set to true.
     *
     * @param context     required to call Glide
     * @param imageURL    to load the bitmap from
     * @param callBack    used to return bitmap
     * @param keepInCache boolean to keep bitmap cache or not
     */
    public static <Y extends Target<Bitmap>> void loadBitmapOptionalCache(final Context context, String imageURL, final ImageLoaderCallBack callBack, boolean keepInCache) {
        if (keepInCache) {
            loadBitmap(context, imageURL, callBack);
        } else {
            // Skips both the memory and disk caches, so every call fetches the image again.
            final SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    callBack.onBitmapLoaded(bitmap);
                }
            };
            Glide.with(context).load(NetworkFactory.redirect(imageURL)).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(target);
        }
    }


    /**
     * Method of applying Glide image to an image view.
     *
     * @param url       to the image location
     * @param imageView that will display the image
     */
    public static void loadImage(String url, ImageView imageView) {
        // The same drawable is shown while loading and after a failure. The request is tied to the
        // lifecycle of the view's context.
        Glide.with(imageView.getContext()).load(NetworkFactory.redirect(url)).placeholder(R.drawable.drw_img_default).error(R.drawable.drw_img_default).into(imageView);
    }
}
