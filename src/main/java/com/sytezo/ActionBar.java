package com.sytezo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.d3a.defs.Icons;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

import java.util.ArrayList;

/**
 * The screens' top bar: a home button on the left (reported as position -1), a title and the
 * items in the order they were added (reported by their index in that order).
 */
public class ActionBar extends LinearLayout {

	public interface OnActionBarListener {
		/**
		 * Item positions start at 0, so -1 never collides with an item.
		 */
		int HOME_ITEM = -1;

		void onActionBarItemClicked(int position);
	}

	private Button mHomeButton;
	private TextView mTitleView;
	private LinearLayout mItemsLayout;
	private ArrayList<ActionBarItem> mItems = new ArrayList<ActionBarItem>();
	private OnActionBarListener mListener;

	public ActionBar(Context context) {
		this(context, null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mHomeButton = new Button(context);
		mHomeButton.setBackgroundColor(Color.TRANSPARENT);
		mHomeButton.setTypeface(MyApp.dctypeface());
		mHomeButton.setTextColor(Color.parseColor("#4b4b4b"));
		// Sizes are design dp converted by Relayout and passed in pixels, so the system does not
		// scale them again.
		mHomeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Relayout.cvtDesignDp(40));
		mHomeButton.setMinWidth(Relayout.cvtDesignDp(90));
		mHomeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onActionBarItemClicked(OnActionBarListener.HOME_ITEM);
				}
			}
		});
		addView(mHomeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// Mode 1, so the bar starts with the back glyph.
		setHomeDrawableImage(1);

		mTitleView = new TextView(context);
		mTitleView.setTypeface(MyApp.currentTypeface());
		mTitleView.setTextColor(Color.parseColor("#4b4b4b"));
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Relayout.cvtDesignDp(34));
		mTitleView.setSingleLine(true);
		mTitleView.setGravity(Gravity.CENTER_VERTICAL);
		// Width 0 with weight 1 gives the title all the space left between the home button and the
		// items.
		addView(mTitleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(HORIZONTAL);
		addView(mItemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnActionBarListener(OnActionBarListener listener) {
		mListener = listener;
	}

	/**
	 * itemId is stored on the item; the listener gets the position, not this id.
	 */
	public ActionBarItem addItem(ActionBarItem.Type type, int itemId) {
		final ActionBarItem item = ActionBarItem.createWithType(this, type);
		item.setItemId(itemId);
		View itemView = item.getItemView();
		// The item's button takes the clicks, so the listener goes on it; the index is looked up
		// at click time because removeItem shifts the later items down.
		itemView.findViewById(R.id.gd_action_bar_item).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int position = mItems.indexOf(item);
				if (mListener != null && position >= 0) {
					mListener.onActionBarItemClicked(position);
				}
			}
		});
		mItems.add(item);
		mItemsLayout.addView(itemView);
		return item;
	}

	public ActionBarItem getItem(int position) {
		// position is the current index in add order after any removals. An index out of range
		// throws.
		return mItems.get(position);
	}

	public void removeItem(int position) {
		// Later items move down by one, so the positions the listener reports change.
		ActionBarItem item = mItems.remove(position);
		mItemsLayout.removeView(item.getItemView());
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public void setColor(String colorString) {
		setBackgroundColor(Color.parseColor(colorString));
	}

	/**
	 * Opaque colour at the top, running down to the same colour at the given alpha (0..255).
	 */
	public void setGradientColor(String colorString, int alpha) {
		// Only the RGB of the parsed colour is kept. "#336699" with alpha 128 runs from 0xFF336699
		// at the top to 0x80336699 at the bottom.
		int color = Color.parseColor(colorString) & 0x00ffffff;
		setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xff000000 | color, (alpha << 24) | color }));
	}

	/**
	 * Shadows the home glyph and the title, for a bar drawn over a picture.
	 */
	public void setShadow() {
		// Radius 1, 2 px down, opaque black.
		mHomeButton.setShadowLayer(1, 0, 2, 0xff000000);
		mTitleView.setShadowLayer(1, 0, 2, 0xff000000);
	}

	/**
	 * 1 = the normal home (back) glyph, 2 = the glyph shown while a list is being edited.
	 */
	public void setHomeDrawableImage(int mode) {
		// Any mode other than 2 shows the back glyph.
		mHomeButton.setText(MyApp.dcicon(mode == 2 ? Icons.ICON_OK : Icons.ICON_BACK));
	}
}
