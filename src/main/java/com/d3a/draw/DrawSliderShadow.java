/*
 * Draws a grey embossed ring, revealed by a short animation that doani starts. It uses the same
 * 210 radius and 20 stroke as the slider ring's arcs. Each frame draws two arcs from the top, one
 * clockwise and one counter-clockwise, each 180 × progress degrees, so they meet at the bottom
 * when progress reaches 1. A listener passed to the constructor is attached to the animator, so
 * the caller receives its start and end events.
 */
package com.d3a.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class DrawSliderShadow extends LinearLayout {
	private Paint paint = null;
	private MaskFilter filter = null;
	private RectF  oval = null;
	private float progress = 0;
	private ValueAnimator animator;
	private int duration = 280;
	private float r = 0;
	public DrawSliderShadow(Context context, AttributeSet attrs, Animator.AnimatorListener listener) {
		super(context, attrs);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
		this.setLayoutParams(lp);
		
		{
			//动画
			animator = ValueAnimator.ofFloat(0.0f,
					1.0f);
			animator.setDuration(duration);
			if (listener != null) {
				animator.addListener(listener);
			}
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// progress keeps its last value after the run, so the full circle stays drawn.
					// Calling doani again restarts from an empty ring.
					progress = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
		}
		
		{
			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);// 锯齿
			
			//阴影效果
			float azimuth = 0;//方向角
			float elevation = -1f;//仰角
			float[] direction = new float[]{azimuth, elevation, 0.5f};
			float lightSourceIntensity = 0.95f;// 光源强度
			float ambient = 50.0F;// 环境光照强度
			float specular = 3f;// 镜面反射系数
			// The emboss mask filter gives the stroke a lit, raised edge; it is attached once and
			// reused for every arc.
			filter = new EmbossMaskFilter(direction, lightSourceIntensity, ambient, specular);
			paint.setMaskFilter(filter);
			
			paint.setColor(Color.parseColor("#d9d9d9"));
			paint.setStrokeWidth(Relayout.cvtDesignDp(20));
			
			oval = new RectF(0, 0, 10, 10);
			
			r = Relayout.cvtDesignDp(210);
		}
		
	}

	public DrawSliderShadow(Context context) {
		this(context, null);
	}

	public DrawSliderShadow(Context context, AttributeSet attrs) {
		// Forwards with no listener.
		this(context, attrs,null);
	}
	
	public void doani()
	{
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		float w = getWidth();
		float h = getHeight();
		float cw = w/2.0f;
		float ch = h/2.0f;
		
		oval.left = cw - r;
		oval.right = cw + r;
		oval.top = ch - r;
		oval.bottom = ch + r;
		
		// 灰色 圆 半圆动画
		{
			float f = 180.0f*progress;
			// At progress 0 both sweeps are zero; at 0.5 each arc covers a quarter circle on its
			// side of the top.
			canvas.drawArc(oval, -90, f, false, paint);
			canvas.drawArc(oval, -90, -f, false, paint);
		}
	}
}
