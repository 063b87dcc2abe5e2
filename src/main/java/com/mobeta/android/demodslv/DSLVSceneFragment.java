/*
 * Shows scenes two per row in a drag-sort list and turns drags and remove taps into changes of the
 * shared scene store. The controller is built from public fields the host sets before the view
 * exists; spacer headers and footers come from the arguments, then an adapter is installed whose
 * row count comes from the scene store, not its placeholder list. After each store change the
 * adapter is told to redraw. Scene rows get the adapter as their callback, which forwards to the
 * fragment and from there to the InterfaceCall given to setInterface.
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

import com.d3a.defs.Icons;
import com.d3a.defs.Relayout;
import com.sytezo.IconText;
import com.sytezo.InterfaceCall;
import com.sytezo.SceneModeRow;
import com.sytezo.d3a.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class DSLVSceneFragment extends BaseListFragment implements InterfaceCall {

	private DragSortListView mDslv;
	private DragSortController mController;

	public MyArrayAdapter adapter;
	private InterfaceCall mCall;

	/**
	 * Must be set again after the fragment is recreated; until then call passes nothing on.
	 */
	public void setInterface(InterfaceCall call) {
		this.mCall = call;
	}

	public void call(Intent intent) {
		if (mCall != null) {
			mCall.call(intent);
		}
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {

			if (from != to) {
				// from and to are list rows of two scenes each: the row's scenes take the places of
				// the target row's, e.g. row 0 to row 2 turns A,B,C,D,E,F into C,D,E,F,A,B.
				int last = ACSettingManager.getPmng().getSceneCount() - 1;
				// The bound on i stops a one-scene final row from moving a second scene, e.g. 5
				// scenes, row 2 to row 0: scene 4 moves to 0 and i=1 stops at 5 > 4. Moving down,
				// each move pulls the next scene into index from*2, so both moves take from there.
				for (int i = 0; i < 2 && from * 2 + i <= last; i++)
					ACSettingManager.getPmng().moveSceneFromTo(from < to ? from * 2 : from * 2 + i,
							Math.min(from < to ? to * 2 + 1 : to * 2 + i, last));
				adapter.notifyDataSetChanged();
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {

			// which is a row; the remove id marks the row's left scene
			ACSettingManager.getPmng().removeSceneAtIndex(which * 2);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Defaults for a fragment built by newInstance alone; DSLVSceneBed overwrites all five before
	 * attaching, and only buildController and onCreateView read them.
	 */
	public int dragStartMode = DragSortController.ON_DOWN;
	public boolean removeEnabled = false;
	public int removeMode = DragSortController.FLING_REMOVE;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;


	public static DSLVSceneFragment newInstance(int numHeaders, int numFooters) {
		DSLVSceneFragment f = new DSLVSceneFragment();
		Bundle args = new Bundle();
		args.putInt("headers", numHeaders);
		args.putInt("footers", numFooters);
		f.setArguments(args);
		return f;
	}

	public DragSortController getController() {
		return mController;
	}

	public void setListAdapter() {
		// The two empty strings only give ArrayAdapter a backing list; getCount ignores it, so
		// they never decide how many rows show.
		ArrayList<String> items = new ArrayList<String>();
		
		for (int trav = 0; trav < 2; trav++)
			items.add("");

		adapter = new MyArrayAdapter(getActivity(),
				getItemLayout(), items,this);
		setListAdapter(adapter);
	}

	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The fragment layout's root must itself be a DragSortListView, since the inflated view is
		// cast to one directly.
		View v = inflater.inflate(getLayout(), container, false);

		mDslv = (DragSortListView) v;

		mController = buildController(mDslv);
		// The controller serves as both float view manager and touch listener, so its handle and
		// remove ids decide where drags and removals start.
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(dragEnabled);
		mDslv.setVerticalScrollBarEnabled(false);
		mDslv.setDivider(null);
		mDslv.setDividerHeight(0);
		mDslv.setClickable(false);
		mDslv.setLongClickable(false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mDslv = (DragSortListView) getListView();
		mDslv.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mDslv.setDropListener(onDrop);
		mDslv.setRemoveListener(onRemove);

		// Missing arguments give zero spacers; newInstance always supplies both.
		int numHeaders = 0;
		int numFooters = 0;
		Bundle b = getArguments();
		if (b != null) {
			numHeaders = b.getInt("headers", numHeaders);
			numFooters = b.getInt("footers", numFooters);
		}

		for (int trav = 0; trav < numHeaders; trav++) {
			addHeader(getActivity(), mDslv);
		}
		for (int trav = 0; trav < numFooters; trav++) {
			addFooter(getActivity(), mDslv);
		}

		setListAdapter();
	}

	public static void addHeader(Activity activity,
			DragSortListView lv) {

		View v = new View(activity);

		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				Relayout.cvtDesignDp(2)));
		// Each spacer is a blank full-width view whose height comes from Relayout.cvtDesignDp(2);
		// passing false makes it unselectable.
		lv.addHeaderView(v, null, false);

	}

	public static void addFooter(Activity activity,
			DragSortListView lv) {

		View v = new View(activity);
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				Relayout.cvtDesignDp(2)));
		lv.addFooterView(v, null, false);

	}

	protected int getItemLayout() {
		return R.layout.list_item_click_remove;
	}

	protected int getLayout() {
		return R.layout.dslv_fragment_main;
	}

	public class MyArrayAdapter extends ArrayAdapter<String> implements InterfaceCall{
		Context context;
		int layoutResourceId;
		ArrayList<String> data;
		InterfaceCall mCall;

		public MyArrayAdapter(Context context, int layoutResourceId,
				ArrayList<String> data,InterfaceCall call) {

			super(context, layoutResourceId, R.id.text, data);

			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
			this.mCall = call;
		}

		/**
		 * Each row shows two scenes.
		 */
		@Override
		public int getCount() {
			int count = ACSettingManager.getPmng().getSceneCount();
			// Rounds up, e.g. 5 scenes give 5/2 + 5%2 = 3 rows, the last holding one scene.
			return count / 2 + count % 2;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// With every row disabled the list itself handles no row clicks; taps reach the row's
			// own icons and scene views instead.
			return false;
		}

		@Override
		public void call(Intent intent) {
			mCall.call(intent);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call rather than reusing convertView, so each
			// redraw reflects the current store and drag state.
			View v = ((Activity) context).getLayoutInflater().inflate(
					R.layout.scene_item, parent, false);
			Relayout.scaleView(v);

			LinearLayout ll = (LinearLayout) v.findViewById(R.id.head);
			Relayout.scaleView(ll);
			ll.setBackgroundColor(Color.parseColor("#00ffffff"));

			ll = (LinearLayout) v.findViewById(R.id.foot);
			Relayout.scaleView(ll);

			IconText icon = (IconText) v.findViewById(R.id.click_remove);
			icon.setColor(Color.parseColor("#ff0000"));
			icon.setIcon(Icons.SCENE_ROW_DELETE);
			Relayout.scaleView(icon);
			// Delete icons show only while dragging is enabled, which the host switches together
			// with editing mode.
			if (mDslv.isDragEnabled())
				icon.setVisibility(View.VISIBLE);
			else
				icon.setVisibility(View.GONE);

			icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Row p holds scenes 2p and 2p+1, e.g. row 1 shows scenes 2 and 3; this icon
					// removes the left one.
					int i = position * 2;

					ACSettingManager.getPmng().removeSceneAtIndex(i);
					adapter.notifyDataSetChanged();
				}
			});

			ll = (LinearLayout) v.findViewById(R.id.text);
			int sceneindex = position * 2;
			SceneModeRow scene1 = new SceneModeRow(context, null,sceneindex,this);
			ll.addView(scene1);
			scene1.setSceneID(sceneindex, mDslv.isDragEnabled());

			sceneindex++;
			// The right half is filled only when that scene exists, so an odd scene count leaves
			// the last row's right side as the layout defines it.
			if (sceneindex < ACSettingManager.getPmng().getSceneCount()) {
				icon = (IconText) v.findViewById(R.id.click_remove2);
				icon.setColor(Color.parseColor("#ff0000"));
				icon.setIcon(Icons.SCENE_ROW_DELETE);
				if (mDslv.isDragEnabled())
					icon.setVisibility(View.VISIBLE);
				else
					icon.setVisibility(View.GONE);
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// position is captured when the row is drawn; after the removal,
						// notifyDataSetChanged redraws every row with the shifted indexes.
						int i = position * 2 + 1;
						ACSettingManager.getPmng().removeSceneAtIndex(i);
						adapter.notifyDataSetChanged();
					}
				});
				Relayout.scaleView(icon);

				ll = (LinearLayout) v.findViewById(R.id.text2);
				SceneModeRow scene2 = new SceneModeRow(context, null,sceneindex,this);
				ll.addView(scene2);
				scene2.setSceneID(sceneindex, mDslv.isDragEnabled());
			}

			return v;
		}

	}

}
