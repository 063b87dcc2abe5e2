/*
 * Lets the user set one control to a level from 0 to 100 percent with a seek bar, four preset
 * buttons and a power switch, and keeps the display in step with the control. In normal mode,
 * observers registered in onResume call onoffGetNtf and sliderGetNtf to copy the control's results
 * into mPercent. In that mode, sendData sends a switch command and a slider command. In scene
 * editing mode, the level is instead read from and written to the scene manager as a string.
 * mPercent is the shared current level, and mSavedPercent remembers the last non-zero level so
 * that switching on can restore it. While the seek bar is dragged, a Timer resends the value about
 * twice a second.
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
import android.widget.SeekBar;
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

public class DetailSliderActivity extends BaseActivity {
	private LinearLayout rootbg;
	
	private RelativeLayout header;
	private Button buttonback;
	private RelativeLayout buttonbg;
	private IconText buttonicon;
	
	private LinearLayout screen;
	private TextView percentView;
	
	private LinearLayout row1;
	private LinearLayout box25;
	private LinearLayout box50;
	private LinearLayout row2;
	private LinearLayout box75;
	private LinearLayout box100;
	
	private LinearLayout footer;
	private SeekBar seekBar;
	private Button button25;
	private Button button50;
	private Button button75;
	private Button button100;
	private Button buttonswitch;
	
	private int mCtrlID;
	/**
	 * Current level in percent. Every seek bar progress change writes it too, including changes
	 * made by code.
	 */
	private int mPercent;
	private TextView mTitleView;

	/**
	 * Created in onStartTrackingTouch, so it stays null until the first drag.
	 */
	private Timer sliderTimer;
	
	/**
	 * Last non-zero level, used when switching on from 0. It starts at 10.
	 */
	private int mSavedPercent = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCtrlID = getIntent().getIntExtra("extramsgint0", 0);
		setContentView(R.layout.activity_detail_slider);
		inflateEverything();
	}

	/**
	 * Falls back to 10 when the stored value is 0, negative or above 100, and keeps that fallback
	 * as the new stored value.
	 */
	private int getSavedPercent() {
		if (mSavedPercent <= 0 || mSavedPercent > 100)
			mSavedPercent = 10;
		return mSavedPercent;
	}

	private void setSavedPercent(int val) {
		mSavedPercent = val;
	}
	
	private void ui() {
		seekBar.setProgress(mPercent);
	}
	
	private void onoffGetNtf() {
		Object onoffObj = ACSettingManager.getPmng().getControlResult(mCtrlID, "resultingOnOffValueString");
		if (onoffObj != null) {
			// The result is cast to Float, and Defs.floatToBool turns it into on or off.
			float val = (Float)onoffObj;
			boolean onoff = Defs.floatToBool(val);
			// Switching on keeps a non-zero level and only replaces a level of 0 with the saved
			// one; for example, 0 with 40 saved becomes 40. Off always sets 0 and leaves the saved
			// level untouched.
			if (onoff) {
				if (mPercent == 0)
					mPercent = getSavedPercent();
			} else
				mPercent = 0;
			ui();	
		}
	}
	
	private void sliderGetNtf() {
		Object sliderObj = ACSettingManager.getPmng().getControlResult(mCtrlID, "resultingFloatValueString");
		if (sliderObj != null) {
			float percent = (Float)sliderObj;
			// The result is a fraction, so 0.456 becomes round(45.6) = 46.
			mPercent = Math.round(percent * 100);
			ui();
		}
	}

	@Override
	protected void onResume() {
		// Drops the observers added on the last resume, so they are not added twice. In editing
		// mode onoffObserver stays null and this step is skipped.
		if (onoffObserver != null)
			unregister();
		registerObserver();
		// In editing mode this is the only step that sets the level, since registerObserver does
		// nothing then.
		readControlState();
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Paired with the registration done in onResume.
		unregister();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops the repeating sender if the screen is destroyed while a drag is still running.
		if (sliderTimer != null)
			sliderTimer.cancel();
		super.onDestroy();
	}
	
	private void unregister() {
    	// Does nothing in scene editing mode, matching registerObserver, which registers nothing
    	// then. Clearing the fields marks that nothing is registered, and onResume checks for
    	// that.
    	if (!MyApp.scenemanager().getEditingState()) {
    		for (String s : onoffMsgArray) {
    			MyApp.observingservice().removeObserver(s, onoffObserver);
    		}
    		
    		for (String s : sliderMsgArray) {
    			MyApp.observingservice().removeObserver(s, sliderObserver);
    		}
    		onoffObserver = null;
    		sliderObserver = null;
    		onoffMsgArray = null;
    		sliderMsgArray = null;
    	}
    }

	private Observer onoffObserver;
	private Observer sliderObserver;
	private ArrayList<String> onoffMsgArray;
	private ArrayList<String> sliderMsgArray;
	
    private void registerObserver() {
    	if (!MyApp.scenemanager().getEditingState()) {	    	
	    	onoffObserver = new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					onoffGetNtf();
				}
			};
	    	
	    	sliderObserver = new Observer() {
				
				@Override
				public void update(Observable observable, Object data) {
					sliderGetNtf();
				}
			};
	    	
	    	// Each result key maps to a list of message names. Every name gets the same observer,
	    	// so any of them triggers a re-read of that result.
	    	onoffMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlID, "resultingOnOffValueString");
			sliderMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlID, "resultingFloatValueString");
			
			for (String s : onoffMsgArray) {
				MyApp.observingservice().addObserver(s, onoffObserver);
			}
			
			for (String s : sliderMsgArray) {
				MyApp.observingservice().addObserver(s, sliderObserver);
			}
			
			// Reads the current results at once instead of waiting for the first notification.
			onoffGetNtf();
			sliderGetNtf();
    	}
    }
    
    private void readControlState() {
    	// In editing mode the level comes from the scene's stored "slider" string. An empty,
    	// unparsable or out-of-range value leaves mPercent as it was, but the seek bar is still
    	// set from mPercent.
    	if (MyApp.scenemanager().getEditingState()) {
    		String str = MyApp.scenemanager().getControlValue(mCtrlID, "slider");
        	if (str != null && str.length() != 0) {
        		try {
        			int b = Integer.parseInt(str);
        			if (b >= 0 && b <= 100)
        				mPercent = b;
        		} catch (Exception e){};
        	}
        	ui();
    	} else {
	    	// In normal mode mPercent is not changed here; this branch only asks the manager to
	    	// read both results.
	    	ACSettingManager.getPmng().readControlState(mCtrlID, "resultingOnOffValueString");
	    	ACSettingManager.getPmng().readControlState(mCtrlID, "resultingFloatValueString");
    	}
    }

	private void inflateEverything() {
		rootbg = (LinearLayout)findViewById(R.id.rootbg);
		Relayout.scaleView(rootbg);
		header = (RelativeLayout)findViewById(R.id.header);
		Relayout.scaleView(header);
		screen = (LinearLayout)findViewById(R.id.screen);
		Relayout.scaleView(screen);
		row1 = (LinearLayout)findViewById(R.id.button_row_1);
		Relayout.scaleView(row1);
		row2 = (LinearLayout)findViewById(R.id.button_row_2);
		Relayout.scaleView(row2);
		box25 = (LinearLayout)findViewById(R.id.box25);
		Relayout.scaleView(box25);
		box50 = (LinearLayout)findViewById(R.id.box50);
		Relayout.scaleView(box50);
		box75 = (LinearLayout)findViewById(R.id.box75);
		Relayout.scaleView(box75);
		box100 = (LinearLayout)findViewById(R.id.box100);
		Relayout.scaleView(box100);
		footer = (LinearLayout)findViewById(R.id.footer);
		Relayout.scaleView(footer);
		
		//header
		mTitleView = (TextView)findViewById(R.id.titletext);
		mTitleView.setText(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlID));
		mTitleView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mTitleView);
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
		
		Relayout.setButtonStateChangeListener(buttonback);
		
		percentView = (TextView)findViewById(R.id.numtext);
		percentView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(percentView);
		seekBar = (SeekBar)findViewById(R.id.slider);
		Relayout.scaleView(seekBar);
		button25 = (Button)findViewById(R.id.button25);
		button25.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(button25);
		button50 = (Button)findViewById(R.id.button50);
		button50.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(button50);
		button75 = (Button)findViewById(R.id.button75);
		button75.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(button75);
		button100 = (Button)findViewById(R.id.button100);
		button100.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(button100);
		buttonswitch = (Button)findViewById(R.id.buttonpower);
		buttonswitch.setText(MyApp.dcicon(Icons.BUTTON_POWER));
		buttonswitch.setTypeface(MyApp.dctypeface());
		Relayout.scaleView(buttonswitch);
		
		button25.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setValueFromButton(25);
			}
		});
		
		button50.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setValueFromButton(50);
			}
		});
		
		button75.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setValueFromButton(75);
			}
		});
		
		button100.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setValueFromButton(100);
			}
		});
		
		buttonswitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyApp.settingmanager().playClick();
				switchPressed();
			}
		});
		
		new AniPress(button25,Defs.AniType.Scale105);
		new AniPress(button75,Defs.AniType.Scale105);
		new AniPress(button100,Defs.AniType.Scale105);
		new AniPress(button50,Defs.AniType.Scale105);
		new AniPress(buttonswitch,Defs.AniType.Scale105);
		new AniPress(buttonback,buttonicon,Defs.AniType.Scale120);
		
		// onProgressChanged does not check fromUser, so setProgress calls from ui and
		// setValueFromButton also update mPercent and the label.
		seekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar bar) {
						// On release, the final value is sent once more and the repeat timer is
						// stopped.
						mPercent = bar.getProgress();
						if (mPercent > 0) {
                    		setSavedPercent(mPercent);
                    	}
                        sendData();
                        sliderTimer.cancel();
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar bar) {
						// Only positive levels are saved, which keeps 0 out of mSavedPercent so
						// switching on never restores 0.
						mPercent = bar.getProgress();
						if (mPercent > 0) {
                    		setSavedPercent(mPercent);
                    	}
                        // keep sending the value while the slider is being dragged
                        TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								sendData();
							}
						};
						
						// The first send comes after 100 ms, then one every 500 ms until release.
						// The TimerTask runs on the Timer's own thread and reads mPercent from
						// there.
						sliderTimer = new Timer();
						sliderTimer.schedule(timerTask,100,500);
					}
					
					@Override
					public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
						mPercent = bar.getProgress();
						updatePercentView();
					}
				}
		);
		
		// Starts at 0 until onResume reads the control's state.
		mPercent = 0;
		seekBar.setProgress(mPercent);
		updatePercentView();
	}
	
	
	public void backback() {
		this.finish();
	}
	
	/**
	 * The preset buttons pass 25, 50, 75 or 100, always a positive level, so the value is saved at
	 * once and sent a single time without the timer.
	 */
	public void setValueFromButton(int percent) {
		MyApp.settingmanager().playClick();
		mPercent = percent;
		setSavedPercent(mPercent);
		seekBar.setProgress(percent);
		sendData();
	}

	public void updatePercentView() {
    	// The label shows the bar's progress rather than mPercent; for example, progress 75 shows
    	// "75%".
    	percentView.setText(String.format("%d%%",seekBar.getProgress()) );
    	
    	// The label is grey at 0 and gold at any other level.
    	if (seekBar.getProgress() == 0)
    		percentView.setTextColor(Color.parseColor("#a0a0a0"));
    	else
    		percentView.setTextColor(Color.parseColor("#e3b325"));
    }
	
	/**
	 * Works as a toggle. At 60, a press saves 60 and drops to 0, and a second press returns to 60.
	 * Switching on from 0 with nothing saved uses the default 10.
	 */
	public void switchPressed() {
		if (mPercent == 0)
			mPercent = getSavedPercent();
		else {
			setSavedPercent(mPercent);
			mPercent = 0;
		}
		ui();
		sendData();
	}
	
	private void sendData() {
		// Editing mode stores the level as a decimal string such as "75". Normal mode sends the
		// on/off state first, then the fraction: 75 gives true and 0.75f, and 0 gives false and
		// 0.0f.
		if (MyApp.scenemanager().getEditingState()) {
			MyApp.scenemanager().setControlValue(mCtrlID, "slider", "" + mPercent);
		} else {
			float percent = mPercent / 100.0f;
			boolean onoff = mPercent == 0 ? false : true;
			ACSettingManager.getPmng().sendControlCommand(mCtrlID, new NSNumber(onoff), "switch", false);
			ACSettingManager.getPmng().sendControlCommand(mCtrlID, new NSNumber(percent), "slider", false);
		}
	}
}
