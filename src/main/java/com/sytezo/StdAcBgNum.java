/*
 * Draws a static dial scale: 15 tick marks every 18° from -126° to 126° around the top of the view
 * center, and the labels 16 to 30 in steps of 2 on every other tick. Sizes are converted once in
 * the constructor with Relayout.cvtDesignDp, and onDraw() places them around the view's current
 * center.
 */
package com.sytezo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;

import java.util.Locale;

public class StdAcBgNum extends LinearLayout {
	
	/**
	 * Sizes in pixels: each tick runs from tickInnerRadius inward by tickHeight, and labels sit at
	 * labelRadius, outside the ticks.
	 */
	float ringWidth;
	float tickHeight;
	float tickInnerRadius;
	float labelRadius;
	
	private Paint paint = null;
	private float textheight = 0;
	private int color1;
	private int color2;
	
	public StdAcBgNum(Context context) {
		this(context, null);
	}

	public StdAcBgNum(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.
				MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.setBackgroundColor(0);
		this.setLayerType(LAYER_TYPE_SOFTWARE, paint);
		this.setLayoutParams(params);
		
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTypeface(MyApp.currentTypeface());
		paint.setTextSize(Relayout.cvtDesignDp(20));

		Paint.FontMetrics fm = paint.getFontMetrics();
		// Equals -top - bottom, the ascent above the baseline minus the descent below it; it is
		// used to push the lower labels down.
		textheight = fm.bottom - fm.top - 2 * fm.bottom;

		color1 = Color.parseColor("#4b4b4b");
		color2 = Color.parseColor("#e2e2e2");
		
		ringWidth = Relayout.cvtDesignDp(4);
		tickHeight = Relayout.cvtDesignDp(20);
		tickInnerRadius = Relayout.cvtDesignDp(256);
		labelRadius = Relayout.cvtDesignDp(266);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float cx = w / 2;
		float cy = h / 2;
		
		paint.setColor(Color.parseColor("#d9d9d9"));
		float left = cx - ringWidth / 2, right = cx + ringWidth / 2;
		// The tick rectangle sits straight above the center, its outer edge tickInnerRadius away
		// and its inner edge tickHeight closer.
		float top = cy - tickInnerRadius, bottom = cy - tickInnerRadius + tickHeight;
		canvas.drawRect(left, top, right, bottom, paint);
		// Seven 18° steps clockwise add ticks at 18°..126° and leave the canvas rotated by 126°.
		for (int i = 0; i < 7; i++) {
			canvas.rotate(18, cx, cy);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		
		// Goes back to 0° and then draws 7 ticks counterclockwise down to -126°. The rotation after
		// the loop restores the canvas to its original state.
		canvas.rotate(-126, cx, cy);
		for (int i = 0; i < 7; i++) {
			canvas.rotate(-18, cx, cy);
			canvas.drawRect(left, top, right, bottom, paint);
		}

		// Back to 0° so the labels are placed on an unrotated canvas.
		canvas.rotate(126, cx, cy);
		
		paint.setColor(color1);
		for (int i = 0; i < 8; i++) {
			//x = x0 + rsinø
			//y = y0 + rcosø
			double angle = (306 - 36 * i) * 3.1415927f / 180;
			float x = cx + labelRadius * (float)Math.sin(angle);
			float y = cy + labelRadius * (float)Math.cos(angle);

			String s = String.format(Locale.getDefault(), "%d", 16 + i * 2);
			float textLen = paint.measureText(s);
			
			// Anchors each label to its point: left-side labels (0–2) end there, top ones (3, 4)
			// are centered, right-side ones (5–7) start there, and the lowest pairs drop by a full
			// or half text height.
			switch (i) {
			case 0:
				x -= textLen;
				y += textheight;
				break;
			case 1:
				x -= textLen;
				y += textheight / 2;
				break;
			case 2:
				x -= textLen;
				break;
			case 3:
				x -= textLen / 2;
				break;
			case 4:
				x -= textLen / 2;
				break;
			case 5:
				break;
			case 6:
				y += textheight / 2;
				break;
			case 7:
				y += textheight;
				break;
			}
			canvas.drawText(s, x, y, paint);
		}
	}
	
}
