/*
 * Shows one scene list fragment under a fixed tag and switches it between a view mode and an
 * editing mode from action bar buttons. onCreate adds the fragment only on first launch; on a
 * restore it only hands this activity back to the fragment as its callback. Other methods find the
 * fragment by that tag and push drag, sort and remove switches into its controller and list.
 * isEditingMode is the shared state: startEditMode and exitEditingMode swap an action bar item,
 * then refreshContent copies the flag into all three switches. Scene clicks arrive through call
 * and open the scene editor, whose return ends editing mode and saves.
 */
package com.mobeta.android.demodslv;

import ac.common.ACSettingManager;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.d3a.defs.BaseFragmentActivity;
import com.d3a.defs.Defs;
import com.sytezo.ActionBar;
import com.sytezo.ActionBarItem;
import com.sytezo.InterfaceCall;
import com.sytezo.MyApp;
import com.sytezo.SceneEditingActivity;
import com.sytezo.SettingActivity;
import com.sytezo.d3a.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class DSLVSceneBed extends BaseFragmentActivity implements InterfaceCall {
	/**
	 * refreshContent copies this flag into all three enabled flags, so values set through
	 * onEnabledOkClick last only until the next refresh.
	 */
	private boolean isEditingMode = false;
	private ActionBar mActionBar;

	/**
	 * Spacer counts passed to every new fragment; options 4 and 5 raise them by one and rebuild
	 * the fragment.
	 */
	private int mNumHeaders = 1;
	private int mNumFooters = 1;

	private int mDragStartMode = DragSortController.ON_DOWN;
	private int mRemoveMode = DragSortController.CLICK_REMOVE;
	private boolean mRemoveEnabled = false;
	private boolean mSortEnabled = false;
	private boolean mDragEnabled = false;
	/**
	 * Every lookup below casts what it finds under this tag, so it relies on the fragment added in
	 * onCreate being present.
	 */
	private String mTag = "dslvTag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_bed_main);
		add_actionbar();

		// A restored activity gets its fragment back from the fragment manager, so adding another
		// would stack two; the recreated fragment has lost its callback field, so only that is set
		// again.
		if (savedInstanceState == null) {
			Log.v("test", "null savedInstanceState");
			getFragmentManager().beginTransaction()
					.add(R.id.test_bed, getNewDslvFragment(), mTag).commit();
		} else {
			Fragment f = getFragmentManager().findFragmentByTag(mTag);
			if (f instanceof DSLVSceneFragmentClicks)
				((DSLVSceneFragmentClicks) f).setInterface(this);
		}
	}

	/**
	 * Remove mode is applied only in buildController when the fragment's view is created, so a
	 * change needs a new fragment; an unchanged mode skips the rebuild.
	 */
	public void onRemoveOkClick(int removeMode) {
		if (removeMode != mRemoveMode) {
			mRemoveMode = removeMode;
			getFragmentManager().beginTransaction()
					.replace(R.id.test_bed, getNewDslvFragment(), mTag)
					.commit();
		}
	}

	public void onDragOkClick(int dragStartMode) {
		// Drag start mode can be changed on the live controller, so no rebuild is needed here.
		mDragStartMode = dragStartMode;
		DSLVSceneFragment df = (DSLVSceneFragment) getFragmentManager()
				.findFragmentByTag(mTag);
		DragSortController c = df.getController();
		c.setDragInitMode(mDragStartMode);
	}

	public void onEnabledOkClick(boolean drag, boolean sort, boolean remove) {
		mSortEnabled = sort;
		mRemoveEnabled = remove;
		mDragEnabled = drag;
		DSLVSceneFragment df = (DSLVSceneFragment) getFragmentManager()
				.findFragmentByTag(mTag);
		DragSortListView dslv = (DragSortListView) df.getListView();
		DragSortController c = df.getController();
		c.setRemoveEnabled(mRemoveEnabled);
		c.setSortEnabled(mSortEnabled);
		dslv.setDragEnabled(mDragEnabled);
	}

	/**
	 * Copies the activity's current switches into the new fragment's public fields, which
	 * buildController and onCreateView read when the view is created.
	 */
	private Fragment getNewDslvFragment() {
		DSLVSceneFragmentClicks f = DSLVSceneFragmentClicks.newInstance(
				mNumHeaders, mNumFooters);
		f.removeMode = mRemoveMode;
		f.removeEnabled = mRemoveEnabled;
		f.dragStartMode = mDragStartMode;
		f.sortEnabled = mSortEnabled;
		f.dragEnabled = mDragEnabled;
		f.setInterface(this);
		return f;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the editing flag each time the activity returns to the front, e.g. after the
		// setting page or the scene editor closes.
		refreshContent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		DSLVSceneFragment df = (DSLVSceneFragment) getFragmentManager()
				.findFragmentByTag(mTag);
		DragSortListView dslv = (DragSortListView) df.getListView();
		DragSortController c = df.getController();

		switch (item.getItemId()) {
		case 1:
			return true;
		case 2:
			return true;
		case 3:
			return true;
		case 4:
			// Starting from 1 header, one selection rebuilds the fragment with 2 header spacers;
			// option 5 does the same for footers.
			mNumHeaders += 1;
			FragmentTransaction t = getFragmentManager().beginTransaction();
			t.replace(R.id.test_bed, getNewDslvFragment(), mTag);
			t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			t.commit();
			return true;
		case 5:
			mNumFooters += 1;
			t = getFragmentManager().beginTransaction();
			t.replace(R.id.test_bed, getNewDslvFragment(), mTag);
			t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			t.commit();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void add_actionbar() {
		mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);

		mActionBar.setTitle(Defs.SCENE_PAGE_TITLE);
		mActionBar.setColor(MyApp.settingmanager().getColor());
		mActionBar.addItem(ActionBarItem.Type.Eye, R.id.action_bar_eye);
		mActionBar.addItem(ActionBarItem.Type.Refresh, R.id.action_bar_refresh);

		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			public void onActionBarItemClicked(int position) {

				// Position -1 comes from the home button; in editing mode it leaves editing
				// instead of closing the activity.
				if (position == -1)
					backback();
				else {
					switch (mActionBar.getItem(position).getItemId()) {

					// The settings item is only added by startEditMode, and in editing mode it
					// adds a scene; the eye item opens settings and the refresh item enters
					// editing mode.
					case R.id.action_bar_settings:
						addOneScene();
						break;

					case R.id.action_bar_eye:
						startSettingPage();
						break;

					case R.id.action_bar_refresh:
						startEditMode();
						break;
					}
				}
			}
		});

	}

	public void startSettingPage() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);

		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void refreshContent() {

		// Removing, sorting and dragging are always on or off together, following isEditingMode.
		mRemoveEnabled = isEditingMode;
		mSortEnabled = isEditingMode;
		mDragEnabled = isEditingMode;
		DSLVSceneFragment df = (DSLVSceneFragment) getFragmentManager()
				.findFragmentByTag(mTag);
		DragSortListView dslv = (DragSortListView) df.getListView();
		DragSortController c = df.getController();
		c.setRemoveEnabled(mRemoveEnabled);
		c.setSortEnabled(mSortEnabled);
		dslv.setDragEnabled(mDragEnabled);
		df.adapter.notifyDataSetChanged();

	}

	public void startEditMode() {
		isEditingMode = true;
		// exitEditingMode removes the same index and puts the refresh item back, so the two
		// methods swap one mode button in place and must alternate.
		mActionBar.removeItem(1);
		mActionBar.addItem(ActionBarItem.Type.Settings, R.id.action_bar_settings);
		mActionBar.setHomeDrawableImage(2);
		refreshContent();
	}

	/**
	 * Unlike call, this uses startActivity, so returning from the editor does not reach
	 * onActivityResult and editing mode stays on.
	 */
	private void addOneScene() {
		ACSettingManager.getPmng().addScene();
		DSLVSceneFragment df = (DSLVSceneFragment) getFragmentManager()
				.findFragmentByTag(mTag);
		df.adapter.notifyDataSetChanged();
		
		// Scrolls to the top before opening the editor on scene index 0.
		df.setSelection(0);
		Intent intent = new Intent(this, SceneEditingActivity.class);
		intent.putExtra("extramsgint0", 0);
		intent.putExtra("extramsgboolean", false);
		startActivity(intent);
	}

	/**
	 * Back press while editing ends editing mode instead of closing the activity.
	 */
	public void backback() {
		if (isEditingMode)
			exitEditingMode();
		else {
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	public void exitEditingMode() {
		isEditingMode = false;
		mActionBar.removeItem(1);
		mActionBar.addItem(ActionBarItem.Type.Refresh, R.id.action_bar_refresh);
		mActionBar.setHomeDrawableImage(1);

		// Scene changes are written through save only when editing ends, so additions, drops and
		// removals made while editing are stored here.
		ACSettingManager.getPmng().save();
		refreshContent();
	}

	@Override
	public void call(Intent intent) {
		if (intent == null)
			return;
		
		// -1 is the default when the extra is missing, so an intent without a scene index opens
		// nothing.
		if (intent.getIntExtra("extramsgint0", -1) != -1) {
			// scene
			Intent t = new Intent(this, SceneEditingActivity.class);

			t.putExtra("extramsgint0", intent.getIntExtra("extramsgint0", 0));
			t.putExtra("extramsgboolean", false);
			// The request code ties the editor's return to onActivityResult below.
			startActivityForResult(t, Defs.REQUEST_CODE_SCENEEDIT_DONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code, a cancelled editor included, ends editing mode.
		if (requestCode == Defs.REQUEST_CODE_SCENEEDIT_DONE) {
			// exit EDIT
			exitEditingMode();
		}
	}
}
