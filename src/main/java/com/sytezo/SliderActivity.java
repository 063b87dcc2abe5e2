/*
 * Shows one dimmable control as a 0–100 percent ring with on/off, plus and minus buttons, and
 * keeps mPercent in step with either the live control or, while the scene manager is editing, a
 * stored scene value. Changes come from the button handlers, from the ring through call(), and
 * from observers that read control results back in. Each path updates mPercent, redraws through
 * ui() or uiicon(), and sends the value through sendOnoffData() or sendSliderData(). mSavedPercent
 * holds the last nonzero level so that switching on restores it. onResume() registers observers
 * and then requests state, onStop() removes them, and entry and exit run chained animations.
 */
package com.sytezo;

import ac.common.ACSettingManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.IconOnoff;
import com.d3a.defs.LS;
import com.d3a.defs.QuickFile;
import com.d3a.defs.Relayout;
import com.d3a.draw.DrawSliderBg;
import com.d3a.draw.DrawSliderRing;
import com.d3a.draw.DrawSliderShadow;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.sytezo.d3a.R;
import com.dd.plist.NSNumber;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements InterfaceCall; this activity is also passed as the third constructor argument of the
 * ring in inflate(), and drag events are handled in call().
 */
public class SliderActivity extends Activity implements InterfaceCall {
	
	private RelativeLayout mShadow;
	private RelativeLayout mRectBg;

	private RelativeLayout mTextRegion;
	private TextView mainTextView;
	private TextView subTextView;

	private TextView centerValue;
	private TextView centerUnit;
	private TextView centerOnoff;
	
	private IconText iconText;
	private RelativeLayout mGraphicRegion;
	
	private DrawSliderRing clockRing;
	private DrawSliderShadow clockShadow;
	private RelativeLayout mClockBg;
	
	private RelativeLayout mConsole;
	private RelativeLayout mCenterRect;
	private Button mPlusButton;
	private Button mMinusButton;
	private Button mPressButton;
	private Button mIconButton;
	
	private IconText mPlusImage;
	private IconText mMinusImage;
	
	private Button mBackButton;

	/**
	 * Ids read from the launching intent in onCreate(); mCtrlId keys the settings, command and
	 * scene lookups.
	 */
	private int mCtrlId;
	private int mFloorId;
	private int mRoomId;

	/**
	 * Current level shown and sent, where 0 means off.
	 */
	private int mPercent = 0;
	/**
	 * Last nonzero level, restored when press() or an on notification turns the control back on;
	 * getSavedPercent() keeps it within 5..100.
	 */
	private int mSavedPercent = 10;
	
	/**
	 * Animation lengths in milliseconds: entry slide, clock bounce, exit, and console fade-in.
	 */
	private int dura1 = 300;
	private int dura2 = 320;
	private int dura3 = 150;
	private int dura4 = 1200;
	
	/**
	 * Cleared on the first window focus so the entry animation runs once.
	 */
	private boolean firstin = true;
	
	private Observer onoffObserver;
	private Observer sliderObserver;
	/**
	 * Notification names the observers are attached to, kept so unregister() can detach the same
	 * observers; null whenever no observers are registered.
	 */
	private ArrayList<String> onoffMsgArray;
	private ArrayList<String> sliderMsgArray;
	
