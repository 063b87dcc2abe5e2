/*
 * Action bar item that shows a per-type icon glyph and, for the Search and Eye types, runs a blink
 * loop that signals when the device connection is lost. The loop is a Handler message that calls
 * refreshwarning, which posts the next message after Defs.warning_bling_time. Attaching the item
 * view restarts the loop and detaching removes pending messages, which stops it.
 */
package com.sytezo;

import ac.common.network.TCP.MessageSender;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.d3a.defs.Defs;
import com.d3a.defs.Icons;
import com.sytezo.d3a.R;

public class NormalActionBarItem extends ActionBarItem {
	/**
	 * Flipped on every tick, so a disconnected item alternates between two colours.
	 */
	private boolean warningstate = false;

	/**
	 * A message on this handler triggers a refresh, which posts the next one. The loop stops when
	 * the item view is detached from its window and starts again when it is attached.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			refreshwarning();
		}
	};

	/**
	 * Search: while disconnected, shows the warning glyph alternating between red and white;
	 * otherwise shows the settings glyph in white. Eye: alternates between grey and red while
	 * disconnected; otherwise uses colour 0, which is fully transparent.
	 */
	private void refreshwarning() {
		warningstate = !warningstate;
		boolean shown = (MessageSender.getDeviceConnectNew() == MessageSender.DISCONNECT);
		Button button = (Button) mItemView.findViewById(R.id.gd_action_bar_item);
		if (mType == Type.Search) {
			if (shown) {
				button.setText(MyApp.dcicon(Icons.ITEM_WARNING));
				button.setTextColor(!warningstate ? Color.rgb(0xff, 0x00, 0x4e) : Color.WHITE);
			} else {
				button.setText(MyApp.dcicon(Icons.ITEM_SETTING));
				button.setTextColor(Color.WHITE);
			}
		} else if (mType == Type.Eye) {
			if (shown) {
				button.setTextColor(warningstate ? Color.parseColor("#4b4b4b") : Color.rgb(0xff, 0x00, 0x4e));
			} else {
				button.setTextColor(0);
			}
		}

		// Always reposts, so the loop continues until onViewDetachedFromWindow removes the pending
		// message.
		handler.sendMessageDelayed(handler.obtainMessage(0, ""), Defs.warning_bling_time);
	}

	@Override
	protected View createItemView() {
		return LayoutInflater.from(mContext).inflate(R.layout.gd_action_bar_item_self, mActionBar, false);
	}

	@Override
	protected void prepareItemView() {
		super.prepareItemView();

		mItemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if (mType == Type.Search || mType == Type.Eye) {
					// Removes pending messages first, so re-attaching does not leave an old
					// message running alongside the new one.
					handler.removeMessages(0);
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				handler.removeMessages(0);
			}
		});

		final Button button = (Button) mItemView.findViewById(R.id.gd_action_bar_item);
		// Called here because the item view now exists; onTypeSet looks up the button inside it.
		onTypeSet();
		button.setContentDescription(mContentDescription);
	}

	@Override
	protected void onContentDescriptionChanged() {
		super.onContentDescriptionChanged();
		final Button button = (Button) mItemView.findViewById(R.id.gd_action_bar_item);
		button.setContentDescription(mContentDescription);
	}

	@Override
	protected void onTypeSet() {
		super.onTypeSet();

		// -1 marks types without a glyph, which are shown with empty text.
		int icon = -1;
		switch (mType) {
		case Compass:
			icon = Icons.ITEM_COLOR;
			break;
		case Refresh:
			icon = Icons.ITEM_EDIT;
			break;
		case Settings:
			icon = Icons.ITEM_ADD;
			break;
		case Eye:
			icon = Icons.ITEM_WARNING;
			break;
		case Group:
			icon = Icons.ITEM_EMAIL;
			break;
		case Search:
			icon = Icons.ITEM_SETTING;
			break;
		case Gallery:
			icon = Icons.ITEM_OK;
			break;
		case Slideshow:
			icon = Icons.ITEM_INFO;
			break;
		}

		final Button button = (Button) mItemView.findViewById(R.id.gd_action_bar_item);
		button.setTypeface(MyApp.dctypeface());
		if (icon == -1) {
			button.setText("");
		} else {
			button.setText(MyApp.dcicon(icon));
		}

		// Default grey; for Search and Eye, the blink loop replaces this colour on each tick.
		button.setTextColor(Color.parseColor("#4b4b4b"));

		new AniPress(button, Defs.AniType.Scale120);

		if (mType == Type.Search || mType == Type.Eye) {
			handler.sendEmptyMessage(0);
		}
	}

}
