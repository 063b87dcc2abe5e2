/*
 * Shows a color picker and an on/off icon for one control, chosen by ids passed in the launching
 * intent. Each read and write goes one of two ways, decided by
 * MyApp.scenemanager().getEditingState(): in editing mode values are decimal strings stored in the
 * scene manager; otherwise commands go through ACSettingManager.getPmng(), and updates arrive
 * through observers added in onResume and removed in onPause. The color is kept as three floats
 * mR/mG/mB in 0..1 and turned into 0..255 ints only when drawn or sent. Picker drags are debounced
 * by a timer so a burst of changes is sent once, while the entry-color panel and switching on send
 * at once. Entry and exit are animated, and the exit finishes the activity when its slide-out
 * ends.
 */
package com.sytezo;

import ac.common.ACSettingManager;

import afzkl.development.colorpickerview.view.ColorPanelView;
import afzkl.development.colorpickerview.view.ColorPickerView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.IconOnoff;
import com.d3a.defs.QuickFile;
import com.d3a.defs.Relayout;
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

public class DetailColorPickerActivity extends Activity implements InterfaceCall, ColorPickerView.OnColorChangedListener {
	
	/**
	 * Ids from intent extras 0..2; mCtrlId keys every lookup, observer list and command below.
	 */
	private int mCtrlId = 0;
	private int mFloorId = 0;
	private int mRoomId = 0;
	private Boolean mOnoff = false;
	/**
	 * Channels as fractions of 255; 0.5 is the fallback whenever a value is missing or cannot be
	 * parsed.
	 */
	private float mR = 0.5f;
	private float mG = 0.5f;
	private float mB = 0.5f;

	//animation default values
	private int dura1 = 300;
	private int dura2 = 320;
	private int dura3 = 150;
	private int dura4 = 1200;
	
	/**
	 * Cleared on the first focus gain so the entry animation plays once, not on every return to
	 * the window.
	 */
	private boolean firstin = true;

    public static final String DEFAULT_COLOR = "defaultColor";

    private ColorPickerView mColorPickerView;
    private ColorPanelView mNewColorPanelView;
    private TextView mOldColorPanelView;
    /**
     * Opaque launch color; the old panel shows it and clicking that panel restores it.
     */
    private int defaultColor;
    private boolean alphaEnabled = false;
    
	private RelativeLayout mShadow;
	private RelativeLayout mRectBg;
	
	private RelativeLayout mTextRegion;
	private TextView mainTextView;
	private TextView subTextView;
	private IconText iconText;
	
	private RelativeLayout mGraphicRegion;
	private Button mIconButton;
	
	private Button mBackButton;
	
	/**
	 * Created in registerObserver and nulled in unregister; both methods return early in editing
	 * mode, so these stay null there.
	 */
	private ArrayList<String> onoffMsgArray;
	private Observer onoffObserver;
	private ArrayList<String> colorRGBMsgArray;
	private Observer colorRGBObserver;
	
