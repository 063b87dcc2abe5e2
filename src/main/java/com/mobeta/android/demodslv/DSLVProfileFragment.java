/*
 * Shows one DragSortListView row per profile held by MyApp.settingmanager(). Dropping a dragged
 * row moves that profile, and removing a row deletes its profile unless it is the selected one.
 * The public mode fields must be set before onCreateView, because buildController reads them once.
 * onCreateView inflates the list and wires the controller. onActivityCreated then attaches the
 * drop and remove listeners, adds spacer headers and footers, and finally sets the adapter.
 */
package com.mobeta.android.demodslv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.IconText;
import com.sytezo.InterfaceCall;
import com.sytezo.MyApp;
import com.sytezo.ProfileRow;
import com.sytezo.d3a.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class DSLVProfileFragment extends ListFragment {

    /**
     * Passed into each ProfileRow that getView creates.
     */
    public String deviceId;

    public void setDeviceId(String id) {
        this.deviceId = id;
    }

    public static DSLVProfileFragment newInstance(int headers, int footers) {

        DSLVProfileFragment f = new DSLVProfileFragment();

        Bundle args = new Bundle();
        args.putInt("headers", headers);
        args.putInt("footers", footers);
        f.setArguments(args);

        return f;
    }

    public DragSortController getController() {
        return mController;
    }

    private DragSortListView mDslv;

    MyArrayAdapter adapter;


    /**
     * The backing list only holds two placeholders. The adapter's getCount takes the row count
     * from settings, and each row's contents come from a ProfileRow built for its position.
     */
    public void setListAdapter() {

        list = new ArrayList<String>();

        for (int index = 0; index < 2; ++index) {
            list.add("");
        }

        adapter = new MyArrayAdapter(getActivity(), getItemLayout(), list);

        setListAdapter(adapter);
    }

    private ArrayList<String> list;

    private DragSortController mController;
    public int dragStartMode = DragSortController.ON_DOWN;
    public boolean removeEnabled = false;
    public int removeMode = DragSortController.FLING_REMOVE;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;


    /**
     * The drag handle and click-remove ids must match views inside each row layout for the
     * controller to find them.
     */
    public DragSortController buildController(DragSortListView dslv) {
        // defaults are
        //   dragStartMode = onDown
        //   removeMode = flingRight
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }

    public class MyArrayAdapter extends ArrayAdapter<String> implements InterfaceCall {
        Context context;
        int layoutResourceId;
        ArrayList<String> data = null;

        public MyArrayAdapter(Context context, int layoutResourceId, ArrayList<String> data) {
            super(context, layoutResourceId, R.id.text, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        /**
         * One row per profile; no row can be clicked (the rows' own buttons take the taps).
         */
        @Override
        public int getCount() {
            return MyApp.settingmanager().getProfileCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ProfileRow holder = null;

            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(R.layout.profile_item_click_remove, parent, false);
                Relayout.scaleView(row);
                Relayout.scaleView((LinearLayout) row.findViewById(R.id.head));
                Relayout.scaleView((LinearLayout) row.findViewById(R.id.foot));

                IconText iconText = (IconText) row.findViewById(R.id.click_remove);
                iconText.setColor(Color.parseColor("#ff0000"));
                iconText.setIcon(58926);
                Relayout.scaleView(iconText);

                IconText dragIcon = (IconText) row.findViewById(R.id.drag_handle);
                dragIcon.setIcon(58904);
                dragIcon.setColor(0xff4b4b4b);
                Relayout.scaleView(dragIcon);

                LinearLayout ll = (LinearLayout) row.findViewById(R.id.text);
                // The adapter passes itself as the callback, so the row can call call() and
                // refresh the list.
                holder = new ProfileRow(context, null, position, this);
                holder.setDeviceId(deviceId);
                ll.addView(holder);
                row.setTag(holder);
            }

            IconText iconText = (IconText) row.findViewById(R.id.click_remove);
            IconText dragIcon = (IconText) row.findViewById(R.id.drag_handle);
            LinearLayout ll = (LinearLayout) row.findViewById(R.id.bglayout);
            holder = (ProfileRow) row.getTag();
            holder.setSceneID(position, mDslv.isDragEnabled());
            if (mDslv.isDragEnabled()) {
                ll.setBackgroundColor(Color.parseColor("#e8e8e8"));
                if (position != MyApp.settingmanager().getProfileSelectedIndex()) {
                    iconText.setVisibility(View.VISIBLE);
                    dragIcon.setVisibility(View.VISIBLE);
                } else {
                    iconText.setVisibility(View.GONE);
                    dragIcon.setVisibility(View.GONE);
                }
            } else {
                ll.setBackgroundColor(Color.parseColor("#e8e8e8"));

                iconText.setVisibility(View.GONE);
                dragIcon.setVisibility(View.GONE);
            }
            return row;
        }

        @Override
        public void call(Intent intent) {
            adapter.notifyDataSetChanged();
        }
    }

    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // A drop onto its own position changes nothing, so both the settings move and
                    // the redraw are skipped.
                    if (from != to) {
                        MyApp.settingmanager().moveProfileFromTo(from, to);
                        adapter.notifyDataSetChanged();
                    }
                }
            };

    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    // The selected profile is never deleted, and a toast explains this. The list
                    // is notified in both cases so a row swiped away is drawn again or dropped.
                    if (which == MyApp.settingmanager().getProfileSelectedIndex()) {
                        Defs.toast(Defs.PROFILE_CANNOT_DELETE);
                    } else {
                        MyApp.settingmanager().removeProfileAtIndex(which);
                    }
                    adapter.notifyDataSetChanged();
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mDslv = (DragSortListView) inflater.inflate(getLayout(), container, false);

        mController = buildController(mDslv);

        // The one controller both draws the floating row and interprets touches.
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


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDslv = (DragSortListView) getListView();

        // disable overscroll glow when list scrolls to top/bottom
        mDslv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mDslv.setDropListener(onDrop);
        mDslv.setRemoveListener(onRemove);

        // Missing arguments mean no headers or footers; newInstance always stores both.
        int numHeaders = 0;
        int numFooters = 0;
        Bundle args = getArguments();
        if (args != null) {
            numHeaders = args.getInt("headers", 0);
            numFooters = args.getInt("footers", 0);
        }

        // Headers and footers are added before setListAdapter, which list views on older Android
        // releases require.
        for (int i = 0; i < numHeaders; ++i) {
            addHeader(getActivity(), mDslv);
        }
        for (int i = 0; i < numFooters; ++i) {
            addFooter(getActivity(), mDslv);
        }

        setListAdapter();
    }

    /**
     * Adds a blank, non-selectable strip whose height is Relayout.cvtDesignDp(3); addFooter does
     * the same at the bottom.
     */
    public static void addHeader(Activity activity, DragSortListView lv) {
        View h = new View(activity);
        h.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, Relayout.cvtDesignDp(3)));
        lv.addHeaderView(h, null, false);
    }

    public static void addFooter(Activity activity, DragSortListView lv) {

        View h = new View(activity);
        h.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, Relayout.cvtDesignDp(3)));
        lv.addFooterView(h, null, false);
    }

    /**
     * Protected so that subclasses can supply a different row or list layout.
     */
    protected int getItemLayout() {
        return R.layout.list_item_click_remove;
    }

    protected int getLayout() {
        return R.layout.dslv_fragment_main;
    }
}
