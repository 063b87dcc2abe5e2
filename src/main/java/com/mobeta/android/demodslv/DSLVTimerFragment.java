/*
 * Shows the stored timers in a drag-and-sort list, two timers per row. Drags, fling removes and
 * delete-button clicks become moves and removals on the timer store from
 * ACSettingManager.getPmng(). onCreateView builds the list and its DragSortController from the
 * public mode fields, so those fields must be set before the view is created. onActivityCreated
 * then adds spacer headers and footers, wires the drop and remove listeners and sets the adapter.
 * The adapter reads the timer count live, so each store change is followed by notifyDataSetChanged
 * to redraw the rows, and row callbacks go up through call to the interface given in setInterface.
 */
package com.mobeta.android.demodslv;

import ac.common.ACSettingManager;
import ac.fragment.BaseListFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.d3a.defs.Relayout;
import com.sytezo.IconText;
import com.sytezo.InterfaceCall;
import com.sytezo.TimerModeRow;
import com.sytezo.d3a.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class DSLVTimerFragment extends BaseListFragment implements InterfaceCall {

	private DragSortListView mDslv;
	private DragSortController mController;
	public MyArrayAdapter adapter;
	private InterfaceCall mCall;

	public void setInterface(InterfaceCall call) {
		this.mCall = call;
	}

	@Override
	public void call(Intent data) {
		// Calls are dropped while no interface has been set.
		if (mCall != null)
			mCall.call(data);
	}

	/**
	 * Creates the fragment with the given number of header and footer views.
	 */
	public static DSLVTimerFragment newInstance(int headers, int footers) {
		// The counts travel in the arguments bundle and are read back in onActivityCreated, where
		// a missing bundle or key gives zero.
		DSLVTimerFragment f = new DSLVTimerFragment();

		Bundle args = new Bundle();
		args.putInt("headers", headers);
		args.putInt("footers", footers);
		f.setArguments(args);

		return f;
	}

	public DragSortController getController() {
		return mController;
	}

	public void setListAdapter() {
		// create the adapter, converting the array of strings into Views that
		// populate the listView
		ArrayList<String> items = new ArrayList<String>();
		// The row count comes from the adapter's getCount, which reads the timer store, so these
		// two strings do not decide how many rows appear.
		for (int i = 0; i < 2; i++)
			items.add("");

		adapter = new MyArrayAdapter(getActivity(), getItemLayout(), items,
				this);
		setListAdapter(adapter);
	}

	/**
	 * Reads the public mode fields at call time, so changing them after onCreateView does not
	 * reach this controller; the click-remove id is the first delete button of each row.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		// defaults are
		// dragStartMode = onDown
		// removeMode = flingRemove

		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop on its own row leaves the store untouched.
			if (from != to) {
				// rows of two timers, moved as in the scene list
				int last = ACSettingManager.getPmng().getTimerCount() - 1;
				// Row r holds timers 2r and 2r+1, and the bound skips the second pass when the
				// source row has one timer. Dragging down passes from*2 both times and aims at the
				// end of the target row; dragging up passes from*2+i to to*2+i. With six timers,
				// row 0 onto row 2 moves 0 to 5 twice; row 2 onto row 0 moves 4 to 0, then 5 to 1.
				// Math.min keeps the target in range when the last row holds one timer.
				for (int i = 0; i < 2 && from * 2 + i <= last; i++)
					ACSettingManager.getPmng().moveTimerFromTo(from < to ? from * 2 : from * 2 + i,
							Math.min(from < to ? to * 2 + 1 : to * 2 + i, last));
				adapter.notifyDataSetChanged();
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Only the first timer of the flung row is removed; the rows are then recounted from
			// the store.
			ACSettingManager.getPmng().removeTimerAtIndex(which * 2);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Read by buildController and onCreateView, so they must be set before the view is created, as
	 * normalMode in the subclass does.
	 */
	public int dragStartMode = DragSortController.ON_DOWN;
	public boolean removeEnabled = false;
	public int removeMode = DragSortController.FLING_REMOVE;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root of getLayout must be a DragSortListView, since the inflated view is cast and
		// returned as is.
		mDslv = (DragSortListView) inflater.inflate(getLayout(), container,
				false);

		mController = buildController(mDslv);
		// The controller acts as both float view manager and touch listener, which is how it sees
		// touches on the drag handle and remove control.
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(dragEnabled);
		mDslv.setVerticalScrollBarEnabled(false);
		mDslv.setDivider(null);
		mDslv.setDividerHeight(0);

		mDslv.setClickable(false);
		mDslv.setLongClickable(false);

		return mDslv;
	}

	/**
	 * Called when activity's onCreate() method has returned. Creates and sets
	 * the list adapter.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The list is fetched again through getListView, and only here gets the drop and remove
		// listeners.
		mDslv = (DragSortListView) getListView();
		mDslv.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mDslv.setDropListener(onDrop);
		mDslv.setRemoveListener(onRemove);

		Bundle args = getArguments();
		int headers = 0;
		int footers = 0;
		if (args != null) {
			headers = args.getInt("headers", 0);
			footers = args.getInt("footers", 0);
		}
		// Headers and footers are added before the adapter is set, which older ListView versions
		// require.
		for (int i = 0; i < headers; i++)
			addHeader(getActivity(), mDslv);
		for (int i = 0; i < footers; i++)
			addFooter(getActivity(), mDslv);

		setListAdapter();
	}

	/**
	 * Adds a blank spacer two design dp high across the list width; passing false keeps it from
	 * being selected.
	 */
	public static void addHeader(Activity act, DragSortListView dslv) {
		View v = new View(act);
		v.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				Relayout.cvtDesignDp(2)));
		dslv.addHeaderView(v, null, false);
	}

	public static void addFooter(Activity act, DragSortListView dslv) {
		View v = new View(act);
		v.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				Relayout.cvtDesignDp(2)));
		dslv.addFooterView(v, null, false);
	}

	/**
	 * Should return the desired layout ID. IMPORTANT: Your layout must contain
	 * a DSLV.DragSortListView with id "@android:id/list".
	 */
	protected int getLayout() {
		return R.layout.dslv_fragment_main;
	}

	/**
	 * Should return the desired item layout ID, for example:
	 * <code>R.layout.list_item_handle_left<code>
	 */
	protected int getItemLayout() {
		return R.layout.list_item_click_remove;
	}

	/**
	 * Our array adapter for constructing Views from our data model.
	 * 
	 */
	public class MyArrayAdapter extends ArrayAdapter<String> implements
			InterfaceCall {

		Context context;
		int layoutResourceId;
		ArrayList<String> data = null;
		InterfaceCall mCall;

		public MyArrayAdapter(Context context, int layoutResourceId,
				ArrayList<String> data, InterfaceCall call) {
			super(context, layoutResourceId, R.id.text, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
			this.mCall = call;
		}

		@Override
		public int getCount() {
			// two timers per row
			int timerCount = ACSettingManager.getPmng().getTimerCount();
			// Rounds up: five timers give 2 + 1 = 3 rows, the last holding one timer.
			return timerCount / 2 + timerCount % 2;
		}

		@Override
		public void call(Intent data) {
			// No null check is made; the fragment passes itself as the receiver in setListAdapter.
			mCall.call(data);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			// convertView is never reused, so each call inflates a fresh row and the TimerModeRow
			// views added below never pile up in a recycled one.
			convertView = inflater.inflate(R.layout.timer_item, parent, false);

			Relayout.scaleView(convertView);

			LinearLayout head = (LinearLayout) convertView
					.findViewById(R.id.head);
			Relayout.scaleView(head);
			head.setBackgroundColor(Color.parseColor("#00ffffff"));
			LinearLayout foot = (LinearLayout) convertView
					.findViewById(R.id.foot);
			Relayout.scaleView(foot);

			IconText button = (IconText) convertView
					.findViewById(R.id.click_remove);
			button.setColor(Color.parseColor("#ff0000"));
			button.setIcon(0xe62e);
			Relayout.scaleView(button);
			// Delete buttons show only while dragging is enabled, which the subclass switches
			// together with edit mode.
			if(mDslv.isDragEnabled())
				button.setVisibility(View.VISIBLE);
			else
				button.setVisibility(View.GONE);

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The captured position makes this button remove timer 2*position, counted at
					// the time the view was built.
					ACSettingManager.getPmng().removeTimerAtIndex(position * 2);
					adapter.notifyDataSetChanged();

				}
			});

			LinearLayout textPanel = (LinearLayout) convertView
					.findViewById(R.id.text);
			// The left cell shows timer 2*position, built with this adapter as its callback.
			TimerModeRow modeRow = new TimerModeRow(context, null,
					(position * 2), this);
			textPanel.addView(modeRow);
			modeRow.setSceneID((position * 2), mDslv.isDragEnabled());
			// For an odd count the last row skips this block, so its second button and text panel
			// get no timer.
			if ((position * 2 + 1) < ACSettingManager.getPmng().getTimerCount()) {
				IconText button2 = (IconText) convertView
						.findViewById(R.id.click_remove2);
				button2.setColor(Color.parseColor("#ff0000"));
				button2.setIcon(0xe62e);
				if(mDslv.isDragEnabled())
					button2.setVisibility(View.VISIBLE);
				else
					button2.setVisibility(View.GONE);
				
				button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						ACSettingManager.getPmng().removeTimerAtIndex(
								position * 2 + 1);
						adapter.notifyDataSetChanged();

					}
				});
				Relayout.scaleView(button2);
				
				
				LinearLayout textPanel2 = (LinearLayout) convertView
						.findViewById(R.id.text2);
				TimerModeRow modeRow2 = new TimerModeRow(context, null,
						(position * 2 + 1), this);
				textPanel2.addView(modeRow2);
				modeRow2.setSceneID((position * 2 + 1), mDslv.isDragEnabled());
			}

			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// return false ==> won't call onItemClick.
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// return false ==> won't call onItemClick.
			return false;
		}

	}

}
