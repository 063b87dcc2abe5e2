/*
 * Screen for one multi-button control. onCreate reads the control, floor and room ids and a
 * scene-editing flag from the Intent, then picks a 32- or 56-button layout from the control's
 * button count. It wires the title, the subtitle and a ViewPager of button pages fed by
 * TestFragmentAdapter. The first window focus plays a two-stage entry animation, and back plays an
 * exit animation, then finishes. Tapping the icon button toggles button-editing mode, and uibutton
 * pushes that state to the header icons and the adapter. onResume asks the adapter to refresh its
 * buttons.
 */
package com.sytezo;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.d3a.defs.BaseFragmentActivity;
import com.d3a.defs.Defs;
import com.d3a.defs.Icons;
import com.d3a.defs.QuickFile;
import com.d3a.defs.Relayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.sytezo.d3a.R;
import com.nineoldandroids.animation.Animator;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class M9ButtonActivity extends BaseFragmentActivity {
	// 动画时间
	private int dura1 = 300;
	/**
	 * Durations in milliseconds for the YoYo animations: dura1 for the entry slide, dura2 for the
	 * text and body background, dura3 for the exit, dura4 for the body and footer.
	 */
	private int dura2 = 200;
	private int dura3 = 150;
	private int dura4 = 1200;
	/**
	 * Cleared on the first focus gain, so the entry animation plays once per activity instance.
	 */
	private boolean firstin = true;
	
	/**
	 * Scene-editing mode from the Intent. It disables the icon-button toggle, keeps the settings
	 * icon hidden, and is passed to the adapter.
	 */
	private boolean mEditing;
	private int mCtrlID;
	private int mFloorId;
	private int mRoomId;
	TestFragmentAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;
    /**
     * Button-editing mode, flipped by press(). While true, taps on the back button are ignored.
     */
    private boolean mButtongEditing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Each extra falls back to 0 or false when it is missing.
		mCtrlID = intent.getIntExtra("extramsgint0", 0);
		mFloorId = intent.getIntExtra("extramsgint1", 0);
		mRoomId = intent.getIntExtra("extramsgint2", 0);
		mEditing = intent.getBooleanExtra("extramsgboolean", false);
		int iNumber = ACSettingManager.getPmng().getButtonNumForMButton(mCtrlID);
		
		 if (iNumber == 32) {
			 setContentView(R.layout.activity_mbutton32);
		 } else if (iNumber == 56) {
			 setContentView(R.layout.activity_mbutton56);
		 }

		 // Must run after setContentView, because it looks up views in the chosen layout.
		 inflateEverything();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including after a dialog activity closes, so
		// button icons and colors are refreshed through the adapter.
		uiiconandcolor();
	}
	
	private void uiiconandcolor() {
		mAdapter.refreshButtons();
	}

	private RelativeLayout mShadow;
	private RelativeLayout mRectBg;
	private RelativeLayout mTextRegion;
	private TextView mainTextView;
	private TextView subTextView;
	private RelativeLayout mGraphicRegion;
	private RelativeLayout bodybg;
	private RelativeLayout body;
	private RelativeLayout footer;
	private Button mIconButton;
	private IconText iconTextSet;
	private IconText iconText;
	private Button mBackButton;
	private void inflateEverything() {
		mShadow = (RelativeLayout) findViewById(R.id.shadow);
		// These regions start fully transparent; ani1 and ani2 animate them in.
		mShadow.setAlpha(0);
		mRectBg = (RelativeLayout) findViewById(R.id.rectbg);
		Relayout.scaleView(mRectBg);
		mRectBg.setAlpha(0);
		mTextRegion = (RelativeLayout) findViewById(R.id.textregion);
		Relayout.scaleView(mTextRegion);
		mTextRegion.setAlpha(0);
		mainTextView = (TextView) findViewById(R.id.maintitle);
		mainTextView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mainTextView);
		subTextView = (TextView) findViewById(R.id.subtitle);
		subTextView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(subTextView);
		iconText = (IconText) findViewById(R.id.icontext);
		Relayout.scaleView(iconText);
		
		iconTextSet = (IconText) findViewById(R.id.icontextset);
		Relayout.scaleView(iconTextSet);
		iconTextSet.setIcon(0xe612);
		iconTextSet.setColor(0xff4b4b4b);
		
		mIconButton = (Button) findViewById(R.id.iconbutton);
		Relayout.scaleView(mIconButton);
		if (mEditing == false) {
			// The toggle is only wired outside scene editing. With child lock on, a toast is shown
			// and button-editing mode is left unchanged.
			mIconButton.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {if (HomeSettingManager.isChildLockOn()){Toast.makeText(M9ButtonActivity.this, R.string.childLockInf, Toast.LENGTH_SHORT).show();}else{press();}}});
			new AniPress(mIconButton, iconText, Defs.AniType.Scale120);
		}
		
		mBackButton = (Button) findViewById(R.id.backbutton);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only acts outside button-editing mode; onBackPressed calls back() without this
				// check and without the click sound.
				if (mButtongEditing == false) {
					MyApp.settingmanager().playClick();
					back();
				}
			}
		});

		// 内容。
		mainTextView.setText(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlID));
		// 副标题：楼层名-房间名
		String name = ACSettingManager.getPmng().getFloorFirstNameAtFloor(mFloorId) + "-" + ACSettingManager.getPmng().getRoomFirstNameAtFloor(mFloorId, mRoomId);
		// Subtitle is "floor name-room name".
		subTextView.setText(name);

		mGraphicRegion = (RelativeLayout) findViewById(R.id.graphicregion);
		Relayout.scaleView(mGraphicRegion);

		bodybg = (RelativeLayout) findViewById(R.id.bodybg);
		Relayout.scaleView(bodybg);
		bodybg.setAlpha(0);

		// Adds a child that paints the raised panel filling the body background.
		bodybg.addView(new MButtonShadow(this));
		
		body = (RelativeLayout) findViewById(R.id.body);
		Relayout.scaleView(body);
		body.setAlpha(0);

		footer = (RelativeLayout) findViewById(R.id.footer);
		Relayout.scaleView(footer);
		footer.setAlpha(0);

		// 加载子图标。
		loadButtons();
		
		// Must run after loadButtons, since it calls mAdapter.setButtonEditing.
		uibutton();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Starting here rather than in onCreate waits until the window is shown and the views have
		// their size.
		if (hasFocus) {
			if (firstin) {
				firstin = false;
				ani1();
			}
		}
	}
	
	private void back() {
		Animator.AnimatorListener bListener = new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				finish();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		};
		YoYo.with(Techniques.FadeOut).duration(dura3).playOn(mShadow);
		// Both animations start together for dura3 ms. finish() is called only when the slide on
		// mRectBg ends.
		YoYo.with(Techniques.SlideOutDown).duration(dura3).withListener(bListener).playOn(mRectBg);
	}

	// 点击了按键。
	protected void press() {
		MyApp.settingmanager().playClick();
		// Each press flips the mode, and uibutton applies it to the icons and the adapter.
		mButtongEditing = !mButtongEditing;
		uibutton();
	}
	
	private void ani1() {
		Animator.AnimatorListener bListener = new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				ani2();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		};
		YoYo.with(Techniques.FadeIn).duration(dura1).playOn(mShadow);
		// The listener on mRectBg chains the second stage: ani2 starts when this slide ends.
		YoYo.with(Techniques.SlideInUp).duration(dura1).withListener(bListener).playOn(mRectBg);
	}
	
	/**
	 * All four fades start together. The text region and body background finish after dura2 (200
	 * ms); the body and footer take dura4 (1200 ms).
	 */
	protected void ani2() {
		YoYo.with(Techniques.FadeIn).duration(dura2).playOn(mTextRegion);
		YoYo.with(Techniques.FadeIn).duration(dura2).playOn(bodybg);
		YoYo.with(Techniques.FadeIn).duration(dura4).playOn(body);
		YoYo.with(Techniques.FadeIn).duration(dura4).playOn(footer);
	}
	
	// 加载子图标。
	private void loadButtons() {
        // The adapter receives the control id and the scene-editing flag, which it uses to build
        // the button pages.
        mAdapter = new TestFragmentAdapter(getSupportFragmentManager(), mCtrlID, mEditing);

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        
        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator = indicator;
        indicator.setViewPager(mPager);
        // With snap on, the filled circle jumps to a page once it is selected instead of following
        // the drag.
        indicator.setSnap(true);
        
        // 设置指示器颜色
		indicator.setPageColor(Color.parseColor("#7fc0c0c0"));
		indicator.setStrokeColor(Color.parseColor("#7fc0c0c0"));
		indicator.setFillColor(Color.parseColor("#7f7f7f7f"));
	}
	
	private void uibutton() {
		// Green shader while button editing, gray otherwise.
		iconText.setShader(mButtongEditing ? Defs.colorShader(280, 0xff00ff00) : Defs.grayShader(280));
		iconTextSet.setVisibility(mButtongEditing ? View.GONE : View.VISIBLE);
		// Scene editing hides the settings icon whatever the button-editing state.
		if (mEditing) {
			iconTextSet.setVisibility(View.GONE);
		}
		int id = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlID));
		// Shows Icons.ICON_OK while button editing; otherwise shows the control's stored off-state
		// icon, converted from hex.
		iconText.setIcon(mButtongEditing ? Icons.ICON_OK : id);
		mAdapter.setButtonEditing(mButtongEditing);
	}
	
	@Override
	public void onBackPressed() {
		// Plays the exit animation instead of closing at once.
		back();
	}
}