	/**
	 * Holds the pending debounced send; each picker change replaces it.
	 */
	private Timer colorRGBSendingTimer;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorpicker);
        Intent i = getIntent();
		mCtrlId = i.getIntExtra("extramsgint0", 0);
		mFloorId = i.getIntExtra("extramsgint1", 0);
		mRoomId = i.getIntExtra("extramsgint2", 0);
		// Channels arrive as 0..255 ints, defaulting to 127, which gives 127/255f ≈ 0.498.
		int r = i.getIntExtra("extramsgint3", 127);
		int g = i.getIntExtra("extramsgint4", 127);
		int b = i.getIntExtra("extramsgint5", 127);
		mR = r / 255f;
		mG = g / 255f;
		mB = b / 255f;
		defaultColor = Color.argb(255, r, g, b);
        // Runs after setContentView and after defaultColor is set, because it looks up views and
        // paints them with defaultColor.
        inflate();
    }

    /**
     * Refreshes only the icon; the picker colour is redrawn separately by uicolor.
     */
    private void ui() {
		uiicon();
	}

	private void uiicon(){
		int pressanglestart = 280;
		// The same start angle 280 feeds the yellow shader when on and the gray one when off.
		iconText.setShader(mOnoff ? Defs.yellowShader(pressanglestart) : Defs.grayShader(pressanglestart));
		// The off-state icon style is a hex string turned into an int; IconOnoff then picks the
		// icon for that style and the current state.
		int controlstyle = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlId));
		iconText.setIcon(IconOnoff.getIcon(controlstyle, mOnoff));
	}
    
    private void onoffGetNtf() {
		Object onoffValue = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingOnOffValueString");
        // A null result leaves mOnoff and the icon unchanged; a present value is cast to Float.
        if (onoffValue != null) {
        	mOnoff = Defs.floatToBool((Float) onoffValue);
    		ui();
        }
    }
    
    private void rgbGetNtf() {
		Object rValue = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingRedValueString");
		Object gValue = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingGreenValueString");
		Object bValue = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingBlueValueString");
		// A missing channel becomes 0.5; the min/max pair then clamps each to 0..1, so a result of
		// 1.2 becomes 1.0 and is drawn as 255.
		mR = (null == rValue) ? 0.5f : (float)rValue;
		mG = (null == gValue) ? 0.5f : (float)gValue;
		mB = (null == bValue) ? 0.5f : (float)bValue;
		mR = Math.min(1.0f, mR);
		mG = Math.min(1.0f, mG);
		mB = Math.min(1.0f, mB);
		mR = Math.max(0.0f, mR);
		mG = Math.max(0.0f, mG);
		mB = Math.max(0.0f, mB);
    	ui();
    	uicolor();
    }
    
    private void uicolor() {
		int r = cvtRGBfromFloatToInt(mR);
		int g = cvtRGBfromFloatToInt(mG);
		int b = cvtRGBfromFloatToInt(mB);
		mColorPickerView.setColor(Color.rgb(r, g, b));
		mNewColorPanelView.setColor(Color.rgb(r, g, b));
    }

	@Override
    protected void onResume() {
        // Observers are added before the reads are requested, so any notification following those
        // reads finds them in place.
        registerObserver();
    	readControlState();
        super.onResume();
        
    }

    @Override
    protected void onPause() {
    	unregister();
    	super.onPause();
    }
    
    private void unregister() {
    	// Nothing was registered in editing mode, so there is nothing to remove.
    	if (MyApp.scenemanager().getEditingState()) {
    		return;
    	}
        for (String observerMsgName : onoffMsgArray) {
            MyApp.observingservice().removeObserver(observerMsgName, onoffObserver);
        }
        
        for (String observerMsgName : colorRGBMsgArray) {
            MyApp.observingservice().removeObserver(observerMsgName, colorRGBObserver);
        }

        // Dropping the references lets the next onResume build fresh observers and lists.
        onoffObserver = null;
        colorRGBObserver = null;
        onoffMsgArray = null;
        colorRGBMsgArray = null;
    }
    
    private void registerObserver() {
    	if (MyApp.scenemanager().getEditingState()) {
    		return;
    	}
        onoffObserver = new Observer(){
			@Override
			public void update(Observable observable, Object data) {
				onoffGetNtf();
			}
        };
        
        colorRGBObserver = new Observer(){
			@Override
			public void update(Observable observable, Object data) {
				rgbGetNtf();
			}
        };
        
        // Each result key maps to a list of message names; the three channel lists are merged so
        // one observer handles a change on any channel and rereads all three.
        onoffMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingOnOffValueString");
        
        ArrayList<String> colorRGBMsgArrayR = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingRedValueString");
        ArrayList<String> colorRGBMsgArrayG = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingGreenValueString");
        ArrayList<String> colorRGBMsgArrayB = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingBlueValueString");
        colorRGBMsgArray = new ArrayList<String>();
        colorRGBMsgArray.addAll(colorRGBMsgArrayR);
        colorRGBMsgArray.addAll(colorRGBMsgArrayG);
        colorRGBMsgArray.addAll(colorRGBMsgArrayB);
        
        for (String observerMsgName : onoffMsgArray) {
            MyApp.observingservice().addObserver(observerMsgName, onoffObserver);
        }
        for (String observerMsgName : colorRGBMsgArray) {
            MyApp.observingservice().addObserver(observerMsgName, colorRGBObserver);
        }
        
        // Pulls the current results right away instead of waiting for the first notification.
        onoffGetNtf();
        rgbGetNtf();
    }

	private void readControlState() {
    	// Editing mode parses the stored strings; a null or non-numeric value falls back to off or
    	// 0.5, and any positive number counts as on. Example: "200" gives 200/255 ≈ 0.784.
    	if (MyApp.scenemanager().getEditingState()) {
    		//onoff
    		String onoffString = MyApp.scenemanager().getControlValue(mCtrlId, "switch");
    		try {
    			int onoffInt = Integer.parseInt(onoffString);
    			mOnoff = onoffInt>0 ? true : false;
    		} catch (Exception e) {
    			mOnoff = false;
    		}
    		//rgb
    		String rString = MyApp.scenemanager().getControlValue(mCtrlId, "red");
    		try {
    			int rInt = Integer.parseInt(rString);
    			mR = rInt/255f;
    		} catch (Exception e) {
    			mR = 0.5f;
    		}
    		String gString = MyApp.scenemanager().getControlValue(mCtrlId, "green");
    		try {
    			int gInt = Integer.parseInt(gString);
    			mG = gInt/255f;
    		} catch (Exception e) {
    			mG = 0.5f;
    		}
    		String bString = MyApp.scenemanager().getControlValue(mCtrlId, "blue");
    		try {
    			int bInt = Integer.parseInt(bString);
    			mB = bInt/255f;
    		} catch (Exception e) {
    			mB = 0.5f;
    		}
    		// Only the icon is redrawn here, so in editing mode the picker keeps the color it was
    		// given at launch.
    		ui();
    	} else {
			// Live mode only requests the values; they reach mOnoff and mR/mG/mB later through the
			// observers.
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingOnOffValueString");

			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingRedValueString");
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingGreenValueString");
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingBlueValueString");
    	}
    }

    private void inflate() {
        mColorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
        mColorPickerView.setAlphaSliderVisible(alphaEnabled);
        mOldColorPanelView = (TextView) findViewById(R.id.color_panel_old);

        mNewColorPanelView = (ColorPanelView) findViewById(R.id.color_panel_new);
        mNewColorPanelView.setColor(defaultColor);

        ((LinearLayout) mOldColorPanelView.getParent()).setPadding(
                Math.round(mColorPickerView.getDrawingOffset()),
                0,
                Math.round(mColorPickerView.getDrawingOffset()),
                0
        );
        
        mColorPickerView.setColor(defaultColor, true);
        // Attached after the initial color is set on the picker.
        mColorPickerView.setOnColorChangedListener(this);
        
        mOldColorPanelView.setBackgroundColor(defaultColor);
        mOldColorPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Moves the picker back to the entry color, stores it in mR/mG/mB and sends it
            	// right away.
                setColor(defaultColor);
                // Recomputes the channels from defaultColor, since the picker listener is not
                // relied on to do it here.
                mR = Color.red(defaultColor)/255f;
                mG = Color.green(defaultColor)/255f;
                mB = Color.blue(defaultColor)/255f;
            	sendRgbData(false);
            }
        });
        
    	mShadow = (RelativeLayout) findViewById(R.id.shadow);
    	mRectBg = (RelativeLayout) findViewById(R.id.rectbg);
    	Relayout.scaleView(mRectBg);
    	mTextRegion = (RelativeLayout) findViewById(R.id.textregion);
    	Relayout.scaleView(mTextRegion);
    	mainTextView = (TextView) findViewById(R.id.maintitle);
    	mainTextView.setTypeface(MyApp.currentTypeface());
    	Relayout.scaleView(mainTextView);
    	subTextView	= (TextView) findViewById(R.id.subtitle);
    	subTextView.setTypeface(MyApp.currentTypeface());
    	Relayout.scaleView(subTextView);
    	iconText = (IconText) findViewById(R.id.icontext);
    	Relayout.scaleView(iconText);
    	
    	mainTextView.setText(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
    	String room_floor = ACSettingManager.getPmng().getFloorFirstNameAtFloor(mFloorId) + "-" +
    						ACSettingManager.getPmng().getRoomFirstNameAtFloor(mFloorId, mRoomId);
    	subTextView.setText(room_floor);
    	
    	mGraphicRegion = (RelativeLayout) findViewById(R.id.graphicregion);
    	Relayout.scaleView(mGraphicRegion);
    	mIconButton	= (Button) findViewById(R.id.iconbutton);
    	Relayout.scaleView(mIconButton);
    	mBackButton = (Button) findViewById(R.id.backbutton);
    	
        mBackButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApp.settingmanager().playClick();
				back();
			}
        });
        
        mIconButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				press();
			}
        });
    	// Attaches the press animation to the button and icon; no reference is kept.
    	new AniPress(mIconButton, iconText, Defs.AniType.Scale120);
        
		// Both start fully transparent until ani1 fades and slides them in.
		mShadow.setAlpha(0);
		mRectBg.setAlpha(0);
		
        ui();
    }
    
    protected void press() {
        MyApp.settingmanager().playClick();
        // Local state is toggled and drawn before sending, so the icon changes without waiting for
        // a reply.
        mOnoff = !mOnoff;
		ui();
		sendOnoffData();
    }
    
	private void sendOnoffData() {
    	if (MyApp.scenemanager().getEditingState()) {
    		// Editing mode stores "1" or "0", the form readControlState parses back.
    		MyApp.scenemanager().setControlValue(mCtrlId, "switch", mOnoff ? "1" : "0");
    	} else {
			ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mOnoff), "switch", false);
			// Switching on in live mode also sends the current color at once; switching off sends
			// only the switch.
			if (mOnoff) {
				//after switching on, send the current rgb as well
				didSendColorData();
			}
    	}
	}
    
    private void sendRgbData(boolean delay) {
    	// Editing mode writes to the scene whatever the delay flag is; live mode either debounces
    	// or sends at once.
    	if (MyApp.scenemanager().getEditingState()) {
    		setColorToEditingScene();
    	} else {
	    	if (delay) {
	    		startColorTimer();
	    	} else {
		    	didSendColorData();
	    	}
    	}
    }

    /**
     * Fades the shadow and slides the panel out, both over dura3 (150 ms); finish runs when the
     * panel's slide ends.
     */
    private void back() {
    	Animator.AnimatorListener listener = new Animator.AnimatorListener(){

			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				DetailColorPickerActivity.this.finish();
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			}
    	};
    	
		YoYo.with(Techniques.FadeOut).duration(dura3).playOn(mShadow);
		YoYo.with(Techniques.SlideOutDown).duration(dura3).withListener(listener).playOn(mRectBg);
    }
    
    @Override 
    public void onWindowFocusChanged(boolean hasFocus) {
    	// Runs on the first focus gain only, when the views have been laid out and can animate.
    	if (hasFocus && firstin) {
    		firstin = false;
        	ani1();
    	}
    }
    
    /**
     * Fades the shadow in and slides the panel up over dura1 (300 ms), then calls ani2 when the
     * slide ends.
     */
    private void ani1() {
        Animator.AnimatorListener listener = new Animator.AnimatorListener(){

			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				ani2();
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			}
    	};
	
		YoYo.with(Techniques.FadeIn).duration(dura1).playOn(mShadow);
		YoYo.with(Techniques.SlideInUp).duration(dura1).withListener(listener).playOn(mRectBg);
    }
    
    protected void ani2() {
        Animator.AnimatorListener listener = new Animator.AnimatorListener(){
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			@Override
			public void onAnimationStart(Animator arg0) {
			}
    	};
    }

	@Override
	public void call(Intent intent) {
		if(intent != null){
			uiicon();
		}
	}

    @Override
    public void onBackPressed() {
    	back();
    }

	@Override
	public void onColorChanged(int color) {
		mR = Color.red(color)/255f;
		mG = Color.green(color)/255f;
		mB = Color.blue(color)/255f;
		sendRgbData(true);
		mNewColorPanelView.setColor(mColorPickerView.getColor());
	}

	/**
	 * Plays a click, then moves both the picker and the new panel to the given color.
	 */
	private void setColor(int color){
	  	  MyApp.settingmanager().playClick();
	  	  mColorPickerView.setColor(color);
	  	  mNewColorPanelView.setColor(color);
    }
	
	private void startColorTimer() {
		// Cancelling the old timer drops its pending task, so a run of changes sends only once,
		// 100 ms after the last one; the send then runs on the timer's thread.
		if (null != colorRGBSendingTimer) {
			colorRGBSendingTimer.cancel();
		}
        colorRGBSendingTimer = new Timer();
        TimerTask timerTask = new TimerTask(){
			@Override
			public void run() {
				didSendColorData();
			}
        };
		//the color is sent 100 ms after the last change
        colorRGBSendingTimer.schedule(timerTask, 100);
	}
	
	private int cvtRGBfromFloatToInt(float value) {
		// The cast truncates, so 0.5 gives 127 (from 127.5) and 1.0 gives 255; the clamp keeps
		// values outside 0..1 within 0..255.
		return Math.max(0, Math.min(255, (int)(value*255f)));
	}
	/**
	 * Sends three separate commands in red, green, blue order, each holding a 0..255 int.
	 */
	private void didSendColorData() {
		int r = cvtRGBfromFloatToInt(mR);
		int g = cvtRGBfromFloatToInt(mG);
		int b = cvtRGBfromFloatToInt(mB);
		ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(r), "red", false);
		ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(g), "green", false);
		ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(b), "blue", false);
	}

	/**
	 * Stores each channel as a decimal string, the same form readControlState parses back.
	 */
	private void setColorToEditingScene() {
		int r = cvtRGBfromFloatToInt(mR);
		int g = cvtRGBfromFloatToInt(mG);
		int b = cvtRGBfromFloatToInt(mB);
		MyApp.scenemanager().setControlValue(mCtrlId, "red", "" + r);
		MyApp.scenemanager().setControlValue(mCtrlId, "green", "" + g);
		MyApp.scenemanager().setControlValue(mCtrlId, "blue", "" + b);
	}
}
