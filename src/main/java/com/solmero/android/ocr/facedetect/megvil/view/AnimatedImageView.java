/*
 * Cycles a circular image through a set of drawable resources, one per second. setDrawables resets
 * the position and cancels any pending tick, and the main-thread handler reschedules itself after
 * each change, so the loop runs until it is restarted or the view leaves the window.
 */
package com.solmero.android.ocr.facedetect.megvil.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

public class AnimatedImageView extends CircleImageView{

    private int [] drawables;

    private int currentIndex = 0;

    /**
     * Message 111 is the only tick; each one advances the index and wraps to zero, so three
     * drawables show indexes 1, 2, 0, 1 and so on. It runs on the main looper, so setImageResource
     * happens on the UI thread.
     */
    private Handler handler  = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==111){
                currentIndex++;
                if(currentIndex>=drawables.length){
                    currentIndex = 0;
                }
                setImageResource(drawables[currentIndex]);
                sendEmptyMessageDelayed(111,1000);
            }
        }
    };

    public AnimatedImageView(Context context) {
        this(context,null);
    }

    public AnimatedImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AnimatedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawables(@DrawableRes int ... drawables){
        if(drawables==null){
            throw new IllegalArgumentException("drawables cannot been null");
        }

        currentIndex = 0;
        this.drawables = drawables;
        handler.removeMessages(111);
        if(drawables.length>1){
            // The first tick comes after one second and shows index 1.
            handler.sendEmptyMessageDelayed(111,1000);
        }else if(drawables.length==1){
            setImageResource(this.drawables[0]);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop; reattaching the view does not resume it, only another setDrawables call
        // does.
        handler.removeMessages(111);
    }
}
