/*
 * Shows one timer as a row built from the scene_mode_row layout. The title has the timer's name on
 * its first line and its time and repeat text on the second. The icon shows the on or off switch
 * in the selected or unselected color. The timer index and the editing flag decide what a tap
 * does. In editing mode the row hands the callback an intent carrying the index. Otherwise it
 * flips the enabled flag in ACSettingManager, saves and uploads the timers, and redraws.
 */
package com.sytezo;

import ac.common.ACSettingManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.Icons;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

/**
 * Row for one timer of the timer list: name, time and repeat days, and a switch glyph for its
 * enabled state. In editing mode a tap hands the timer to the caller (the timer editor);
 * otherwise it switches the timer on or off and uploads the timer list.
 */
public class TimerModeRow extends LinearLayout {

	private InterfaceCall mCall;
	private TextView mTitleView;
	private IconText mIconView;
	private Context mContext;
	/**
	 * Index into ACSettingManager's timers; every lookup in ui and buttonPressed uses it.
	 */
	private int mTimerID;
	private boolean mEditing = false;

	/**
	 * The constructor does not call ui, so the texts and icon stay unset until setSceneID is
	 * called.
	 */
	public TimerModeRow(Context context, AttributeSet attrs, int timerid, InterfaceCall call) {
		super(context, attrs);
		mTimerID = timerid;
		mContext = context;
		mCall = call;

		LayoutInflater.from(context).inflate(R.layout.scene_mode_row, this);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Relayout.scaleView(findViewById(R.id.homebg));
		mTitleView = (TextView) findViewById(R.id.titleview);
		mTitleView.setTypeface(MyApp.currentTypeface());
		mTitleView.setTextColor(Color.parseColor("#4b4b4b"));
		// The title needs more than one line because its text puts a line break between the name
		// and the schedule.
		mTitleView.setSingleLine(false);
		Relayout.scaleView(mTitleView);

		IconText iconBg = (IconText) findViewById(R.id.iconbg);
		iconBg.setIcon(Icons.SCENE_ROW_BG);
		iconBg.setColor(Color.parseColor("#4b4b4b"));
		Relayout.scaleView(iconBg);
		mIconView = (IconText) findViewById(R.id.icontext);
		Relayout.scaleView(mIconView);

		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				buttonPressed();
			}
		});
		new AniPress(button, findViewById(R.id.anibg), Defs.AniType.Scale105);
	}

	/**
	 * Takes a timer index, sets the editing mode and redraws the row from the manager's current
	 * values.
	 */
	public void setSceneID(int timerid, boolean editing) {
		mTimerID = timerid;
		mEditing = editing;
		ui();
	}

	private void ui() {
		mTitleView.setText(ACSettingManager.getPmng().getTimerNameAtIndex(mTimerID) + "\n"
				+ ACSettingManager.getPmng().getTimerTimeStringAtIndex(mTimerID) + " "
				+ ACSettingManager.getPmng().getTimerRepeatStringAtIndex(mTimerID));
		boolean enabled = ACSettingManager.getPmng().getTimerEnabledAtIndex(mTimerID);
		mIconView.setIcon(enabled ? Icons.CONTROL_ROW_SWITCH_ON : Icons.CONTROL_ROW_SWITCH_OFF);
		mIconView.setColor(Defs.selectedColor(enabled));
	}

	private void buttonPressed() {
		MyApp.settingmanager().playClick();
		if (mEditing) {
			Intent intent = new Intent();
			intent.putExtra("extramsgint0", mTimerID);
			// true selects the timer editor in HomeActivity.call
			intent.putExtra("extramsgboolean", true);
			mCall.call(intent);
		} else {
			// The flag is read back from the manager rather than cached in the row, so the toggle
			// always acts on the stored value.
			boolean enabled = ACSettingManager.getPmng().getTimerEnabledAtIndex(mTimerID);
			ACSettingManager.getPmng().setTimerEnabledAtIndex(mTimerID, !enabled);
			ACSettingManager.getPmng().saveTimersToPlistNewAndUploadToServer(mContext, true);
			// Redrawn after the save so that the glyph and its color match the flipped flag.
			ui();
		}
	}
}
