/*
 * Overlay view that outlines the detected face as a stroked rectangle. setFaceInfo takes the face
 * position from each SDK frame and schedules a redraw. onDraw scales that position, given as
 * fractions of the frame, to view pixels and mirrors it horizontally when frontal is set.
 */
package com.solmero.android.ocr.facedetect.megvil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.livenessdetection.DetectionFrame;

public class FaceMask
  extends View
{
  RectF faceRect = new RectF();
  private int errorColor = Color.RED;
  private boolean frontal = true;
  RectF maskRect = null;
  Paint paint = null;
  private int strokeColor = -16730881;
  
  public FaceMask(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.maskRect = new RectF();
    this.paint = new Paint();
    this.paint.setColor(this.strokeColor);
    this.paint.setStrokeWidth(5.0F);
    this.paint.setStyle(Paint.Style.STROKE);
  }
  
  public void setFaceInfo(DetectionFrame frame)
  {
    if (frame != null) {
      this.faceRect = frame.getFacePos();
    } else {
      this.faceRect = null;
    }
    // postInvalidate lets frames arrive from a non-UI thread; setFrontal does not redraw, so a
    // change shows at the next frame.
    postInvalidate();
  }
  
  public void setFrontal(boolean frontal)
  {
    this.frontal = frontal;
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (this.faceRect != null) {
      // front camera preview is mirrored horizontally
      if (this.frontal) {
        // Mirroring swaps and flips the horizontal edges: width 1000 with left 0.2 and right 0.5
        // gives a box from 500 to 800.
        this.maskRect.set(getWidth() * (1.0F - this.faceRect.right), getHeight() * this.faceRect.top, getWidth() * (1.0F - this.faceRect.left), getHeight() * this.faceRect.bottom);
      } else {
        this.maskRect.set(getWidth() * this.faceRect.left, getHeight() * this.faceRect.top, getWidth() * this.faceRect.right, getHeight() * this.faceRect.bottom);
      }
      canvas.drawRect(this.maskRect, this.paint);
    }
  }
}
