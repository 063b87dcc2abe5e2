/*
 * Draws a round switch thumb: a grey disc of diameter 54, a 50 disc with a light top-to-bottom
 * gradient, a 44 disc with a darker gradient, and an optional text icon centred on top. Sizes and
 * gradients are built once in the constructor, and setIcon swaps the text and redraws.
 */
package com.d3a.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;
import com.sytezo.MyApp;

public class DrawSwitchThumb extends LinearLayout {
	private Paint paint = null;
	private int color_in_top = 0xffe0e0e0;
	private int color_in_bottom = 0xffe8e8e8;
	private int color_out_top = 0xfff5f5f5;
	private int color_out_bottom = 0xffEBEBEB;
	private int color_stroke = 0xffC8C8C8;
	private float textheight = 0;
	private String iconStr = "";
	private LinearGradient linearGradient1 = null;
	private LinearGradient linearGradient2 = null;
	private float dp54, dp50, dp44, dp5,dp2;
	public DrawSwitchThumb(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
		this.setLayoutParams(lp);
		
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);// 锯齿
		paint.setTypeface(MyApp.dctypeface());
		paint.setTextSize(Relayout.cvtDesignDp(40));
		Paint.FontMetrics fm  = paint.getFontMetrics();
		// Equals -(fm.top + fm.bottom), used to centre the text vertically with its baseline at ch
		// + textheight/2. For example, top -40 and bottom 10 give 30, putting the baseline 15
		// below the centre.
		textheight = -(fm.bottom + fm.top);
		
		dp54 = Relayout.cvtDesignDp(54);
		dp50 = Relayout.cvtDesignDp(50);
		dp44 = Relayout.cvtDesignDp(44);
		dp5 = Relayout.cvtDesignDp(5);
		dp2 = Relayout.cvtDesignDp(2);
		
		// Gradient end points are in view coordinates on a vertical line at x = dp54/2 from the
		// top-left corner. The shading therefore lines up with the discs when the view centre is
		// at (dp54/2, dp54/2), and CLAMP extends the end colours beyond that span.
		linearGradient1 = new LinearGradient(dp54/2,dp2, dp54/2,dp54-dp2, color_out_top, color_out_bottom,Shader.TileMode.CLAMP);
		linearGradient2 = new LinearGradient(dp54/2,dp5,dp54/2,dp54 - dp5, color_in_top, color_in_bottom,Shader.TileMode.CLAMP);
	}
	public void setIcon(String s)
	{
		iconStr = s;
		invalidate();
	}
	public DrawSwitchThumb(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float cw = w/2;
		float ch = h/2;

		float r = dp54/2;
		
		paint.setColor(color_stroke);
		paint.setShader(null);
		canvas.drawCircle(cw, ch, r, paint);
		
		paint.setShader(linearGradient1);
		canvas.drawCircle(cw, ch, dp50/2, paint);
		
		paint.setShader(linearGradient2);
		canvas.drawCircle(cw, ch, dp44/2, paint);
		
		paint.setColor(0xff4b4b4b);
		paint.setShader(null);
		float textwidth = paint.measureText(iconStr);
		canvas.drawText(iconStr, cw - textwidth/2, ch + textheight/2, paint);
	}
}
