/*
 * Variant of the scene fragment that reapplies one editable flag to its controller and list
 * whenever it resumes or is shown again. refreshData stores the flag and switches removing,
 * sorting and dragging together before redrawing. normalMode only resets the public fields
 * buildController and onCreateView read, so it affects only a view built afterwards.
 */
package com.mobeta.android.demodslv;

import ac.activity.HomeActivity;

import android.os.Bundle;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class DSLVSceneFragmentClicks extends DSLVSceneFragment {

	/**
	 * Starts false and changes only through refreshData's argument.
	 */
	private boolean isEditable;

	public static DSLVSceneFragmentClicks newInstance(int numHeaders,
			int numFooters) {
		DSLVSceneFragmentClicks f = new DSLVSceneFragmentClicks();
		Bundle args = new Bundle();
		args.putInt("headers", numHeaders);
		args.putInt("footers", numFooters);
		f.setArguments(args);
		return f;
	}

	@Override
	public void initActivity(HomeActivity activity) {

		showActionBar(activity);
		activity.changeActionbarForScene();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData(isEditable);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A hidden fragment is not redrawn; the flag is reapplied once it shows again.
		if (hidden == false)
			refreshData(isEditable);
	}

	public void refreshData(boolean isEditable) {
		this.isEditable = isEditable;

		// getListView needs the fragment's view, so refreshData must run only after onCreateView.
		DragSortListView dslv = (DragSortListView) getListView();
		getController().setRemoveEnabled(isEditable);
		getController().setSortEnabled(isEditable);
		dslv.setDragEnabled(isEditable);
		adapter.notifyDataSetChanged();
	}

	public void normalMode() {

		dragStartMode = DragSortController.ON_DOWN;
		removeMode = DragSortController.CLICK_REMOVE;
		removeEnabled = false;
		sortEnabled = false;
		dragEnabled = false;
	}
}
