/*
 * Extends the platform ScrollView so that one listener hears every scroll offset change and, when
 * a touch gesture ends, the vertical offset at that moment. Both callbacks run after the
 * superclass has handled the event. Nothing is sent while no listener is set.
 */
package com.sytezo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll step, and the position when the finger is lifted, to its
 * ScrollViewListener.
 */
public class ObservableScrollView extends ScrollView {

	private ScrollViewListener mListener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mListener != null) {
			mListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction();
		// Cancel is treated like a lift, so a gesture that a parent takes over still reports. The
		// offset is read before any fling started by the superclass has moved the view further.
		if (mListener != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			mListener.onChangedWhenFingerOff(getScrollY());
		}
		return handled;
	}
}
