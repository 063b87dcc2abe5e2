/*
 * Adds an edit mode to the timer list. The action bar set in initActivity offers back and edit;
 * edit swaps it for save and add and turns on sorting and removal, and save uploads the timers and
 * swaps it back. refreshData is the one switch for that mode: it stores the flag so resuming and
 * unhiding reapply it, and it needs the list, controller and adapter from the parent's setup.
 * After creation the timers for the current device are downloaded and, on success, shown
 * read-only.
 */
package com.mobeta.android.demodslv;

import ac.activity.BaseActivity;
import ac.activity.HomeActivity;
import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;

import android.os.Bundle;
import android.view.View;

import com.d3a.defs.Defs;
import com.d3a.defs.LS;
import com.sytezo.d3a.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class DSLVTimerFragmentClicks extends DSLVTimerFragment {

	public static DSLVTimerFragmentClicks newInstance(int headers, int footers) {
		DSLVTimerFragmentClicks f = new DSLVTimerFragmentClicks();

		Bundle args = new Bundle();
		args.putInt("headers", headers);
		args.putInt("footers", footers);
		f.setArguments(args);

		return f;
	}

    /**
     * Set only by initActivity and used by the action-bar listeners, so initActivity must run
     * before any of them fire.
     */
    private HomeActivity homeActivity;
    
    @Override
    public void initActivity(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
        homeActivity.changeCustomActionBar(R.string.timerFragmentTitle,backClickedListener,edit, "e635", "e629");
    }
    
    final View.OnClickListener backClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            homeActivity.removeTimer();
            homeActivity.reloadScene();
        }
    };
    
	final View.OnClickListener add = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ACSettingManager.getPmng().addTimer();
			// The list stays editable, and the redraw picks up the added timer through getCount.
			refreshData(true);
		}
	};

	final View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Saving and uploading come first; then the bar returns to back and edit and the list
        	// becomes read-only.
        	ACSettingManager.getPmng().saveTimersToPlistNewAndUploadToServer(homeActivity, true);
        	homeActivity.changeCustomActionBar(R.string.timerFragmentTitle,backClickedListener,edit, "e635", "e629");
			refreshData(false);
        }
    };

	final View.OnClickListener edit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With the child lock on, edit mode is refused and only a toast is shown.
			if (HomeSettingManager.isChildLockOn()) {
				((BaseActivity) getActivity()).showToast(R.string.childLockInf);
			} else {
				refreshData(true);
				homeActivity.changeCustomActionBar(R.string.timerFragmentTitle,saveListener,add, "e616", "e6bc");
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		refreshData(isEditable);
	}
	
	@Override
    public void onHiddenChanged(boolean hidden) {
	    super.onHiddenChanged(hidden);
	    if(!hidden) refreshData(isEditable);
    }
	
	/**
	 * Last mode passed to refreshData; false until edit or add is pressed.
	 */
	private boolean isEditable;
	
	public void refreshData(boolean editable) {
		isEditable = editable;
		DragSortListView mDslv = (DragSortListView) getListView();
		
		getController().setRemoveEnabled(editable);
		getController().setSortEnabled(editable);
		mDslv.setDragEnabled(editable);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only changes a controller built after this call, because buildController reads these fields
	 * in onCreateView.
	 */
	public void normalMode() {
		dragStartMode = DragSortController.ON_DOWN;
		removeMode = DragSortController.CLICK_REMOVE;
		removeEnabled = false;
		sortEnabled = false;
		dragEnabled = false;
	}

	/**
	 * Called when activity's onCreate() method has returned. Creates and sets
	 * the list adapter.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the parent has set the adapter, which refreshData in onSuccess uses.
		downloadTimersFromServer();
	}

	public void downloadTimersFromServer() {
		ACSettingManager.downloadTimerlist(
				HomeSettingManager.getCurrentDeviceId(),
				new ACSettingManager.DownloadTask.DownloadListener() {

					@Override
					public void onSuccess() {
						ACSettingManager.getPmng()
								.updateTimerDictFromServer();
						// Success and failure each toast a fixed string from LS.defStr; failure
						// leaves the shown list and its mode as they were.
						Defs.toast(LS.defStr[288]);
						refreshData(false);
					}

					@Override
					public void onFail(String err) {
						Defs.toast(LS.defStr[289]);
					}
				});
	}
}