	/**
	 * Periodic sender created on drag start and cancelled on drag end or destroy.
	 */
	private Timer sliderTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slider);
		Intent intent = getIntent();
		// The three ids must be set before inflate(), which reads the control, floor and room
		// names with them.
		mCtrlId = intent.getIntExtra("extramsgint0", 0);
		mFloorId = intent.getIntExtra("extramsgint1", 0);
		mRoomId = intent.getIntExtra("extramsgint2", 0);
		inflate();
	}
	
	private void ui() {
		uiicon();
		// Animates the ring to the current level, so every caller of ui() also moves the ring.
		clockRing.animateToFromOutside(mPercent);
	}

	private void uiicon() {
		// Off (0) is drawn with the gray shader; any nonzero level uses the yellow one.
		iconText.setShader(mPercent == 0? Defs.grayShader(280): Defs.yellowShader(280));
		// The control's icon id arrives as a hex string, and IconOnoff picks its on or off
		// variant.
		int icon = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().
				getControlIconOffState(mCtrlId));
		iconText.setIcon(IconOnoff.getIcon(icon, mPercent != 0));
		int color = Defs.onoffColor(mPercent != 0);
		centerOnoff.setTextColor(color);
		centerValue.setTextColor(color);
		centerUnit.setTextColor(color);
		centerOnoff.setText(mPercent != 0? "ON": "OFF");
		centerValue.setText(String.format("%d", mPercent));
	}

	private int getSavedPercent() {
		// Normalizes before returning: anything outside 1..100 becomes 10 and 1..4 becomes 5, e.g.
		// 0 → 10, 150 → 10, 3 → 5, 40 → 40.
		if (mSavedPercent <= 0 || mSavedPercent > 100)
			mSavedPercent = 10;
		
		if (mSavedPercent >= 1 && mSavedPercent < 5)
			mSavedPercent = 5;
		
		return mSavedPercent;
	}

	private void setSavedPercent(int p) {
		// Levels 1..4 are stored as 5 and 5..100 as given; 0 and out-of-range values leave the
		// saved level unchanged, so switching off never wipes it.
		if (p < 5 && p > 0)
			mSavedPercent = 5;
		else if (p >= 5 && p <= 100)
			mSavedPercent = p;
	}

	private void onoffGetNtf() {
		Object onoffObj = ACSettingManager.getPmng().getControlResult(
			       mCtrlId, "resultingOnOffValueString");
		// A missing result changes nothing.
		if (onoffObj != null) {
			boolean onoff = Defs.floatToBool((Float) onoffObj);
			if (onoff) {
				// Turning on keeps a nonzero level already shown and only restores the saved level
				// from 0, e.g. saved 40 with mPercent 0 gives 40.
				if (mPercent == 0) {
					mPercent = getSavedPercent();
				}
			} else {
				mPercent = 0;
			}
			ui();
		}
	}

	private void sliderGetNtf() {
		Object p = ACSettingManager.getPmng().getControlResult(
			       mCtrlId, "resultingFloatValueString");
		if (p != null) {
			// The result is scaled by 100 and rounded, e.g. 0.374 → 37.
			mPercent = Math.round(((Float)p) * 100);
			ui();
		}
	}

	@Override
	protected void onResume() {
		// Drops observers left from an earlier resume so each notification is handled once, then
		// registers fresh ones before requesting state.
		if (onoffObserver != null)
			unregister();
		registerObserver();
		readControlState();
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Observers are removed on stop and re-added on resume, so no notifications are handled in
		// between.
		unregister();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops the drag timer so its background thread stops sending.
		if (sliderTimer != null)
			sliderTimer.cancel();
		super.onDestroy();
	}

	private void unregister() {
		// In scene editing mode registerObserver() attached nothing, so there is nothing to
		// remove.
		if (!MyApp.scenemanager().getEditingState()) {
	        for (String item : onoffMsgArray)
	        	MyApp.observingservice().removeObserver(item, onoffObserver);
	        for (String item : sliderMsgArray)
	        	MyApp.observingservice().removeObserver(item, sliderObserver);
	        // Nulling these lets onResume() tell whether observers are attached.
	        onoffObserver = null;
	        sliderObserver = null;
	        onoffMsgArray = null;
	        sliderMsgArray = null;
		}
	}

	private void registerObserver() {
		if (!MyApp.scenemanager().getEditingState()) {
			// Both observers only redirect to their handlers; the notification data is ignored and
			// the current result is read instead.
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
	    	// Each result key may map to several notification names, and the same observer is
	    	// added under each.
	    	onoffMsgArray = ACSettingManager.getPmng().
					getObserverMsgNameArray(mCtrlId, "resultingOnOffValueString");
	    	sliderMsgArray = ACSettingManager.getPmng().
					getObserverMsgNameArray(mCtrlId, "resultingFloatValueString");
	        for (String item : onoffMsgArray)
	        	MyApp.observingservice().addObserver(item, onoffObserver);
	        for (String item : sliderMsgArray)
	        	MyApp.observingservice().addObserver(item, sliderObserver);
	        // Applies results already held right away; the float result is applied second, so it
	        // sets the level when both exist.
	        onoffGetNtf();
	        sliderGetNtf();
		}
	}

	private void readControlState() {
		// While a scene is being edited, the level comes from the stored scene value, not from the
		// device.
		if (MyApp.scenemanager().getEditingState()) {
			
			String p = MyApp.scenemanager().getControlValue(mCtrlId, "slider");
			if (p != null && p.length() != 0) {
				try {
					int percent = Integer.parseInt(p);
					// Non-numeric or out-of-range text keeps the current level; ui() still
					// redraws.
					if (percent >= 0 && percent <= 100) {
						mPercent = percent;
					}
				} catch (Exception e) {}
			}
			ui();
			
		} else {
			
			// Requests both results for the control; the observers registered in onResume() are
			// already attached when this runs.
			ACSettingManager.getPmng().readControlState(mCtrlId, 
					"resultingOnOffValueString");
			ACSettingManager.getPmng().readControlState(mCtrlId, 
					"resultingFloatValueString");
			
		}
	}
	
	private void inflate() {

		mShadow = (RelativeLayout)findViewById(R.id.shadow);
		mRectBg = (RelativeLayout)findViewById(R.id.rectbg);
		Relayout.scaleView(mRectBg);

		mTextRegion = (RelativeLayout)findViewById(R.id.textregion);
		Relayout.scaleView(mTextRegion);
		mainTextView = (TextView)findViewById(R.id.maintitle);
		mainTextView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mainTextView);
		
		subTextView = (TextView)findViewById(R.id.subtitle);
		subTextView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(subTextView);
		
		centerValue = (TextView)findViewById(R.id.center_percent_value);
		centerValue.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(centerValue);
		centerUnit = (TextView)findViewById(R.id.center_percent_unit);
		centerUnit.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(centerUnit);
		centerOnoff = (TextView)findViewById(R.id.center_onoff);
		centerOnoff.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(centerOnoff);
		
		iconText = (IconText)findViewById(R.id.icontext);
		Relayout.scaleView(iconText);
		
		mainTextView.setText(ACSettingManager.getPmng().getControlFirstNameAtIndex(
				mCtrlId));
		// Subtitle reads floor name, a dash, then room name.
		subTextView.setText(ACSettingManager.getPmng().getFloorFirstNameAtFloor(mFloorId) +
				"-" + ACSettingManager.getPmng().
				getRoomFirstNameAtFloor(mFloorId, mRoomId));
		
		mGraphicRegion = (RelativeLayout)findViewById(R.id.graphicregion);
		Relayout.scaleView(mGraphicRegion);
		
		clockRing = new DrawSliderRing(this, null, this);
		// When Defs.sdkAbove8() is false, the ring starts invisible and is shown by the shadow
		// listener below.
		if (!Defs.sdkAbove8())
			clockRing.setAlpha(0);
		
		mClockBg = (RelativeLayout)findViewById(R.id.clockbg);
		Relayout.scaleView(mClockBg);
		// Runs when the clock shadow animation ends: the ring restarts from 0 at full opacity and
		// sweeps to mPercent, then the console fades in over dura4.
		Animator.AnimatorListener listener = new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				clockRing.setTo(0);
				clockRing.setAlpha(1.0f);
				clockRing.animateToFromOutside(mPercent);
				YoYo.with(Techniques.FadeIn).duration(dura4).playOn(mConsole);
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		};
		clockShadow = new DrawSliderShadow(this, null, listener);
		// Added in drawing order, so the ring sits above the shadow and the background.
		mClockBg.addView(new DrawSliderBg(this));
		mClockBg.addView(clockShadow);
		mClockBg.addView(clockRing);
		
		mConsole = (RelativeLayout)findViewById(R.id.console);
		mCenterRect = (RelativeLayout)findViewById(R.id.center);
		mPlusButton = (Button)findViewById(R.id.plus);
		mMinusButton = (Button)findViewById(R.id.minus);
		mPressButton = (Button)findViewById(R.id.press);
		mIconButton = (Button)findViewById(R.id.iconbutton);
		Relayout.scaleView(mConsole);
		Relayout.scaleView(mCenterRect);
		Relayout.scaleView(mPlusButton);
		Relayout.scaleView(mMinusButton);
		Relayout.scaleView(mPressButton);
		Relayout.scaleView(mIconButton);
		
		mPlusImage = (IconText)findViewById(R.id.imgplus);
		mMinusImage = (IconText)findViewById(R.id.imgminus);
		Relayout.scaleView(mPlusImage);
		Relayout.scaleView(mMinusImage);
		
		mPlusImage.setColor(Color.parseColor("#4b4b4b"));
		mMinusImage.setColor(Color.parseColor("#4b4b4b"));
		mPlusImage.setIcon(59068);
		mMinusImage.setIcon(59077);
		
		mPressButton.setTypeface(MyApp.currentTypeface());
		mPressButton.setText(LS.defStr[58]);
		
		mBackButton = (Button)findViewById(R.id.backbutton);
		// The back button plays its own click sound because back() does not play one.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApp.settingmanager().playClick();
				back();
			}
		});
		
		// Plus, minus and press play their click sound inside their own methods.
		mPlusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plus();
			}
		});
		mMinusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				minus();
			}
		});
		mPressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				press();
			}
		});
		// Tapping the icon toggles the same way as the press button.
		mIconButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				press();
			}
		});
		
		// The AniPress instances are constructed but not kept; each gets a button and, for three
		// of them, the icon that goes with it.
		new AniPress(mPlusButton, mPlusImage, Defs.AniType.Scale120);
		new AniPress(mMinusButton, mMinusImage, Defs.AniType.Scale120);
		new AniPress(mPressButton, Defs.AniType.Scale120);
		new AniPress(mIconButton, iconText, Defs.AniType.Scale120);
		
		// With Defs.sdkAbove8() false, the panels start fully transparent, and the ani1() chain
		// started on first focus animates them in.
		if (!Defs.sdkAbove8()) {
			mShadow.setAlpha(0.0f);
			mRectBg.setAlpha(0.0f);
			mClockBg.setAlpha(0.0f);
			mConsole.setAlpha(0.0f);
		}
		
		// Shows the initial level 0 before any state has been read.
		ui();
	}

	protected void press() {
		MyApp.settingmanager().playClick();
		// Toggle: on restores the saved level, and off first saves the current one, e.g. 40 →
		// saved 40, shown 0; pressing again shows 40.
		if (mPercent == 0) {
			mPercent = getSavedPercent();
		} else {
			setSavedPercent(mPercent);
			mPercent = 0;
		}
		ui();
		sendOnoffData();
	}
	
	private void sendOnoffData() {
		if (MyApp.scenemanager().getEditingState()) {
			// In scene editing, both keys are written as strings, the level and its 0/1 switch
			// state, so the scene holds both.
			MyApp.scenemanager().setControlValue(mCtrlId, "slider", "" + mPercent);
			MyApp.scenemanager().setControlValue(mCtrlId, "switch", 
					mPercent == 0? "0": "1");
		} else {
			// The live control gets a boolean switch command only; the level is not sent.
			ACSettingManager.getPmng().sendControlCommand(mCtrlId,
					new NSNumber(mPercent != 0), "switch", false);
		}
	}

	private void sendSliderData() {
		if (MyApp.scenemanager().getEditingState()) {
			MyApp.scenemanager().setControlValue(mCtrlId, "slider", "" + mPercent);
			MyApp.scenemanager().setControlValue(mCtrlId, "switch", 
					mPercent == 0? "0": "1");
		} else {
			// The device level is a fraction, e.g. 35 → 0.35, the inverse of sliderGetNtf().
			float percent = ((float)mPercent) / 100;
			ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(
					percent), "slider", false);
		}
	}

	private void back() {
		Animator.AnimatorListener listener = new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				// finish() waits for the slide-out to end, so the panel leaves before the activity
				// closes.
				finish();
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		};
		YoYo.with(Techniques.FadeOut).duration(dura3).playOn(mShadow);
		YoYo.with(Techniques.SlideOutDown).duration(dura3).withListener(
				listener).playOn(mRectBg);
	}

	protected void minus() {
		MyApp.settingmanager().playClick();
		// At 5 or below the level drops to 0 after the current value is saved, e.g. 3 → saved 5,
		// shown 0; above 5 it steps down and the new value is saved, e.g. 40 → 35.
		if (mPercent <= 5) {
			setSavedPercent(mPercent);
			mPercent = 0;
		} else {
			mPercent -= 5;
			setSavedPercent(mPercent);
		}
		ui();
		sendSliderData();
	}

	protected void plus() {
		MyApp.settingmanager().playClick();
		// Steps up by 5 and caps at 100, e.g. 98 → 103 → 100; from 0 → 5 it turns the control on.
		mPercent += 5;
		mPercent = mPercent <= 100? mPercent: 100;
		setSavedPercent(mPercent);
		ui();
		sendSliderData();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && firstin) {
			firstin = false;
			// Entry chain: ani1() slides the panel in, ani2() bounces the clock,
			// clockShadow.doani() animates the shadow, and the listener from inflate() then
			// reveals the ring and console.
			if (!Defs.sdkAbove8())
				ani1();
		}
	}
	
	private void ani1() {
		Animator.AnimatorListener listener = new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				ani2();
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		};
		
		YoYo.with(Techniques.FadeIn).duration(dura1).playOn(mShadow);
		YoYo.with(Techniques.SlideInUp).duration(dura1).withListener(
				listener).playOn(mRectBg);
	}

	protected void ani2() {
		Animator.AnimatorListener listener = new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				clockShadow.doani();
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		};
		
		YoYo.with(Techniques.BounceIn).duration(dura2).withListener(listener).
				playOn(mClockBg);
	}

	@Override
	public void call(Intent intent) {
		if (intent != null) {
			// Each case reads the level from extramsgint0 and keeps mPercent when the extra is
			// absent.
			int interfaceType = intent.getIntExtra("extramsginterfacetype", 0);
			switch (interfaceType) {
			case Defs.INTERFACE_CALL_TYPE_SLIDER_VALUE_CHANGED:
				// Mid-drag only the level is updated; the running timer sends it.
				mPercent = intent.getIntExtra("extramsgint0", mPercent);
				break;
			case Defs.INTERFACE_CALL_TYPE_SLIDER_START:
				MyApp.settingmanager().playClick();
				mPercent = intent.getIntExtra("extramsgint0", mPercent);
				// Zero is not saved, so the last nonzero level survives a drag to off.
				if (mPercent > 0)
					setSavedPercent(mPercent);
				// Each type-1 call cancels and replaces the previous timer, so type 2 cancels the
				// only one running. The task reads mPercent each time it runs, so it sends the latest
				// value during the drag.
				if (sliderTimer != null)
					sliderTimer.cancel();
				sliderTimer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						sendSliderData();
					}
				};
				// The first send comes after 100 ms, then one every 500 ms while the drag lasts.
				sliderTimer.schedule(task, 100, 500);
				break;
			case Defs.INTERFACE_CALL_TYPE_SLIDER_END:
				mPercent = intent.getIntExtra("extramsgint0", mPercent);
				if (mPercent > 0)
					setSavedPercent(mPercent);
				if (sliderTimer != null)
					sliderTimer.cancel();
				// Sends the final value once after the timer stops, so the drag's last position
				// goes out.
				sendSliderData();
				break;
			default:
				break;
			}
			// Only the icon and center text are refreshed here; the ring is not re-animated.
			uiicon();
		}
	}

	@Override
	public void onBackPressed() {
		// System back uses the same exit animation instead of closing at once.
		back();
	}
	
}
