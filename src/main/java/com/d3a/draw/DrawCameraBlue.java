/*
 * Fills the whole view with a vertical gradient between two blue tones. One Paint is used for the
 * fill, and its shader is built once in the constructor and reused on every draw. Under the fill
 * the view is transparent, and it asks its parent for full width and height.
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

public class DrawCameraBlue extends LinearLayout
{
	private Paint paint			= null;

	private int textstartcolorcool;
	private int textendcolorcool;
	private int textstartcolorhot;
	private int textendcolorhot;
	private LinearGradient gradient;

	public DrawCameraBlue(Context context) 
	{
		this(context, null);
	}

	public DrawCameraBlue(Context context, AttributeSet attrs) 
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
		
		// The gradient runs from y=0 to y=h with CLAMP, so every row below h keeps the end color.
		// For example, with h at 10 px in a 100 px tall view, rows 10 to 100 are solid.
		int h = Relayout.cvtDesignDp(10);
		gradient = new LinearGradient(0, 0, 0, h, textstartcolorcool,textendcolorcool,Shader.TileMode.CLAMP);
		paint.setShader(gradient); 
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) 
	{		
		float w = getWidth();
		float h = getHeight();
		// Shader coordinates are in view space, so a rect starting at 0,0 begins exactly where the
		// gradient starts.
		canvas.drawRect(0, 0, w, h, paint);
		
	}
}
