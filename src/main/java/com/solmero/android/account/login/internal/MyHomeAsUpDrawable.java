/*
 * Draws an opaque close mark. It fills the canvas clip with the account background color, then
 * strokes two diagonals forming an X centered in the bounds. Icon size and stroke width are
 * computed once in the constructor from the display's scaledDensity, so they follow the font scale
 * in effect at construction.
 */
package com.solmero.android.account.login.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solmero.android.account.R;

public class MyHomeAsUpDrawable extends Drawable {

	private Paint paint;
	private int backgroundColor;
	private float iconWidth;
	private float iconHeight;

	public MyHomeAsUpDrawable(Context context) {
		super();
		backgroundColor = context.getResources().getColor(R.color.drAccountBg);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(context.getResources().getColor(R.color.drPrimary));
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(dm);
		// Example: at scaledDensity 3 the stroke is 4.5 px and the icon 48 px square, so draw
		// spans centerX-24 to centerX+24.
		paint.setStrokeWidth(1.5f * dm.scaledDensity);
		iconWidth = 16 * dm.scaledDensity;
		iconHeight = 16 * dm.scaledDensity;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float centerX = bounds.centerX();
		float centerY = bounds.centerY();

		float startX = centerX - iconWidth / 2;
		float startY = centerY - iconHeight / 2;

		float endX = centerX + iconWidth / 2;
		float endY = centerY + iconHeight / 2;

		// drawColor paints the whole clip, not just the bounds, before the two lines are stroked
		// on top.
		canvas.drawColor(backgroundColor);
		canvas.drawLine(startX, startY, endX, endY, paint);
		canvas.drawLine(startX, endY, endX, startY, paint);
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		// OPAQUE matches the full-color fill in draw. setAlpha and setColorFilter ignore their
		// arguments, so neither changes the output.
		return PixelFormat.OPAQUE;
	}
}
