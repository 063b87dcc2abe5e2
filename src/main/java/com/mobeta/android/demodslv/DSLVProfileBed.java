/*
 * Hosts the profile list fragment under the tag mTag and switches it between view mode and editing
 * mode from a custom action bar. In view mode the bar shows a Refresh item, which enters editing
 * mode. In editing mode that item is replaced by Settings, which appends a profile through the
 * settings manager. The home button leaves editing mode, or closes the activity when not editing.
 * The drag, sort and remove flags follow isEditingMode and are pushed into the live fragment by
 * refreshContent, which runs from onResume and on every mode change.
 */
package com.mobeta.android.demodslv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.d3a.defs.BaseFragmentActivity;
import com.sytezo.ActionBar;
import com.sytezo.ActionBarItem;
import com.sytezo.MyApp;
import com.sytezo.d3a.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class DSLVProfileBed extends BaseFragmentActivity {

    private ActionBar mActionBar;
    private boolean isEditingMode = false;
    /**
     * One header and one footer are passed to each new fragment, and each becomes a thin blank
     * spacer.
     */
    private int     mNumHeaders   = 1;
    private int     mNumFooters   = 1;

    private int mDragStartMode = DragSortController.ON_DOWN;
    private int mRemoveMode = 0;
    private boolean mRemoveEnabled = false;
    private boolean mSortEnabled = false;
    private boolean mDragEnabled = false;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_bed_main);

        add_actionbar();

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one under the same tag.
        if (savedInstanceState == null) {
            Log.v("test", "null savedInstanceState");
            getSupportFragmentManager().beginTransaction().add(R.id.test_bed, getNewDslvFragment(), mTag).commit();
        }

        deviceId = this.getIntent().getStringExtra("deviceId");

    }

    /**
     * removeMode is read only when a controller is built, so a new fragment replaces the old one
     * instead of the existing controller being updated.
     */
    public void onRemoveOkClick(int removeMode) {

        if (removeMode != mRemoveMode) {
            mRemoveMode = removeMode;
            getSupportFragmentManager().beginTransaction().replace(R.id.test_bed, getNewDslvFragment(), mTag).commit();
        }

    }

    private String mTag = "profileTag";

    /**
     * Adds the profile to settings first, then tells the adapter to refresh. The adapter takes its
     * row count from settings, so the new row appears.
     */
    private void addOneProfile() {
        MyApp.settingmanager().addProfile();

        DSLVProfileFragment fragment = (DSLVProfileFragment) getSupportFragmentManager().findFragmentByTag(mTag);
        fragment.adapter.notifyDataSetChanged();
    }

    public void onDragOkClick(int mode) {
        mDragStartMode = mode;
        DSLVProfileFragment fragment = (DSLVProfileFragment) getSupportFragmentManager().findFragmentByTag(mTag);
        fragment.getController().setDragInitMode(mode);
    }

    public void onEnabledOkClick(boolean dragEnabled, boolean sortEnabled, boolean removeEnabled) {
        mSortEnabled = sortEnabled;
        mRemoveEnabled = removeEnabled;
        mDragEnabled = dragEnabled;

        DSLVProfileFragment fragment = (DSLVProfileFragment) getSupportFragmentManager().findFragmentByTag(mTag);
        DragSortListView dslv = (DragSortListView) fragment.getListView();
        fragment.getController().setRemoveEnabled(mRemoveEnabled);
        fragment.getController().setSortEnabled(mSortEnabled);
        dslv.setDragEnabled(mDragEnabled);
    }


    /**
     * Copies the current mode flags into the new fragment before it builds its controller, so a
     * replacement keeps the current settings. deviceId is read from the intent again here because
     * onCreate creates this fragment before it sets the field.
     */
    private Fragment getNewDslvFragment() {

        DSLVProfileFragmentClicks f = DSLVProfileFragmentClicks.newInstance(mNumHeaders, mNumFooters);
        f.removeMode = mRemoveMode;
        f.removeEnabled = mRemoveEnabled;
        f.dragStartMode = mDragStartMode;
        f.sortEnabled = mSortEnabled;
        f.dragEnabled = mDragEnabled;

        f.deviceId = this.getIntent().getStringExtra("deviceId");

        return f;
    }

    private void add_actionbar() {

        mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);

        mActionBar.addItem(ActionBarItem.Type.Refresh, R.id.action_bar_refresh);

        mActionBar.setTitle("");

        mActionBar.setColor(MyApp.settingmanager().getColor());

        mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
            @Override
            public void onActionBarItemClicked(int position) {
                // -1 is the home button
                if (position == -1) {
                    backback();
                } else {
                    // Items are matched by resource id rather than position, because position 0
                    // holds Refresh in view mode and Settings in editing mode.
                    int itemId = mActionBar.getItem(position).getItemId();
                    if (itemId == R.id.action_bar_refresh) {
                        startEditMode();
                    } else if (itemId == R.id.action_bar_settings) {
                        addOneProfile();
                    }
                }
            }
        });
    }

    /**
     * Editing mode enables remove, sort and drag together, and the notify call redraws the rows so
     * the row icons appear or hide with it. This expects the fragment under mTag to already have
     * its list and adapter.
     */
    public void refreshContent() {

        mRemoveEnabled = isEditingMode;
        mSortEnabled = isEditingMode;
        mDragEnabled = isEditingMode;
        DSLVProfileFragment fragment = (DSLVProfileFragment) getSupportFragmentManager().findFragmentByTag(mTag);
        DragSortListView dslv = (DragSortListView) fragment.getListView();
        fragment.getController().setRemoveEnabled(mRemoveEnabled);
        fragment.getController().setSortEnabled(mSortEnabled);
        dslv.setDragEnabled(mDragEnabled);
        fragment.adapter.notifyDataSetChanged();

    }

    /**
     * The Refresh item at position 0 is removed and Settings is added in its place; backback
     * restores it.
     */
    public void startEditMode() {
        isEditingMode = true;
        mActionBar.removeItem(0);
        mActionBar.addItem(ActionBarItem.Type.Settings, R.id.action_bar_settings);
        mActionBar.setHomeDrawableImage(2);
        refreshContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshContent();

    }

    /**
     * Outside editing mode the activity finishes with a slide-to-the-right transition.
     */
    public void backback() {
        if (isEditingMode) {
            isEditingMode = false;
            mActionBar.removeItem(0);
            mActionBar.addItem(ActionBarItem.Type.Refresh, R.id.action_bar_refresh);
            mActionBar.setHomeDrawableImage(1);
            refreshContent();
        } else {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }
}
