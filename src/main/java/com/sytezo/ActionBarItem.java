package com.sytezo;

import android.content.Context;
import android.view.View;

/**
 * One item of the ActionBar. The type chooses its glyph (see NormalActionBarItem); the id is the
 * one given to ActionBar.addItem and read back by the screens through getItemId().
 */
public abstract class ActionBarItem {

	public enum Type {
		Search, Eye, Refresh, Settings, Mail, Gallery, Compass, Group, Slideshow
	}

	protected Context mContext;
	protected ActionBar mActionBar;
	protected View mItemView;
	protected Type mType;
	protected CharSequence mContentDescription;
	private int mItemId;

	static ActionBarItem createWithType(ActionBar actionBar, Type type) {
		// The type is only stored here; the item is a NormalActionBarItem for every type.
		ActionBarItem item = new NormalActionBarItem();
		item.mContext = actionBar.getContext();
		item.mActionBar = actionBar;
		// The type must be set before the view is made: prepareItemView reads it.
		item.mType = type;
		return item;
	}

	public View getItemView() {
		// The view is made once on first request and cached, so prepareItemView runs only once.
		if (mItemView == null) {
			mItemView = createItemView();
			prepareItemView();
		}
		return mItemView;
	}

	protected abstract View createItemView();

	protected void prepareItemView() {
	}

	protected void onContentDescriptionChanged() {
	}

	protected void onTypeSet() {
	}

	public int getItemId() {
		return mItemId;
	}

	/**
	 * Package-private: only ActionBar.addItem sets it.
	 */
	void setItemId(int itemId) {
		mItemId = itemId;
	}
}
