/*
 * Shows a paged grid of buttons for one control, whose index arrives as the int extra
 * "extramsgint0", along with a boolean extra that decides whether the header's edit button is
 * offered. onCreate picks the layout from the control's button count. inflateEverything then
 * scales and wires the header and builds the ViewPager with its adapter and circle indicator. The
 * edit button flips a local edit flag, and uibutton turns that flag into the background, the edit
 * icon and the back button's visibility, then passes it to the adapter. onResume asks the adapter
 * to refresh its buttons each time the screen comes back.
 */
package com.sytezo;

import ac.common.ACSettingManager;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.BaseFragmentActivity;
import com.d3a.defs.Defs;
import com.d3a.defs.Icons;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class DetailM9ButtonActivity extends BaseFragmentActivity {
	private LinearLayout body;
	private TextView titleView;
	private RelativeLayout header;
	private Button buttonback;
	private RelativeLayout buttonbg;
	private IconText buttonicon;
	private Button buttonedit;
	private RelativeLayout buttoneditbg;
	private IconText buttonediticon;
	
	private int mCtrlID;
	private boolean mEditing;
	/**
	 * Toggled by the edit button. It starts false, so the screen opens in the normal look, and it
	 * only takes effect while mEditing is false.
	 */
	private boolean mButtongEditing = false;
	
	private LinearLayout rootbg;
	
	TestFragmentAdapter mAdapter;

    ViewPager mPager;

    PageIndicator mIndicator;
    
    private RelativeLayout footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If an extra is missing, the screen falls back to control 0 and non-editing mode.
		mCtrlID = getIntent().getIntExtra("extramsgint0", 0);
		mEditing = getIntent().getBooleanExtra("extramsgboolean", false);
		
		// Only counts of 32 and 56 have a layout. For any other count the screen closes
		// before inflateEverything runs.
		int bn = ACSettingManager.getPmng().getButtonNumForMButton(mCtrlID);
		
		if (bn == 32)
			setContentView(R.layout.activity_detail_mbutton32);
		else if (bn == 56)
			setContentView(R.layout.activity_detail_mbutton56);
		else {
			// The return keeps inflateEverything from looking up views in a layout that was never
			// set.
			finish();
			return;
		}
		inflateEverything();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Relies on mAdapter, which loadButtons creates during onCreate.
		uiiconandcolor();
	}
	
	private void uiiconandcolor() {	
		mAdapter.refreshButtons();
    }
	
	private void inflateEverything() {
		//always fixed main view
		rootbg = (LinearLayout)findViewById(R.id.rootbg);
		Relayout.scaleView(rootbg);
		header = (RelativeLayout)findViewById(R.id.header);
		Relayout.scaleView(header);
		body = (LinearLayout)findViewById(R.id.body);
		Relayout.scaleView(body);
		footer = (RelativeLayout)findViewById(R.id.footer);
		Relayout.scaleView(footer);
		
		//header
		titleView = (TextView)findViewById(R.id.titletext);
		titleView.setText(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlID));
		titleView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(titleView);
		buttonback = (Button)findViewById(R.id.backbutton);
		Relayout.scaleView(buttonback);
		buttonbg = (RelativeLayout)findViewById(R.id.buttonbg);
		Relayout.scaleView(buttonbg);
		buttonicon = (IconText)findViewById(R.id.buttonicon);
		buttonicon.setIcon(Icons.ICON_BACK);
		buttonicon.setColor(Color.BLACK);
		Relayout.scaleView(buttonicon);
		
		buttonback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyApp.settingmanager().playClick();
				backback();
			}
		});
		
		buttonedit = (Button)findViewById(R.id.editbutton);
		buttoneditbg = (RelativeLayout)findViewById(R.id.editbuttonbg);
		Relayout.scaleView(buttoneditbg);
		buttonediticon = (IconText)findViewById(R.id.editbuttonicon);
		buttonediticon.setIcon(Icons.ICON_EDIT);
		buttonediticon.setColor(Color.BLACK);
		Relayout.scaleView(buttonediticon);
		
		buttonedit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyApp.settingmanager().playClick();
				editstate();
			}
		});
		
		Relayout.setButtonStateChangeListener(buttonback);
		new AniPress(buttonback,buttonicon,Defs.AniType.Scale120);
		new AniPress(buttonedit,buttonediticon,Defs.AniType.Scale120);
		
		// loadButtons must run before uibutton, because uibutton calls mAdapter.setButtonEditing
		// whenever mEditing is false.
		loadButtons();
		
		uibutton();
	}
	
	private void loadButtons() {
		// The adapter gets the control index and the mEditing flag up front; the toggled edit flag
		// reaches it later through setButtonEditing.
		mAdapter = new TestFragmentAdapter(getSupportFragmentManager(),mCtrlID,mEditing);

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        
        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator = indicator;
        indicator.setViewPager(mPager);

        // The indicator colours are ARGB hex with alpha 7f, so the dots are about half
        // transparent.
        indicator.setSnap(true);
        indicator.setPageColor(Color.parseColor("#7fc0c0c0"));
        indicator.setStrokeColor(Color.parseColor("#7f7f7f7f"));
        indicator.setFillColor(Color.parseColor("#7f7f7f7f"));
	}
	
	public void backback() {
		this.finish();
	}
	
	public void buttonPressed() {
		Defs.vlog("button pressed");
	}
	
	/**
	 * Each press flips the flag, so two presses return to the normal look.
	 */
	public void editstate() {
		mButtongEditing = !mButtongEditing;

		uibutton();
	}
	
	/**
	 * When mEditing is true, the edit button is hidden and the adapter is not told anything here.
	 * Otherwise, after one press of edit the flag is true: the root gets the red corner
	 * background, the edit icon becomes OK and the back button's background is hidden. A second
	 * press restores corner_bg, the edit icon and the back button.
	 */
	private void uibutton() {
		if (mEditing) {
			buttoneditbg.setVisibility(View.GONE);
		} else {
			buttoneditbg.setVisibility(View.VISIBLE);
			
			if (mButtongEditing) {
				rootbg.setBackground(getResources().getDrawable(R.drawable.corner_bg_red));
				buttonediticon.setIcon(Icons.ICON_OK);
				buttonbg.setVisibility(View.GONE);
			} else {
				rootbg.setBackground(getResources().getDrawable(R.drawable.corner_bg));
				buttonediticon.setIcon(Icons.ICON_EDIT);
				buttonbg.setVisibility(View.VISIBLE);
			}
			
			// Sent on every call, including the first one from inflateEverything, so the adapter
			// starts out with false.
			mAdapter.setButtonEditing(mButtongEditing);
		}
	}
}
