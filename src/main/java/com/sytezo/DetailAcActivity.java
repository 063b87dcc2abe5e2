/*
 * Shows and edits one air-conditioner control, picked by an integer intent extra: setpoint, mode,
 * fan speed and power, plus a read-only inside temperature. onCreate inflates and scales the
 * views, wires the buttons, sets default values and paints them through ui(), which repaints every
 * display view from the fields. Each button handler changes a field, repaints, then either stores
 * the value in the scene manager while it is in editing state or sends a command through
 * ACSettingManager.getPmng(). onResume registers Observers on message names for each result key,
 * and each callback reads the latest result into the fields and repaints. onStop removes them, and
 * in editing state only the inside-temperature observer is registered.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;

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
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class DetailAcActivity extends BaseActivity {

	/**
	 * Index of the control, read from the "extramsgint0" extra with 0 as fallback; every pmng and
	 * scene-manager call in this class is keyed by it.
	 */
	private int mCtrlId; 
	private LinearLayout rootbg;
	private RelativeLayout header;
	private LinearLayout screen;
	private LinearLayout row1;
	private LinearLayout row2;
	private LinearLayout footer;
	
	private LinearLayout boxminus;
	private LinearLayout boxplus;
	private LinearLayout boxmode;
	private LinearLayout boxwind;
	private LinearLayout boxpower;
	
	private TextView mTitleView;
	private RelativeLayout buttonbg;
	private Button buttonback;
	private IconText buttonicon;
	
	private TextView mHomeImage; 
	private TextView mTempInsideView;
	private TextView mModeView;
	private TextView mSlashView;
	private TextView mFanView;
	private TextView mModeImage;
	private TextView mFanImage;
	private TextView mTempView;
	
	private Button mMinusButton; 
	private Button mPlusButton;
	private Button mModeButton;
	private Button mFanButton;
	private Button mPowerButton;
	/**
	 * Within this class mMode cycles through 0..3 and mFan through 0..2. mTemp is clamped to
	 * tmin..tmax by minus, plus and tempGetNtf, but not when read back from the scene manager.
	 */
	private boolean mOnOff;
	private int tmax;
	private int tmin;
	private int mTemp;
	private int mFan;
	private int mMode;
		
	/**
	 * Each message-name list and its Observer form a pair: the observer is added under every name
	 * in the list, and unregister removes it with the same pair, so both fields must stay set
	 * until then.
	 */
	private ArrayList<String> onoffMsgArray;
	private Observer onoffObserver;
	private ArrayList<String> tempMsgArray;
	private Observer tempObserver;
	private ArrayList<String> fanMsgArray;
	private Observer fanObserver;
	private ArrayList<String> modeMsgArray;
	private Observer modeObserver;
	private ArrayList<String> tempInsideMsgArray;
	private Observer tempInsideObserver;
	
	private int mTempInside;
	/**
	 * Holds the pending debounced setpoint send; it is cancelled and replaced on each temperature
	 * change.
	 */
	private Timer tempTimer;
	/**
	 * Maps the integer a device reports for a button to the internal index (mode 0..3, fan 0..2)
	 * used by the fields and the Defs/Icons lookups.
	 */
	private HashMap<Integer, Integer> modeDic;
	private HashMap<Integer, Integer> fanDic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before afterInflate, because the title text and loadMapDic both use the control
		// index.
		mCtrlId = getIntent().getIntExtra("extramsgint0", 0);
		setContentView(R.layout.activity_detail_ac);
		afterInflate();		
	}	
	
	/**
	 * Must run after setContentView, since every view is looked up by id and scaled here. Fields
	 * are assigned before the final ui() call, which would fail on any view still null.
	 */
	protected void afterInflate() {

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

		boxmode = (LinearLayout) findViewById(R.id.boxmode);		
		Relayout.scaleView(boxmode);
		
		boxwind = (LinearLayout) findViewById(R.id.boxwind);		
		Relayout.scaleView(boxwind);

		boxpower = (LinearLayout) findViewById(R.id.boxpower);		
		Relayout.scaleView(boxpower);

		mTitleView = (TextView) findViewById(R.id.titletext);
		mTitleView.setText(ACSettingManager.getPmng().getControlFirstNameAtIndex(this.mCtrlId));
		mTitleView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mTitleView);
		
		buttonback = (Button) findViewById(R.id.backbutton);		
		Relayout.scaleView(buttonback);
		
		buttonbg = (RelativeLayout) findViewById(R.id.buttonbg);
		Relayout.scaleView(buttonbg);
		
		buttonicon = (IconText) findViewById(R.id.buttonicon);
		buttonicon.setIcon(Icons.ICON_BACK);		
		buttonicon.setColor(0xFF000000);
		Relayout.scaleView(buttonicon);
		
		buttonback.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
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

		mModeView = (TextView) findViewById(R.id.modetext);
		mModeView.setTypeface(MyApp.currentTypeface());		
		Relayout.scaleView(mModeView);
		
		mSlashView = (TextView) findViewById(R.id.slashtext);
		mSlashView.setTypeface(MyApp.currentTypeface());		
		Relayout.scaleView(mSlashView);
		
		mFanView = (TextView) findViewById(R.id.fantext);
		mFanView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mFanView);
		
		mModeImage = (TextView) findViewById(R.id.imgmode);
		mModeImage.setTypeface(MyApp.dctypeface());
		Relayout.scaleView(mModeImage);
		
		mFanImage = (TextView) findViewById(R.id.imgfan);
		mFanImage.setTypeface(MyApp.dctypeface());
		Relayout.scaleView(mFanImage);
		
		mTempView = (TextView) findViewById(R.id.temptext);
		mTempView.setTypeface(MyApp.currentTypeface());	
		Relayout.scaleView(mTempView);
		
		mMinusButton = (Button) findViewById(R.id.buttonminus);
		mMinusButton.setTypeface(MyApp.dctypeface());
		mMinusButton.setText(MyApp.dcicon(Icons.BUTTON_MINUS));
		Relayout.scaleView(mMinusButton);
		mMinusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApp.settingmanager().playClick();
				minus();
			}
		});

		mPlusButton = (Button) findViewById(R.id.buttonplus);
		mPlusButton.setTypeface(MyApp.dctypeface());
		mPlusButton.setText(MyApp.dcicon(Icons.BUTTON_PLUS));
		Relayout.scaleView(mPlusButton);
		mPlusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApp.settingmanager().playClick();
				plus();
			}
		});

		mModeButton = (Button) findViewById(R.id.buttonmode);
		mModeButton.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mModeButton);
		mModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApp.settingmanager().playClick();
				mode();
			}
		});

		mFanButton = (Button) findViewById(R.id.buttonfan);
		mFanButton.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mFanButton);
		mFanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApp.settingmanager().playClick();
				fan();
			}
		});
		
		mPowerButton = (Button) findViewById(R.id.buttonpower);
		mPowerButton.setTypeface(MyApp.dctypeface());
		mPowerButton.setText(MyApp.dcicon(Icons.BUTTON_POWER));
		Relayout.scaleView(mPowerButton);
		mPowerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApp.settingmanager().playClick();
				onoff();
			}
		});

		new AniPress(mMinusButton, Defs.AniType.Scale105);
		new AniPress(mPlusButton, Defs.AniType.Scale105);
		new AniPress(mModeButton, Defs.AniType.Scale105);
		new AniPress(mFanButton, Defs.AniType.Scale105);
		new AniPress(mPowerButton, Defs.AniType.Scale105);
		
		new AniPress(buttonback, buttonicon, Defs.AniType.Scale120);

		// Defaults are power off, fan 0, mode 0, setpoint 25 and inside 23. They show only until
		// onResume reads stored or reported values, which then replace them.
		tmax = Defs.TEMP_AC_MAX;
		tmin = Defs.TEMP_AC_MIN;
		loadMapDic();
		mOnOff = false;
		mFan = 0;
		mMode = 0;
		mTemp = 25;
		mTempInside = 23;
		
		ui();
	}
	
	private void backback() {
		finish();
	}

	/**
	 * Decrements, then clamps. For example, at mTemp == tmin the value goes to tmin-1 and back to
	 * tmin, yet ui() and sendTempData() still run, so the same setpoint is sent again.
	 */
	private void minus() {
		mTemp--;
		mTemp = (mTemp < tmin ? tmin : mTemp);
		ui();
		sendTempData();
	}
	
	/**
	 * Runs on the Timer's thread and reads mTemp when it fires, not when it was scheduled, so it
	 * sends the latest setpoint.
	 */
	private void didsendtemp() {
		ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mTemp), "setpoint", false);
	}
	
	/**
	 * In editing state the setpoint is stored at once as a decimal string. Otherwise sends are
	 * debounced: with presses at 0 ms, 400 ms and 900 ms, each press cancels the previous timer,
	 * and only the task scheduled at 900 ms fires, at about 1900 ms.
	 */
	private void sendTempData() {
		if (MyApp.scenemanager().getEditingState()) {
			MyApp.scenemanager().setControlValue(mCtrlId, "setpoint", ""+mTemp);
		} else {
            // debounce: only the last setpoint within one second is sent
            if (tempTimer != null) {
                tempTimer.cancel();
            }
            TimerTask tempTask = new TimerTask() {
                @Override
                public void run() {
                    didsendtemp();
                }
            };
            // A new Timer is needed each time because a cancelled java.util.Timer cannot schedule
            // further tasks.
            tempTimer = new Timer();
            tempTimer.schedule(tempTask, 1000);
        }
	}
	
	private void plus() {
		mTemp++;
		mTemp = (mTemp > tmax ? tmax : mTemp);
		ui();
		sendTempData();
	}
	
	/**
	 * Cycles 0→2→1→3→0; a value outside 0..3 is left unchanged. The device command carries
	 * NSNumber(0), and the chosen mode is told by the key from Defs.modeKey(mMode).
	 */
	private void mode() {
		if (mMode == 0) {
			mMode = 2;
		} else if (mMode == 2) {
			mMode = 1;
		} else if (mMode == 1) {
			mMode = 3;
		} else if (mMode == 3) {
			mMode = 0;
		}
		ui();
		if (MyApp.scenemanager().getEditingState()) {
			MyApp.scenemanager().setControlValue(mCtrlId, "acmode", ""+mMode);
		} else {
			ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(0), Defs.modeKey(mMode), false);
		}
	}
	
	/**
	 * Cycles 0→1→2→0, for example 2 becomes 3 and wraps to 0. As with mode, the fan speed travels
	 * in the key from Defs.fanKey, with a zero value.
	 */
	private void fan() {
		mFan++;
		if (mFan > 2) {
			mFan = 0;
		}
		ui();
		if (MyApp.scenemanager().getEditingState()) {
			MyApp.scenemanager().setControlValue(mCtrlId, "acfan", ""+mFan);
		} else {
			ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(0), Defs.fanKey(mFan), false);
		}
	}
	
	private void onoff() {
		// XOR with true flips the flag. The scene manager then stores "1" or "0", while the device
		// gets the boolean wrapped in an NSNumber.
		mOnOff = mOnOff ^ true;
		ui();
		if (MyApp.scenemanager().getEditingState()) {
			MyApp.scenemanager().setControlValue(mCtrlId, "onoff", (mOnOff ? "1" : "0"));
		} else {
			ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mOnOff), "onoff", false);
		}
	}

	/**
	 * Keys are the integers returned per button name. If two names return the same integer, the
	 * later put wins: a shared integer for "highspeed" and "lowspeed" would map to fan 0.
	 */
	private void loadMapDic() {
		modeDic = new HashMap<Integer, Integer>();
		fanDic = new HashMap<Integer, Integer>();
		fanDic.put(ACSettingManager.getPmng().getAcButtonInteger(this.mCtrlId, "highspeed"), 2);
		fanDic.put(ACSettingManager.getPmng().getAcButtonInteger(this.mCtrlId, "mediumspeed"), 1);
		fanDic.put(ACSettingManager.getPmng().getAcButtonInteger(this.mCtrlId, "lowspeed"), 0);

		modeDic.put(ACSettingManager.getPmng().getAcButtonInteger(this.mCtrlId, "windmode"), 3);				
		modeDic.put(ACSettingManager.getPmng().getAcButtonInteger(this.mCtrlId, "hotmode"), 2);				
		modeDic.put(ACSettingManager.getPmng().getAcButtonInteger(this.mCtrlId, "drymode"), 1);				
		modeDic.put(ACSettingManager.getPmng().getAcButtonInteger(this.mCtrlId, "coldmode"), 0);				
	}

	private void onoffGetNtf() {
		// A null result means no value is known yet, so the state and the display stay as they
		// are.
		Float ff = (Float) ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirOnoffValueString");
		if (ff != null) {
			mOnOff = Defs.floatToBool(ff);
			ui();
		}
	}
	
	/**
	 * A reported value missing from fanDic keeps the current mFan, but ui() still runs.
	 */
	private void fanGetNtf() {		
		Float ff = (Float) ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirFanSpeedValueString");
		if (ff != null) {
			Integer n = Defs.floatToInteger(ff);
			if (fanDic.get(n) != null) {
				mFan = fanDic.get(n);
			} 
			ui();
		}
	}
	
	/**
	 * Same pattern as fanGetNtf, using modeDic. An unmapped device value leaves mMode unchanged
	 * and repaints.
	 */
	private void modeGetNtf() {
		Float ff = (Float) ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirModeValueString");
		if (ff != null) {
			Integer n = Defs.floatToInteger(ff);
			if (modeDic.get(n) != null) {
				mMode = modeDic.get(n);
			}
			ui();
		}
	}
	
	private void tempGetNtf() {
		Float ff = (Float) ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirSetpointValueString");
		if (ff != null) {
			// Math.round rounds half up, so a reported 24.5 becomes 25 before it is clamped into
			// tmin..tmax.
			mTemp = Math.round(ff);			
			mTemp = (mTemp > tmax ? tmax : mTemp);
			mTemp = (mTemp < tmin ? tmin : mTemp);			
			ui();
		}
	}
	
	/**
	 * Unlike the other result handlers, this one is registered in editing state too, so the inside
	 * temperature stays live while a scene is being edited.
	 */
	private void tempInsideGetNtf() {
		Defs.vlog("slider get ntf");
		Float ff = (Float) ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirActurePointValueString");
		if (ff != null) {
			mTempInside = Math.round(ff);
			mTempInside = (mTempInside > Defs.TEMP_INSIDE_MAX ? Defs.TEMP_INSIDE_MAX : mTempInside);
			mTempInside = (mTempInside < Defs.TEMP_INSIDE_MIN ? Defs.TEMP_INSIDE_MIN : mTempInside);
			ui();
		}
	}
	
	@Override
	protected void onResume() {
		// tempInsideObserver is set by registerObserver in both states, so a non-null value means
		// observers from an earlier resume are still attached. They are removed first so that no
		// observer is added twice.
		if (tempInsideObserver != null) {
			unregister();
		}
		// Observers are attached before readControlState issues its read requests, so results
		// answering those reads are caught.
		registerObserver();
		readControlState();
		super.onResume();
	}

	@Override
	protected void onStop() {
		// unregister nulls every observer field, so the check in onResume skips a second removal
		// after a stop.
		unregister();
		super.onStop();
	}

	/**
	 * The editing-state check mirrors registerObserver: the four device-result lists exist only
	 * when registration ran outside editing state.
	 */
	private void unregister() {
		if (!MyApp.scenemanager().getEditingState()) {

			for (String msg : onoffMsgArray) {
				MyApp.observingservice().removeObserver(msg, onoffObserver);
			}
			for (String msg : tempMsgArray) {
				MyApp.observingservice().removeObserver(msg, tempObserver);
			}
			for (String msg : fanMsgArray) {
				MyApp.observingservice().removeObserver(msg, fanObserver);
			}
			for (String msg : modeMsgArray) {
				MyApp.observingservice().removeObserver(msg, modeObserver);
			}
		}

		for (String msg : tempInsideMsgArray) {
			MyApp.observingservice().removeObserver(msg, tempInsideObserver);
		}

		// Clearing these fields marks that nothing is registered, which is the state onResume
		// tests through tempInsideObserver.
		onoffObserver = null;
		tempObserver = null;
		tempInsideObserver = null;
		fanObserver = null;
		modeObserver = null;
		onoffMsgArray = null;
		tempMsgArray = null;
		tempInsideMsgArray = null;
		fanMsgArray = null;
		modeMsgArray = null;
	}
	
	/**
	 * Each observer is added under every message name that getObserverMsgNameArray returns for its
	 * result key.
	 */
	private void registerObserver() {

		if (!MyApp.scenemanager().getEditingState()) {
			onoffObserver = new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					onoffGetNtf();
				}
			};

			tempObserver = new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					tempGetNtf();
				}
			};

			modeObserver = new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					modeGetNtf();
				}
			};

			fanObserver = new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					fanGetNtf();
				}
			};
			
			onoffMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirOnoffValueString");
			tempMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirSetpointValueString");
			fanMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirFanSpeedValueString");
			modeMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirModeValueString");
			
			for (String msg : onoffMsgArray) {
				MyApp.observingservice().addObserver(msg, onoffObserver);
			}
			
			for (String msg : tempMsgArray) {
				MyApp.observingservice().addObserver(msg, tempObserver);
			}
			
			for (String msg : fanMsgArray) {
				MyApp.observingservice().addObserver(msg, fanObserver);
			}
			
			for (String msg : modeMsgArray) {
				MyApp.observingservice().addObserver(msg, modeObserver);
			}
			// Pulls any result already held, so the screen shows it without waiting for the next
			// notification.
			onoffGetNtf();
			tempGetNtf();
			fanGetNtf();
			modeGetNtf();
		}
		
		tempInsideObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				tempInsideGetNtf();
			}
		};
		
		tempInsideMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirActurePointValueString");
		for (String msg : tempInsideMsgArray) {
			MyApp.observingservice().addObserver(msg, tempInsideObserver);
		}
		tempInsideGetNtf();		
	}

	/**
	 * In editing state, stored strings replace fields only when non-null and non-empty, and each
	 * int parse gets the current value as its fallback. Outside editing state only read requests
	 * are issued, and their answers arrive through the observers. The inside temperature is
	 * requested in both cases.
	 */
	private void readControlState() {
		if (MyApp.scenemanager().getEditingState()) {
			String onoffstring = MyApp.scenemanager().getControlValue(mCtrlId, "onoff");
			String settempstring = MyApp.scenemanager().getControlValue(mCtrlId, "setpoint");
			String modestring = MyApp.scenemanager().getControlValue(mCtrlId, "acmode");
			String fanstring = MyApp.scenemanager().getControlValue(mCtrlId, "acfan");
			
			if (onoffstring != null && onoffstring.length() != 0) {
				mOnOff = Defs.getBoolFromString(onoffstring);
			}
			if (settempstring != null && settempstring.length() != 0) {
				mTemp = Defs.getIntFromString(settempstring, mTemp);
			}
			if (modestring != null && modestring.length() != 0) {
				mMode = Defs.getIntFromString(modestring, mMode);
			}
			if (fanstring != null && fanstring.length() != 0) {
				mFan = Defs.getIntFromString(fanstring, mFan);
			}
			ui();
		} else {
			// init state.
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirModeValueString");
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirFanSpeedValueString");
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirOnoffValueString");
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirSetpointValueString");
		}

		ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirActurePointValueString");
	}

	private void ui() {
		
		// For example, mTemp 25 is shown as "25℃".
		mTempView.setText(String.format("%d℃", mTemp));
		mTempInsideView.setText(String.format("%d℃", mTempInside));
		
		mModeView.setText(Defs.modeString(mMode));
		mFanView.setText(Defs.fanString(mFan));
		
		mModeImage.setText(MyApp.dcicon(Icons.modeIcon(mMode)));
		mFanImage.setText(MyApp.dcicon(Icons.fanIcon(mFan)));
							
		// One color from the power state is applied to every display view, so on/off is shown by
		// color alone; the buttons are not recolored.
		int color = Defs.onoffColor(mOnOff);
		
		mHomeImage.setTextColor(color);
		mTempInsideView.setTextColor(color);		
		mModeView.setTextColor(color);			
		mSlashView.setTextColor(color);			
		mFanView.setTextColor(color);
		mModeImage.setTextColor(color);
		mFanImage.setTextColor(color);		
		mTempView.setTextColor(color);		
	}
}
