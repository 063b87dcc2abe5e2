/*
 * Paints the static dial face behind the slider ring: twenty grey ticks, the labels 100, 10 … 90
 * running clockwise from the top, and a light centre disc. The constructor fixes the paint's font
 * and text height once, and each onDraw reuses them.
 */
package com.d3a.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;
import com.sytezo.MyApp;

import java.util.Locale;

public class DrawSliderBg extends LinearLayout {
	private Paint paint = null;
	private float textheight = 0;
	private int color1;
	private int color2;
	public DrawSliderBg(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
		this.setLayoutParams(lp);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);// 锯齿
		paint.setTypeface(MyApp.currentTypeface());
		paint.setTextSize(Relayout.cvtDesignDp(20));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Equals -(fm.top + fm.bottom). For example, top -20 and bottom 5 give 15, the offset used
		// below to drop labels by a whole or half text height.
		textheight = (fm.bottom - fm.top - fm.bottom*2);
		
		color1 = Color.parseColor("#4b4b4b");
		color2 = Color.parseColor("#e2e2e2");
	}

	public DrawSliderBg(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float cw = w/2;
		float ch = h/2;

		// 外圈 10条
		{
			paint.setColor(Color.parseColor("#d9d9d9"));
			float f1 = Relayout.cvtDesignDp(4);
			float f2 = Relayout.cvtDesignDp(512);
			// Each 4 by 512 rectangle reaches 256 from the centre in both directions, so ten of
			// them 18° apart give twenty tick ends around the circle.
			float l = (w - f1)/2;
			float t = (h - f2)/2;
			float b = (h + f2)/2;
			float r = (w + f1)/2;
			
			canvas.drawRect(l, t, r, b , paint);
			canvas.rotate(18, cw, ch);
			canvas.drawRect(l, t, r, b , paint);
			canvas.rotate(18, cw, ch);
			canvas.drawRect(l, t, r, b , paint);
			canvas.rotate(18, cw, ch);
			canvas.drawRect(l, t, r, b , paint);
			canvas.rotate(18, cw, ch);
			canvas.drawRect(l, t, r, b , paint);
			canvas.rotate(18, cw, ch);
			canvas.drawRect(l, t, r, b , paint);
			canvas.rotate(18, cw, ch);
			canvas.drawRect(l, t, r, b , paint);
			canvas.rotate(18, cw, ch);
			canvas.drawRect(l, t, r, b , paint);
			canvas.rotate(18, cw, ch);
			canvas.drawRect(l, t, r, b , paint);
			canvas.rotate(18, cw, ch);
			canvas.drawRect(l, t, r, b , paint);
			// Nine 18° turns total 162°, so this turns the canvas back upright before the labels
			// are drawn.
			canvas.rotate(-162, cw, ch);
			
		}
		
		{
			paint.setColor(color1);
			float r = Relayout.cvtDesignDp(266);
			for(int i = 0;i<10;i++)
			{
				// Walks clockwise from the top in 36° steps: i = 0 gives (0, -1), straight up, and
				// i = 5 gives (0, 1), straight down.
				double a = (180.0f - 36.0f*i) *(float)Math.PI /180;
				float x = (float) Math.sin(a);
				float y = (float) Math.cos(a);
				x = x*r + cw;
				y = y*r + ch;
				int n = i;

				if(i==0) n = 100;
				else n = i*10;
				
				String s = String.format(Locale.getDefault(), "%d", n);
				float f = paint.measureText(s);
				// Moves each label off the ring. Top and bottom labels are centred on x, left-hand
				// ones (i ≥ 6) end at the point, and lower ones drop by half or a whole text
				// height.
				switch(i)
				{
				case 0:
					x -= f/2;
					break;
				case 1:
					break;
				case 2:
					y += textheight/2;
					break;
				case 3:
					y += textheight/2;
					break;
				case 4:
					y += textheight;
					break;
				case 5:
					x -= f/2;
					y += textheight;
					break;
				case 6:
					x -= f;
					y += textheight;
					break;
				case 7:
					x -= f;
					y += textheight/2;
					break;
				case 8:
					x -= f;
					y += textheight/2;
					break;
				case 9:
					x -= f;
					break;
				}
				//数字
				canvas.drawText(s, x, y, paint);
			}
		}
		
		// 中心灰色
		{
			// Drawn last, this radius-234 disc hides the ticks inside it, leaving only their outer
			// 22 visible below the labels at radius 266.
			paint.setColor(color2);
			canvas.drawCircle(cw, ch, Relayout.cvtDesignDp(234), paint);
		}
	}
}
