/*
 * Draws a centered pill-shaped button of 80 by 54 design dp as three layered rounded rectangles,
 * then centers an icon glyph or text label on top. Each setter stores a field and invalidates, and
 * onDraw reads these fields on every pass. All steps share one Paint, so onDraw resets its shader,
 * shadow, color, typeface and size before each step.
 */
package com.d3a.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;
import com.sytezo.MyApp;

public class DrawCustomButton extends LinearLayout
{
	private Paint paint			= null;

	private int color_in_top   		= 0xffe0e0e0;
	private int color_in_bottom   	= 0xffe8e8e8;
	private int color_out_top  		= 0xfff5f5f5;
	private int color_out_bottom 	= 0xffebebeb;
	private int color_stroke   		= 0xffc8c8c8;
	private int color_icon 			= 0xff4b4b4b;
	private int color_bg 			= 0xffffffff;

	private LinearGradient linearGradient1		= null;			
	private LinearGradient linearGradient2		= null;			

	private float textheight					= 0;
	private String	iconStr						 = "";
	
	public DrawCustomButton(Context context) 
	{
		this(context, null);
	}

	public DrawCustomButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutParams llayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setBackgroundColor(0x00000000);
		this.setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, paint);
		this.setLayoutParams(llayout);			
		
		paint  = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTypeface(MyApp.dctypeface());
		paint.setTextSize(Relayout.cvtDesignDp(40));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// In font metrics, top is negative and bottom is positive. For example, top -40 and bottom
		// 10 give 30, and the baseline then sits at centerY+15.
		textheight = -fm.bottom - fm.top;
		
		dp80 = Relayout.cvtDesignDpFloat(80);
		dp54 = Relayout.cvtDesignDpFloat(54);
		dp50 = Relayout.cvtDesignDpFloat(50);
		dp44 = Relayout.cvtDesignDpFloat(44);
		dp5 = Relayout.cvtDesignDpFloat(5);
		dp2 = Relayout.cvtDesignDpFloat(2);

		linearGradient1 = new LinearGradient(dp80/2,dp2,    dp80/2,(dp54-dp2), color_out_top, color_out_bottom, Shader.TileMode.CLAMP);     
		linearGradient2 = new LinearGradient(dp80/2,dp5,dp80/2,(dp54-dp5),   color_in_top, color_in_bottom,   Shader.TileMode.CLAMP);     
	}

	public void setIcon(String _iconStr)
	{
		iconStr = _iconStr;
		invalidate();
	}

	public void setBgColor(int _color)
	{
		color_bg =  _color;
		invalidate();
	}

	public void setColor(int _color)
	{
		color_icon =  _color;
		invalidate();
	}
	
	private float offsetX;
	private float offsetY;
	private float dp80;
	private float dp54;
	private float dp50;
	private float dp44;
	private float dp5;
	private float dp2;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) 
	{		
		// Rebuilt on every draw so that setBgColor takes effect. Opaque white (the default) keeps
		// the gray gradient, while any other color makes both stops that color, giving a solid
		// inner fill.
		linearGradient2 = new LinearGradient(dp80/2,dp5,dp80/2,(dp54-dp5),   color_bg == 0xffffffff?color_in_top:color_bg, color_bg == 0xffffffff?color_in_bottom:color_bg,   Shader.TileMode.CLAMP);     
		
		float w = getWidth();
		float h = getHeight();
		
		float centerX = w/2;
		float centerY = h/2;
		
		// Centers the pill. With w 200 and dp80 80, offsetX is 60 and endX is 140, so a view
		// narrower than dp80 gives negative offsets.
		offsetX = (w-dp80)/2;
		offsetY = (h-dp54)/2;
		
		float endX = w - offsetX;
		float endY = h - offsetY;
		
		// A radius of half the height gives semicircular ends. Each inset removes twice its size
		// from the height (54−4=50, 54−10=44), which is why dp50 and dp44 are used.
		float r = dp54 / 2;

		paint.setColor(color_stroke);
		paint.setShader(null);
		paint.setShadowLayer(2, 0, 2, 0xffc8c8c8);
		canvas.drawRoundRect(new RectF(offsetX + 0, offsetY + 0, endX, endY), r, r, paint);
		paint.setShadowLayer(0, 0, 0, 0);
		paint.setShader(linearGradient1); 
		float r2 = dp50 / 2;
		canvas.drawRoundRect(new RectF(offsetX + dp2, offsetY + dp2, endX - dp2, endY - dp2), r2, r2, paint);					
		paint.setShader(linearGradient2); 
		float r3 = dp44 / 2;
		canvas.drawRoundRect(new RectF(offsetX + dp5, offsetY + dp5, endX - dp5, endY - dp5), r3, r3, paint);					
		
		paint.setColor(color_icon);
		// The shader is cleared so the text is drawn in flat color_icon.
		paint.setShader(null);
		
		// icons prefixed with "_label_" are drawn as plain text instead of an icon glyph
		String outstr = null;
		if (iconStr.startsWith("_label_"))
		{
			outstr = iconStr.substring("_label_".length());
			paint.setTypeface(MyApp.currentTypeface());
			paint.setTextSize(Relayout.cvtDesignDp(20));
		}
		else
		{						
			paint.setTypeface(MyApp.dctypeface());
			outstr = MyApp.dcicon(iconStr);
			paint.setTextSize(Relayout.cvtDesignDp(40));
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		textheight = -fm.bottom - fm.top;

		float textwidth = paint.measureText(outstr);
		canvas.drawText(outstr, centerX - textwidth/2, centerY + textheight/2, paint);
	}
}
