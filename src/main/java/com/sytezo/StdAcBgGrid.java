/*
 * Draws a dashed arc ring that grows symmetrically from the top of the view in both directions.
 * doani() starts a 0-to-1 ValueAnimator over 280 ms. Each update stores progress and invalidates,
 * and onDraw() turns progress into the arc angle. An optional listener passed to the constructor
 * is attached to that animator.
 */
package com.sytezo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class StdAcBgGrid extends LinearLayout {
	
	private Paint paint = null;
	private RectF oval = null;
	private PathEffect effect = null;
	
	private ValueAnimator animator;
	
	/**
	 * Animation position from 0 to 1, read by onDraw().
	 */
	private float progress = 0;
	private int duration = 280;

	private float radius = 0;
	private float arcOffset = 18;
	
	public StdAcBgGrid(Context context) {
		this(context, null);
	}

	public StdAcBgGrid(Context context, AttributeSet attrs) {
		// There is no listener in this case.
		this(context, attrs, null);
	}
	
	public StdAcBgGrid(Context context, AttributeSet attrs, final 
			Animator.AnimatorListener listener) {
		super(context, attrs);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.
				MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.setBackgroundColor(0);
		this.setLayerType(LAYER_TYPE_SOFTWARE, paint);
		this.setLayoutParams(params);

		animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		animator.setDuration(duration);
		if (listener != null) {
			animator.addListener(listener);
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator v) {
				progress = (Float) v.getAnimatedValue();
				invalidate();		
			}
		});
		
		// Placeholder bounds; onDraw() recomputes them around the view center on every draw.
		oval = new RectF(0, 0, 10, 10);
		radius = Relayout.cvtDesignDp(207);
		
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#d9d9d9"));
		paint.setStrokeWidth(Relayout.cvtDesignDp(60));
		// Dash plus gap equals πr/50, a hundredth of the circumference, so a dash repeats every
		// 3.6°; the phase of half a dash centers a dash on each 3.6° step, including the top.
		effect = new DashPathEffect(new float[] {
				Relayout.cvtDesignDp(10), 
				(radius * 3.1415927f / 50) - Relayout.cvtDesignDp(10)
		}, Relayout.cvtDesignDp(5));
		paint.setPathEffect(effect);		
	}

	public void doani() {
		animator.start();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float cx = w / 2;
		float cy = h / 2;
		
		oval.left = cx - radius;
		oval.right = cx + radius;
		oval.top = cy - radius;
		oval.bottom = cy + radius;
		
		// At progress 1 each side spans 126° + 1.8° = 127.8°, ending mid-gap after the dash
		// centered at 126°, so that dash is drawn whole; at progress 0, 1.8° is still shown on
		// each side.
		float angle = 126 * progress + arcOffset / 10;
		// Both arcs start at -90°, the top; one sweeps clockwise and one counterclockwise, and
		// their two starting half dashes meet as one dash at the top.
		canvas.drawArc(oval, -90, angle, false, paint);
		canvas.drawArc(oval, -90, -angle, false, paint);
		
	}
	
}
