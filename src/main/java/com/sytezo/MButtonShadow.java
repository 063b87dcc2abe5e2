/*
 * Paints a raised rounded panel: first a flat white rounded rectangle over the whole view, then an
 * inset rectangle with a vertical gray gradient and an emboss mask filter. It uses a software
 * layer because EmbossMaskFilter is not drawn under hardware acceleration. A transparent
 * background drawable makes Android call onDraw for this ViewGroup. The corner radii and the inset
 * are design-dp values scaled once in the constructor. The gradient is rebuilt in each onDraw so
 * it matches the current height.
 */
package com.sytezo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;
import com.nineoldandroids.animation.Animator;

public class MButtonShadow extends LinearLayout {

	private Paint paint = null;
	private MaskFilter filter = null;
	private LinearGradient linearGradient = null;
	private int startcolor = 0xffe3e3e3;
	private int endcolor = 0xffefefef;
	private float dp2;
	private float dp20;
	private float dp22;

	public MButtonShadow(Context context) {
		this(context, null, null);
	}

	public MButtonShadow(Context context, AttributeSet attrs) {
		this(context, attrs, null);
	}

	public MButtonShadow(Context context, AttributeSet attrs, Animator.AnimatorListener aniListener) {
		super(context, attrs);

		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    setBackgroundColor(0);
	 	// Software rendering is needed for the mask filter; paint is still null at this point, so
	 	// the layer gets no paint of its own.
	 	setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
	    setLayoutParams(p);
		
		// The inset is 2 and the outer radius 22, so the inner radius of 20 keeps the corners
		// concentric (22 - 2 = 20).
		dp2 = Relayout.cvtDesignDp(2);
		dp20 = Relayout.cvtDesignDp(20);
		dp22 = Relayout.cvtDesignDp(22);
		
		{
			// 光阴影。
			float f[] = {0, -1, 0.5f};
		    // The light direction {0, -1, 0.5} points up and toward the viewer. Ambient is 0.95,
		    // specular 50 and blur radius 3.
		    filter = new EmbossMaskFilter(f, 0.95f, 50.0f, 3.0f);
		}
		
		paint = new Paint();
		paint.setAntiAlias(true);//消除锯齿
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
	}

	/**
	 * 动态修改。
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		float viewWidth = (float) getWidth();
		float viewHeight = (float) getHeight();
		
		// Runs vertically from dp2 to height-dp2 (from 0xffe3e3e3 to 0xffefefef); CLAMP repeats
		// the end colors beyond that range.
		linearGradient = new LinearGradient(viewWidth/2, dp2, viewWidth/2, viewHeight-dp2, startcolor, endcolor, Shader.TileMode.CLAMP);

		// 外阴影。
		paint.setShader(null);
		paint.setMaskFilter(null);
		canvas.drawRoundRect(new RectF(0, 0, viewWidth, viewHeight), dp22, dp22, paint);

		// 光阴影。
		paint.setShader(linearGradient);
		paint.setMaskFilter(filter);
	    canvas.drawRoundRect(new RectF(dp2, dp2, viewWidth-dp2, viewHeight-dp2), dp20, dp20, paint);
	}
}
