/*
 * Draws the same three-disc round button face as the icon variant, but places a small
 * stroke-colored dot at the center instead of text. The sizes and gradients are built once in the
 * constructor. Since the class has no setters, its appearance is fixed after construction.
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

public class DrawCustomDotButton extends LinearLayout
{
	private Paint paint			= null;

	private int color_in_top   	= 0xffe0e0e0;
	private int color_in_bottom	= 0xffe8e8e8;
	private int color_out_top  	= 0xfff5f5f5;
	private int color_out_bottom= 0xffebebeb;
	private int color_stroke   	= 0xffc8c8c8;

	private LinearGradient linearGradient1		= null;			
	private LinearGradient linearGradient2		= null;			
	
	public DrawCustomDotButton(Context context) 
	{
		this(context, null);
	}

	public DrawCustomDotButton(Context context, AttributeSet attrs) 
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
		
		dp54 = Relayout.cvtDesignDp(54);
		dp50 = Relayout.cvtDesignDp(50);
		dp44 = Relayout.cvtDesignDp(44);
		dp5 = Relayout.cvtDesignDp(5);
		dp2 = Relayout.cvtDesignDp(2);

		linearGradient1 = new LinearGradient(dp54/2,dp2,    dp54/2,(dp54-dp2), color_out_top, color_out_bottom, Shader.TileMode.CLAMP);     
		linearGradient2 = new LinearGradient(dp54/2,dp5,dp54/2,(dp54-dp5),   color_in_top, color_in_bottom,   Shader.TileMode.CLAMP);     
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
		
		// The outer disc has radius dp54/2, and the next two discs shrink to dp50/2 and dp44/2,
		// leaving 2 and 3 design dp rings.
		float r = dp54 / 2;

		paint.setColor(color_stroke);
		paint.setShader(null);
		paint.setShadowLayer(2, 0, 2, 0xffc8c8c8);
		canvas.drawCircle(centerX, centerY, r, paint);
		paint.setShader(linearGradient1); 
		// The shadow is cleared after the shader is set but before the second disc is drawn, so
		// only the outer disc carries the gray shadow.
		paint.setShadowLayer(0, 0, 0, 0x00ff00ff);
		canvas.drawCircle(centerX, centerY, dp50/2, paint);					
		paint.setShader(linearGradient2); 
		canvas.drawCircle(centerX, centerY, dp44/2, paint);					
		// The dot is flat stroke color with radius dp5. Its white shadow has a 2 px blur and is
		// offset 2 px downward.
		paint.setShader(null);
		paint.setColor(color_stroke);
		paint.setShadowLayer(2, 0, 2, 0xffffffff);
		canvas.drawCircle(centerX, centerY, dp5, paint);
	}
}
