/*
 * Draws a round button as three concentric circles centered in the view: a shadowed stroke disc,
 * then an outer and an inner gradient disc, with the icon string centered on top. setIcon stores
 * the string and invalidates. The text is drawn exactly as given, in fixed dark gray, using the
 * typeface and 40 design dp size set once in the constructor.
 */
package com.d3a.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;
import com.sytezo.MyApp;

public class DrawCustomCircleButton extends LinearLayout
{
	private Paint paint			= null;

	private int color_in_top   	= 0xffe0e0e0;
	private int color_in_bottom	= 0xffe8e8e8;
	private int color_out_top  	= 0xfff5f5f5;
	private int color_out_bottom= 0xffebebeb;
	private int color_stroke   	= 0xffc8c8c8;

	private LinearGradient linearGradient1		= null;			
	private LinearGradient linearGradient2		= null;			

	private float textheight					= 0;
	private String	iconStr						 = "";
	
	public DrawCustomCircleButton(Context context) 
	{
		this(context, null);
	}

	public DrawCustomCircleButton(Context context, AttributeSet attrs) 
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
		// Computed only once, because the typeface and text size never change after construction.
		// onDraw puts the baseline at centerY plus half of this value.
		textheight = -fm.bottom - fm.top;
		
		// cvtDesignDp yields whole pixels, so these sizes are integers stored as floats.
		dp54 = Relayout.cvtDesignDp(54);
		dp50 = Relayout.cvtDesignDp(50);
		dp44 = Relayout.cvtDesignDp(44);
		dp5 = Relayout.cvtDesignDp(5);
		dp2 = Relayout.cvtDesignDp(2);

		// Both gradient spans are measured from the top of a dp54-tall box. CLAMP holds the end
		// colors beyond those spans.
		linearGradient1 = new LinearGradient(dp54/2,dp2,    dp54/2,(dp54-dp2), color_out_top, color_out_bottom, Shader.TileMode.CLAMP);     
		linearGradient2 = new LinearGradient(dp54/2,dp5,dp54/2,(dp54-dp5),   color_in_top, color_in_bottom,   Shader.TileMode.CLAMP);     
	}

	public void setIcon(String _iconStr)
	{
		iconStr = _iconStr;
		invalidate();
	}
	
	private float dp54;
	private float dp50;
	private float dp44;
	private float dp5;
	private float dp2;

	@Override
	protected void onDraw(Canvas canvas) 
	{		
		float w = getWidth();
		float h = getHeight();
		
		float centerX = w/2;
		float centerY = h/2;
		
		// Radii of 27, 25 and 22 design dp leave a 2 dp stroke ring and a 3 dp outer gradient ring
		// around the inner disc.
		float r = dp54 / 2;

		paint.setColor(color_stroke);
		paint.setShader(null);
		paint.setShadowLayer(2, 0, 2, 0xffc8c8c8);
		canvas.drawCircle(centerX, centerY, r, paint);
		// Clears the shadow so that only the stroke disc casts one.
		paint.setShadowLayer(0, 0, 0, 0);
		paint.setShader(linearGradient1); 
		float r2 = dp50 / 2;
		canvas.drawCircle(centerX, centerY, r2, paint);					
		paint.setShader(linearGradient2); 
		float r3 = dp44 / 2;
		canvas.drawCircle(centerX, centerY, r3, paint);					
		
		paint.setColor(0xff4b4b4b);
		paint.setShader(null);
		
		float textwidth = paint.measureText(iconStr);
		canvas.drawText(iconStr, centerX - textwidth/2, centerY + textheight/2, paint);
	}
}
