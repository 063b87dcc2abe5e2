/*
 * A circular 0–100 slider drawn as a ring, where value v sits at v/100 × 360 degrees clockwise
 * from the top. Touches pass through getValueFromPoint and the seam and jump rules into animateTo,
 * which sets start and end and runs a 1500 ms decelerating animation whose frames invalidate the
 * view. onDraw interpolates cur and cur2 from progress, draws the arcs and arrow, and reports the
 * rounded value to mCall. animateToFromOutside and setTo clear sendcommand, so values they set are
 * drawn but not reported back.
 */
package com.d3a.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.InterfaceCall;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class DrawSliderRing extends LinearLayout {
	private Paint paint = null;
	private RectF  oval = null;
	private float r = 0;
	private float r1 = 0;
	private float progress = 0;//动画进度
	private float cur = 0;//当前旋转角度
	/**
	 * Second angle, which moves twice as fast as cur when the value rises and half as fast when it
	 * falls. The translucent arc spans the two angles, and the arrow head sits at cur2.
	 */
	private float cur2 = 0;
	private float unitw = 0;
	private float onw = 0;
	private float offw = 0;
	private boolean mAnimating = false;
	/**
	 * Last touch value accepted, 0–100. The seam and jump checks compare against it, and
	 * valuestart and valuestop report it.
	 */
	private int mLastValue = 0;
	private RectF mClockRect = null;
	private int changedvalue = -1;
	private float start = 0;//动画起始角度
	private float end = 0;//动画结束角度
	private float start2 = 0;
	private float textsize1 = 0;
	private float textsize2 = 0;
	private float textheight1 = 0;
	private float textheight2 = 0;
	private float rowsize = 0;
	private float rowsize2 = 0;
	int duration = 1500;
	private float ratio = 0.5f;
	private Path path;
	private InterfaceCall mCall;
	private String onstr;
	private String offstr;
	private String percentunit;
	/**
	 * Set by touch handling and cleared by animateToFromOutside and setTo; valuechanged forwards
	 * values to mCall only while it is true.
	 */
	private boolean sendcommand = false;
	private ValueAnimator animator;
	public DrawSliderRing(Context context, AttributeSet attrs,
			final InterfaceCall mCall) {
		super(context, attrs);
		this.mCall = mCall;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
		this.setLayoutParams(lp);
		{
			//圆弧 //动画
			r = Relayout.cvtDesignDp(210);
			r1 = Relayout.cvtDesignDp(193);
			oval = new RectF(0, 0, 10, 10);
			
			mClockRect = new RectF(0,0,10,10);
			
			path = new Path();
			
			float w = Relayout.cvtDesignDp(18);
			float h = Relayout.cvtDesignDp(32);
			// Triangle with its base on the y axis and its tip 32 out along +x; onDraw moves and
			// turns it so the tip points at the centre.
			path.moveTo(0, -w);
			path.lineTo(0, w);
			path.lineTo(h, 0);
			path.lineTo(0, -w);
			path.close();//封闭
		}
		{
			//画笔
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.parseColor("#f9a64c"));
			
			rowsize = Relayout.cvtDesignDp(43);
			rowsize2 = Relayout.cvtDesignDp(51);
		}
		{
			//中间内容
			onstr = "on";
			offstr = "off";
			percentunit = "%";
			onw = paint.measureText(onstr);
			offw = paint.measureText(offstr);
			unitw = paint.measureText(percentunit);
		}
		{
			//动画
			animator = ValueAnimator.ofFloat(0.0f,
					1.0f);
			animator.setDuration(duration);
			animator.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.decelerate_interpolator));
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					progress = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// Snaps both angles to the target and zeroes progress, so onDraw's
					// interpolation holds at end until the next run.
					start = cur = end;
					start2 = cur2 = end;
					progress = 0;
					invalidate();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}
	}
	
	
	public DrawSliderRing(Context context) {
		this(context, null);
	}

	public DrawSliderRing(Context context, AttributeSet attrs) {
		// Forwards attrs with a null mCall; valuestart, valuestop and any sent value skip the
		// call while mCall is null.
		this(context, attrs,null);
	}

	public void animateToFromOutside(int value)
	{
		sendcommand = false;
		
		start = cur;
		start2 = cur2;
		end = value/100.0f * 360f;
		
		// Starts when idle. During a run, a new target at progress up to 0.5 (ratio) only moves
		// start and end, and the run carries on from its current progress; past halfway, start()
		// is called again.
		if(animator.isRunning()==false) {
			animator.start();
		}else{
			if(progress > ratio) {
				
				animator.start();
			}
		}
	}
	
	private void animateTo(int value)
	{
		start = cur;
		start2 = cur2;
		end = value/100.0f * 360f;
		
		if(animator.isRunning()==false) {
			animator.start();
		}else{
			if(progress > ratio) {
				
				animator.start();
			}
		}
	}
	
	public void setTo(int value)
	{
		sendcommand = false;
		
		end = value/100.0f * 360f;
		start = cur = end;
		start2 = cur2 = end;
		invalidate();
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Rounded from the angle left by the previous frame, before this frame's interpolation. It
		// picks the on/off colours and is the value valuechanged reports.
		int cur = Math.round(this.cur/360f*100);
		
		boolean on = cur != 0 ;
		
		valuechanged(cur);
		
		float w = getWidth();
		float h = getHeight();
		float cw = w/2.0f;
		float ch = h/2.0f;
		
		{
			mClockRect.left = 0;
			mClockRect.top = 0;
			mClockRect.right = w;
			mClockRect.bottom = h;
		}
		
		
		float p1;
		float p2;
		p1 = progress;
		p2 = 2*progress;
		// Rising runs move cur2 twice as fast and falling runs move cur twice as fast; the faster
		// one is capped so it arrives at progress 0.5. Example: 0° to 180° at progress 0.3 gives
		// cur 54° and cur2 108°.
		if(start>end) {
			p1 = 2*progress;
			p2 = progress;
		}
		if( p1> 1) p1 = 1f;
		if( p2> 1) p2 = 1f;
		this.cur = start + (end -start)*p1;
		this.cur2 = start2 + (end -start2)*p2;
		
		oval.left = cw - r;
		oval.right = cw + r;
		oval.top = ch - r;
		oval.bottom = ch + r;
		
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Relayout.cvtDesignDp(20));
			paint.setColor(Color.parseColor(on?"#60f9a64c":"#60bababa"));//透明
			
			// Turns so the arc starts at cur2 from the top, then sweeps cur - cur2 (negative while
			// rising), so the band covers the gap between the two angles.
			float a = -90f + 0.1f + cur2;//辅助角度
			canvas.rotate(a, cw, ch);
			canvas.drawArc(oval, 0, this.cur - cur2, false, paint);
			canvas.rotate(-a, cw, ch);
		}
		
		{
			int open = Color.parseColor("#ffa029");
			int close = Color.parseColor("#bababa");
			paint.setColor(on?Color.parseColor("#f9a64c"):close);
			canvas.drawArc(oval, -90f - 0.1f, this.cur, false, paint);
		}
		
		{
			// Moves the origin to radius r1 at angle cur2 from the top, then turns by cur2 + 90,
			// pointing the path's +x tip at the centre; at cur2 0 the tip points straight down.
			canvas.translate(cw,ch);
			float cishun = cur2 - 90f;
			double n = cishun*Math.PI/180;
			canvas.translate(r1*(float)Math.cos(n), r1*((float)Math.sin(n)) );
			canvas.rotate(cur2 + 90f);
			
			paint.setStyle(Paint.Style.FILL);
			
			int close = Color.parseColor("#bababa");
			int open = Color.parseColor("#ffa029");
			
			paint.setColor(on?open:close);
			paint.setShader(null);// 渐变
			paint.setMaskFilter(null);
			paint.setPathEffect(null);
			canvas.drawPath(path, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returns true for every event so the view keeps the gesture. A press in the 140–300 ring
		// arms dragging, and moves in the 50–300 ring follow the finger. Leaving that ring disarms
		// dragging until the next press, and any other action ends the drag and reports the end.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (pointInStartArea(ev.getX(), ev.getY())) {
				animateToStartPoint(new Point((int)ev.getX(), (int)ev.getY()));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			valuestop();
			mAnimating = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pointInMoveArea(ev.getX(), ev.getY())) {
				animateToPoint(new Point((int)ev.getX(), (int)ev.getY()));
			} else {
				mAnimating = false;
			}
			break;
		default:
			valuestop();
			mAnimating = false;
			break;
		}
		return true;
	}

	boolean pointInLoop(float x, float y, float cx, float cy, float r, float r2) {

		float r0 = r;
		float r1 = r2;
		if (!(r > r2)) {
			r0 = r2;
			r1 = r;
		}
		float dx = x - cx;
		float dy = y - cy;
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		if (distance < r0) {
			if (distance > r1) {
				return true;
			}
		}
		return false;
	}

	boolean pointInStartArea(float x, float y) {
		return pointInLoop(x, y, mClockRect.centerX(), mClockRect.centerY(),
				Relayout.cvtDesignDp(140), Relayout.cvtDesignDp(300)); 
	}

	boolean pointInMoveArea(float x, float y) {
		return pointInLoop(x, y, mClockRect.centerX(), mClockRect.centerY(),
				Relayout.cvtDesignDp(50), Relayout.cvtDesignDp(300));
	}

	private void animateToStartPoint(Point point) {
		boolean inSide;
		mAnimating = true;
		int newvalue = getValueFromPoint(point);
		// A press across the top seam from the last value (97–100 to 0–3, or back) is ignored,
		// though dragging stays armed. For example, last value 99 and a press at 2 keeps 99.
		if ((mLastValue <= 100 && mLastValue >= 97 && newvalue >= 0 && newvalue <= 3)
				|| (mLastValue >= 0 && mLastValue <= 3 && newvalue <= 100 && newvalue >= 97)) {
			inSide = true;
		} else {
			inSide = false;
		}
		if (!inSide) {
			mLastValue = newvalue;
			sendcommand = true;
			
			valuestart();
			animateTo(mLastValue);
		}
	}

	private void animateToPoint(Point point) {
		if (!mAnimating) {
			return;
		}
		boolean inSide = false;
		int value = getValueFromPoint(point);
		// Crossing the seam while dragging clamps: from 80–100 into 0–20 holds 100, and from 0–20
		// into 80–100 holds 0. Any other jump over 20 is dropped, so a move from 40 straight to 75
		// leaves 40.
		if (mLastValue <= 100 && mLastValue >= 80 && value >= 0 && value <= 20) {
			mLastValue = 100;
			sendcommand = true;
			
			animateTo(100);
			inSide = true;
		} else if (mLastValue >= 0 && mLastValue <= 20 && value <= 100
				&& value >= 80) {
			mLastValue = 0;
			sendcommand = true;
			
			animateTo(0);
			inSide = true;
		} else if (Math.abs(mLastValue - value) > 20) {
			inSide = true;
		}
		if (!inSide) {
			mLastValue = getValueFromPoint(point);
			sendcommand = true;
			
			animateTo(mLastValue);
		}
	}
	private void valuechanged(int newvalue)
	{
		// Fires only on a change and only while sendcommand is set, sending the interface type and
		// the new value as Intent extras.
		if(changedvalue != newvalue )
		{
			changedvalue = newvalue;
			if(sendcommand)
			{
				Intent intent = new Intent();
				intent.putExtra("extramsginterfacetype", Defs.INTERFACE_CALL_TYPE_SLIDER_VALUE_CHANGED);
				intent.putExtra("extramsgint0", newvalue);
				if (mCall != null) mCall.call(intent);
			}
		}
	}
	private void valuestart()
	{
		Intent intent = new Intent();
		intent.putExtra("extramsginterfacetype", Defs.INTERFACE_CALL_TYPE_SLIDER_START);
		intent.putExtra("extramsgint0", mLastValue);
		if (mCall != null) mCall.call(intent);
	}
	private void valuestop()
	{
		Intent intent = new Intent();
		intent.putExtra("extramsginterfacetype", Defs.INTERFACE_CALL_TYPE_SLIDER_END);
		intent.putExtra("extramsgint0", mLastValue);
		if (mCall != null) mCall.call(intent);
	}

	private int getValueFromPoint(Point point) {
		
		float cosTheta = 0f;
		boolean through = false;
		do {
			float dx = (float) point.x - mClockRect.centerX();
			float dy = -((float) point.y - mClockRect.centerY());
			float squares = dx * dx + dy * dy;
			float distance = (float) Math.sqrt(squares);
			cosTheta = dy / distance;
			if (dx < 0) {
				through = true;
			}
		} while (false);

		double angle = 180.0f * Math.acos(cosTheta) / Math.PI;
		// acos only covers 0–180°, so points left of centre are mirrored to 360 - angle for a
		// clockwise reading. Right of centre gives 90° and value 25, left gives 270° and 75, and
		// 358.2° rounds to 100.
		if (through) {
			angle = 360.0f - angle;
		}
		int value = (int) Math.round(angle / 360.0f * 100);
		
		return value;
	}
}
