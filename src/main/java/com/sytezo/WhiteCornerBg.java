/*
 * Draws a white, anti-aliased rounded rectangle over the view's full size, on an otherwise
 * transparent layout. The corner radius is 10 design units, converted by Relayout.
 */
package com.sytezo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;

/**
 * White rounded rectangle filling its parent; the frame behind an icon that is being edited.
 */
public class WhiteCornerBg extends LinearLayout {

	private Paint paint;

	public WhiteCornerBg(Context context) {
		this(context, null);
	}

	public WhiteCornerBg(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Giving the layout a background, even a transparent one, makes it call onDraw; the color
		// adds nothing visible.
		setBackgroundColor(0x00000000);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is converted on every draw, so it follows Relayout's current scale.
		float r = Relayout.cvtDesignDp(10);
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, paint);
	}
}
