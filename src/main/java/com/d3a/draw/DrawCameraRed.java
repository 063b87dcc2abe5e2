/*
 * Fills the whole view with a vertical red-to-orange gradient. The Paint and shader are created
 * once in the constructor, and onDraw only covers the current bounds with that Paint. The view
 * background is transparent, and the view requests full width and height from its parent.
 */
package com.d3a.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;

public class DrawCameraRed extends LinearLayout
{
	private Paint paint			= null;

	private int textstartcolorcool;
	private int textendcolorcool;
	private int textstartcolorhot;
	private int textendcolorhot;
	private LinearGradient gradient;

	public DrawCameraRed(Context context) 
	{
		this(context, null);
	}

	public DrawCameraRed(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutParams llayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setBackgroundColor(0x00000000);
		this.setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, paint);
		this.setLayoutParams(llayout);			
		
		textstartcolorcool = Color.parseColor("#019fea");
		textendcolorcool = Color.parseColor("#01c1ff");
		textstartcolorhot = Color.parseColor("#e32c16");
		textendcolorhot = Color.parseColor("#ff6739");

		paint  = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		
		// The stop distance is whole pixels converted from 10 design dp, so the gradient's height
		// stays fixed whatever the view's size.
		int h = Relayout.cvtDesignDp(10);
		// Uses the hot pair of colors. With CLAMP, every row past h is painted in the end color.
		gradient = new LinearGradient(0, 0, 0, h, textstartcolorhot,textendcolorhot,Shader.TileMode.CLAMP);
		paint.setShader(gradient); 
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) 
	{		
		float w = getWidth();
		float h = getHeight();
		canvas.drawRect(0, 0, w, h, paint);
	}
}
