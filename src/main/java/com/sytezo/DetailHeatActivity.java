/*
 * Shows the detail screen for one heating control: a setpoint that the minus and plus buttons move
 * one degree at a time within tmin..tmax, a read-only inside temperature, and a power toggle.
 * onCreate reads the control index from the intent and builds the views. onResume registers
 * observers and requests the current state, and onPause removes those observers. Most actions
 * split on the scene manager's editing state: while editing, changes are stored as scene values,
 * and otherwise they are sent as control commands, with on/off and setpoint followed through
 * observers. The inside temperature is observed in both modes, and ui() repaints everything from
 * the fields.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.Icons;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;
import com.dd.plist.NSNumber;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class DetailHeatActivity extends BaseActivity {
	/**
	 * Index of the control being shown, passed to every settings-manager and scene-manager call
	 * that reads or writes its values.
	 */
	private int mCtrlId;
	private TextView mTitleView;
	private TextView mHomeImage;
	private TextView mTempView;
	private TextView mTempInsideView;
	private Button mMinusButton;
	private Button mPlusButton;
	private Button mPowerButton;

	/**
	 * Setpoint in whole degrees; minus, plus and tempGetNtf keep it within tmin..tmax, but the
	 * editing branch of readControlState takes the stored scene value without clamping it.
	 */
	private int mTemp;
	private int mTempInside;
	private boolean mOnOff;
	private int tmax;
	private int tmin;

	private LinearLayout rootbg;
	private RelativeLayout header;
	private LinearLayout screen;
	private LinearLayout row1;
	private LinearLayout row2;
	private LinearLayout footer;

	private LinearLayout boxminus;
	private LinearLayout boxplus;

	private IconText buttonicon;
	private Button buttonback;
	private RelativeLayout buttonbg;

	/**
	 * Pending delayed send of the setpoint; it is replaced on each change, so only the last value
	 * set within one second goes out.
	 */
	private Timer tempTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/*----- data model init ----*/
		super.onCreate(savedInstanceState);
		// Falls back to index 0 when the intent carries no such extra.
		mCtrlId = getIntent().getIntExtra("extramsgint0", 0);
		/*----- view init -------*/
		setContentView(R.layout.activity_detail_heat);
		// Must follow setContentView, because every lookup in finishInflate searches the inflated
		// layout.
		finishInflate();
	}

	protected void finishInflate() {
		rootbg = (LinearLayout) findViewById(R.id.rootbg);
		Relayout.scaleView(rootbg);

		header = (RelativeLayout) findViewById(R.id.header);
		Relayout.scaleView(header);
		screen = (LinearLayout) findViewById(R.id.screen);
		Relayout.scaleView(screen);
		row1 = (LinearLayout) findViewById(R.id.button_row_1);
		Relayout.scaleView(row1);
		row2 = (LinearLayout) findViewById(R.id.button_row_2);
		Relayout.scaleView(row2);
		footer = (LinearLayout) findViewById(R.id.footer);
		Relayout.scaleView(footer);
		boxminus = (LinearLayout) findViewById(R.id.boxminus);
		Relayout.scaleView(boxminus);
		boxplus = (LinearLayout) findViewById(R.id.boxplus);
		Relayout.scaleView(boxplus);

		mTitleView = (TextView) findViewById(R.id.titletext);
		mTitleView.setText(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
		mTitleView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mTitleView);

		buttonback = (Button) findViewById(R.id.backbutton);
		Relayout.scaleView(buttonback);
		buttonbg = (RelativeLayout) findViewById(R.id.buttonbg);
		Relayout.scaleView(buttonbg);
		buttonicon = (IconText) findViewById(R.id.buttonicon);
		buttonicon.setIcon(Icons.ICON_BACK);
		buttonicon.setColor(Color.BLACK);
		Relayout.scaleView(buttonicon);
		
      buttonback.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
    	  MyApp.settingmanager().playClick();
        backback();
      }
    });
      Relayout.setButtonStateChangeListener(buttonback);
    
      

		mHomeImage = (TextView) findViewById(R.id.imghome);
		mHomeImage.setText(MyApp.dcicon(Icons.BUTTON_HOUSE));
		mHomeImage.setTypeface(MyApp.dctypeface());
		Relayout.scaleView(mHomeImage);
		
		mTempInsideView = (TextView) findViewById(R.id.tempinsidetext);
		mTempInsideView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mTempInsideView);
		
		mTempView = (TextView) findViewById(R.id.temptext);
		mTempView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mTempView);
		
		mMinusButton = (Button) findViewById(R.id.buttonminus);
		mMinusButton.setTypeface(MyApp.dctypeface());
		mMinusButton.setText(MyApp.dcicon(0xe87f));
		Relayout.scaleView(mMinusButton);
		  mMinusButton.setOnClickListener(new View.OnClickListener() {
	 	      @Override
	 	      public void onClick(View arg0) {
	 	    	 MyApp.settingmanager().playClick();
	 	        minus();
	 	      }
	 	    });
			mPlusButton = (Button) findViewById(R.id.buttonplus);
			mPlusButton.setTypeface(MyApp.dctypeface());
			mPlusButton.setText(MyApp.dcicon(0xe814));
			Relayout.scaleView(mPlusButton);
	 	  mPlusButton.setOnClickListener(new View.OnClickListener() {
		 	      @Override
		 	      public void onClick(View arg0) {
		 	    	 MyApp.settingmanager().playClick();
		 	    	 plus();
		 	      }
		 	    });

		mPowerButton = (Button) findViewById(R.id.buttonpower);
		mPowerButton.setTypeface(MyApp.dctypeface());
		mPowerButton.setText(MyApp.dcicon(0xe64e));
		Relayout.scaleView(mPowerButton);
  	  mPowerButton.setOnClickListener(new View.OnClickListener() {
	 	      @Override
	 	      public void onClick(View arg0) {
	 	    	 MyApp.settingmanager().playClick();
	 	    	 onoff();
	 	      }
	 	    });


		new AniPress(mMinusButton,Defs.AniType.Scale105);
		new AniPress(mPlusButton,Defs.AniType.Scale105);
		new AniPress(mPowerButton,Defs.AniType.Scale105);
		new AniPress(buttonback,buttonicon, Defs.AniType.Scale120);

		// Both bounds come from Defs and are the clamp range used by minus, plus and tempGetNtf.
		tmax = Defs.TEMP_HEAT_MAX;
		tmin = Defs.TEMP_HEAT_MIN;

		// Starting values shown by the ui() call below until readControlState or a notification
		// replaces them, e.g. 22℃ and 24℃ with the power colour for off.
		mOnOff = false;
		mTemp = 22;
		mTempInside = 24;

		ui();

	}

	@Override
	protected void onResume() {
		// Observers are registered before the read requests are issued, so a notification
		// triggered by those requests finds them in place.
		registerObserver();
		readControlState();
		super.onResume();
	}

	private void backback() {
        this.finish();
	}


	private void didsendtemp() {
		// Reads mTemp when the timer fires rather than when it was scheduled, so the value sent is
		// the latest one.
		ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mTemp), "setpoint", false);
	}

	private void sendTempData() {
		// While editing a scene, the value is stored at once as a decimal string, e.g. 23 becomes
		// "23", with no delay.
		if (MyApp.scenemanager().getEditingState() == true) {
			String v = mTemp + "";
			MyApp.scenemanager().setControlValue(mCtrlId, "setpoint", v);
		} else {
			// send the setpoint one second after the last change
			if (tempTimer != null) {
				// Cancelling the earlier timer means three plus presses within a second produce
				// one send, of the final value.
				tempTimer.cancel();
			}
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own background thread, not on the UI thread.
					didsendtemp();
				}
			};
			tempTimer = new Timer();
			// Single shot, 1000 ms after the most recent change.
			tempTimer.schedule(tt, 1 * 1000);
		}
	}
	
	private void minus() {
		mTemp -= 1;
		// At the lower bound a press leaves mTemp at tmin but still redraws and sends the value
		// again.
		mTemp = mTemp < tmin ? tmin : mTemp;
		ui();
		sendTempData();
	}

	private void plus() {
		mTemp += 1;
		mTemp = mTemp > tmax ? tmax : mTemp;
		ui();
		sendTempData();
	}

	private void onoff() {
		// The flag flips and redraws before anything is sent, so the display does not wait for the
		// control to confirm.
		mOnOff = !mOnOff;
		ui();
		if (MyApp.scenemanager().getEditingState() == true) {
			// Scene values store on/off as "1" or "0".
			String v = mOnOff ? "1" : "0";
			MyApp.scenemanager().setControlValue(mCtrlId, "onoff", v);
		} else {
			ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mOnOff), "onoff", false);
		}
	}

	/**
	 * Message names and the observer registered under them for each watched result key;
	 * registerObserver fills them and unregister clears them, and the on/off and setpoint pairs
	 * are only filled when not editing a scene.
	 */
	private ArrayList<String> onoffMsgArray;
	private Observer onoffObserver;
	private ArrayList<String> tempMsgArray;
	private Observer tempObserver;
	private ArrayList<String> tempInsideMsgArray;
	private Observer tempInsideObserver;

	private void onoffGetNtf() {
		Object obj = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirOnoffValueString");
		// A null result leaves the current state untouched.
		if (obj != null) {
			// The result must be a Float, otherwise this cast throws.
			mOnOff = Defs.floatToBool((Float) obj);
			ui();
		}
	}

	private void tempGetNtf() {
		Object obj = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirSetpointValueString");
		if (obj != null) {
			// Rounded to the nearest degree, then clamped, e.g. 21.6 becomes 22 and a value above
			// tmax becomes tmax.
			mTemp = Math.round((float) obj);
			mTemp = mTemp > tmax ? tmax : mTemp;
			mTemp = mTemp < tmin ? tmin : mTemp;
			ui();
		}
	}

	private void tempInsideGetNtf() {
		Defs.vlog("slider get ntf");
		Object obj = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirActurePointValueString");
		if (obj != null) {
			// Clamped to the Defs inside-temperature range rather than to the setpoint bounds.
			mTempInside = Math.round((float) obj);
			mTempInside = mTempInside > Defs.TEMP_INSIDE_MAX ? Defs.TEMP_INSIDE_MAX : mTempInside;
			mTempInside = mTempInside < Defs.TEMP_INSIDE_MIN ? Defs.TEMP_INSIDE_MIN : mTempInside;
			ui();
		}
	}

	@Override
	protected void onPause() {
		unregister();
		super.onPause();
	}

	private void unregister() {
		// Uses the same editing-state test as registerObserver so it only removes the observers
		// that were added.
		if (MyApp.scenemanager().getEditingState() == false) {
			for (String msgname : onoffMsgArray) {
				MyApp.observingservice().removeObserver(msgname, onoffObserver);
			}
			for (String msgname : tempMsgArray) {
				MyApp.observingservice().removeObserver(msgname, tempObserver);
			}
		}
		for (String msgname : tempInsideMsgArray) {
			MyApp.observingservice().removeObserver(msgname, tempInsideObserver);
		}

		// Dropping the references leaves nothing from this session for the next registerObserver
		// call to reuse.
		onoffObserver = null;
		tempObserver = null;
		tempInsideObserver = null;
		onoffMsgArray = null;
		tempMsgArray = null;
		tempInsideMsgArray = null;
	}

	private void registerObserver() {
		if (MyApp.scenemanager().getEditingState() == false) {
			onoffObserver = new Observer() {
				@Override
				public void update(Observable o, Object arg) {
					onoffGetNtf();
				}
			};
			tempObserver = new Observer() {
				@Override
				public void update(Observable o, Object arg) {
					tempGetNtf();
				}
			};
			// One result key may map to several message names, and the same observer is added
			// under each.
			onoffMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirOnoffValueString");
			tempMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirSetpointValueString");
			for (String msgname : onoffMsgArray) {
				MyApp.observingservice().addObserver(msgname, onoffObserver);
			}
			for (String msgname : tempMsgArray) {
				MyApp.observingservice().addObserver(msgname, tempObserver);
			}
			// Reads the current results right away so the screen shows known values without
			// waiting for a notification.
			onoffGetNtf();
			tempGetNtf();
		}
		tempInsideObserver = new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				tempInsideGetNtf();
			}
		};
		tempInsideMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId,
			"resultingAirActurePointValueString");
		for (String msgname : tempInsideMsgArray) {
			MyApp.observingservice().addObserver(msgname, tempInsideObserver);
		}
		tempInsideGetNtf();
	}

	private void readControlState() {
		if (MyApp.scenemanager().getEditingState() == true) {
			String onoff = MyApp.scenemanager().getControlValue(mCtrlId, "onoff");
			String temp = MyApp.scenemanager().getControlValue(mCtrlId, "setpoint");
			// A null or empty stored value keeps the current field; getIntFromString is given
			// mTemp as its fallback.
			if (onoff != null && onoff.length() != 0) {
				mOnOff = Defs.getBoolFromString(onoff);
			}
			if (temp != null && temp.length() != 0) {
				mTemp = Defs.getIntFromString(temp, mTemp);
			}
			ui();
		} else {
			// Only requests fresh values; the results arrive later through the observers.
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirOnoffValueString");
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirSetpointValueString");
		}
		// The inside temperature is requested in both modes, matching the observer registered for
		// it.
		ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirActurePointValueString");
	}

	private void ui() {
		// Formats whole degrees, e.g. 22 becomes "22℃".
		mTempView.setText(String.format("%d℃", mTemp));
		mTempInsideView.setText(String.format("%d℃", mTempInside));
		// One colour, chosen from the on/off state, tints the house icon and both temperatures.
		int color = Defs.onoffColor(mOnOff);
		mHomeImage.setTextColor(color);
		mTempInsideView.setTextColor(color);
		mTempView.setTextColor(color);
	}
}
