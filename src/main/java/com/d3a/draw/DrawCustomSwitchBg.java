/*
 * Paints a fixed-size gray pill of 90 by 54 design dp at the view's top-left corner. Its bounds
 * are computed once in the constructor and do not follow the view's measured size.
 */
package com.d3a.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;

public class DrawCustomSwitchBg extends LinearLayout
{
	private Paint paint			= null;
	private int color_off_bottom   	= 0xffb3b3b3;

	private RectF bounds		= null;
	private float dp90, dp54;

	public DrawCustomSwitchBg(Context context) 
	{
		this(context, null);
	}

	public DrawCustomSwitchBg(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutParams llayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setBackgroundColor(0x00000000);
		this.setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, paint);
		this.setLayoutParams(llayout);			
		
		paint  = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color_off_bottom);
		
		dp90 = Relayout.cvtDesignDp(90);
		dp54 = Relayout.cvtDesignDp(54);
		
		bounds = new RectF(0, 0, dp90, dp54);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{		
		// A radius of half the height makes both ends semicircles. For example, with dp54 at 54
		// px, r is 27 and the pill's straight section is dp90 minus 54 px.
		float r = dp54/2;
		canvas.drawRoundRect(bounds, r, r, paint);
	}
}
