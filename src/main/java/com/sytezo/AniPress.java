/*
 * Scales a view while another view (or the same one) is held down, using three animation resources
 * chosen by scale type. A touch-down plays the start animation, and its end listener chains into
 * the keep animation. A release or cancel plays the stop animation and, if a callback was given,
 * hands it a new empty Intent.
 */
package com.sytezo;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.d3a.defs.Defs;
import com.sytezo.d3a.R;

public class AniPress {

	private View pressView, aniView;
	private Animation startAnimation,  keepAnimation, stopAnimation;
	private InterfaceCall mCall;

	/**
	 * 长按缩放
	 * @param pressView
	 */
	public AniPress(View pressView, Defs.AniType type){
		this(pressView, pressView, type);
	}

	/**
	 * 长按缩放
	 * @param pressView
	 * @param aniView
	 */
	public AniPress(View pressView, View aniView, Defs.AniType type){
		this(pressView, aniView, type, null);
	}
	/**
	 * 长按缩放
	 * @param pressView
	 * @param aniView
	 * @param type
	 */
	public AniPress(View pressView, View aniView, Defs.AniType type, InterfaceCall call){
		this.pressView = pressView;
		this.aniView = aniView;
		mCall = call;

		// Each case picks a matching start, keep and stop trio of anim resources for the scale
		// type.
		int anim_start = 0, anim_keep = 0, anim_stop = 0;
		switch (type) {
		case Scale120:
			anim_start = R.anim.scale_120_start;
			anim_keep = R.anim.scale_120_keep;
			anim_stop = R.anim.scale_120_stop;
			break;
		case Scale105:
			anim_start = R.anim.scale_105_start;
			anim_keep = R.anim.scale_105_keep;
			anim_stop = R.anim.scale_105_stop;
			break;
		case Scale95:
			anim_start = R.anim.scale_95_start;
			anim_keep = R.anim.scale_95_keep;
			anim_stop = R.anim.scale_95_stop;
			break;
		default:
			break;
		}		

		startAnimation = AnimationUtils.loadAnimation(MyApp.context(), anim_start);
		keepAnimation = AnimationUtils.loadAnimation(MyApp.context(), anim_keep);
		stopAnimation = AnimationUtils.loadAnimation(MyApp.context(), anim_stop);

		// 监听缩放事件
		startAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {				
				// The hold state only begins after the start animation has finished, so a quick
				// release never shows the keep animation.
				aniKeep();
			}
		});

		this.pressView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
					aniStop();
					break;
				case MotionEvent.ACTION_DOWN:
					aniStart();
					break;
				case MotionEvent.ACTION_UP:
					aniStop();
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the press view's own touch
				// handling still runs.
				return false;
			}
		});

	}

	private void aniKeep(){
		aniView.startAnimation(keepAnimation);
	}

	private void aniStart(){
		aniView.startAnimation(startAnimation);
	}

	private void aniStop(){
		aniView.startAnimation(stopAnimation);		

		// The callback fires on every release and on every cancel, not only on a completed press.
		if(mCall!=null){
			Intent intent = new Intent();

			mCall.call(intent);
		}
	}

}
