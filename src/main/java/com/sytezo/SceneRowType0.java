/*
 * A row that shows one control's saved value within a scene. It has a fixed green icon, a title of
 * the form floor/room/control read from the settings store, and a detail line. The control's type
 * selects one reader. That reader pulls named values for this control from the scene manager,
 * falls back to defaults where values are missing, and formats on/off, setpoint, mode, fan or a
 * percentage. For types without a case, the detail line is left as inflated. All of this runs
 * once, from the constructor.
 */
package com.sytezo;

import ac.common.ACSettingManager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

import java.util.Locale;

public class SceneRowType0 extends LinearLayout {
	
	private IconText mIconText;
	private TextView mTitleView, mDetailView;

	private int mCtrlId;
    private int mFloorId;
    private int mRoomId;

    public SceneRowType0(Context context) {
    	this(context,null);
    }

    public SceneRowType0(Context context, AttributeSet attrs) {
    	// Rows built this way use floor 0, room 0 and control 0.
    	this(context,attrs,0,0,0);
    }

    public SceneRowType0(Context context, AttributeSet attrs, 
    		                      int floorid, int roomid, int ctrlid) {
        super(context, attrs);
        mCtrlId = ctrlid;
        mFloorId = floorid;
        mRoomId = roomid;
        LayoutInflater.from(context).inflate(R.layout.scene_row_type0, this);
        LinearLayout.LayoutParams layoutparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutparams);
        // afterInflate reads mFloorId, mRoomId and mCtrlId, so they are assigned before this call.
        afterInflate();
    }

    public void afterInflate() {  

    	mIconText = (IconText)findViewById(R.id.icontext);
    	Relayout.scaleView(mIconText);
    	mIconText.setIcon(0xE617);
    	mIconText.setColor(Color.GREEN);

		mTitleView = (TextView)findViewById(R.id.titleview);
		mTitleView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mTitleView);

        // For example, floor "Ground", room "Kitchen" and control "Light" give the title
        // "Ground/Kitchen/Light".
        String controlpath = String.format(Locale.getDefault(), "%s/%s/%s",
                ACSettingManager.getPmng().getFloorFirstNameAtFloor(mFloorId),
                ACSettingManager.getPmng().getRoomFirstNameAtFloor(mFloorId, mRoomId),
                ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));

		mTitleView.setText(controlpath);
		
		mDetailView = (TextView)findViewById(R.id.detailview);
		mDetailView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mDetailView);

		readedtingstate();
    }

    /**
     * Dispatches on the control type from the settings store; each case fills only mDetailView.
     */
    private void readedtingstate() {
        Defs.ControlType ctrltype = ACSettingManager.getPmng().getControlTypeAtIndex(mCtrlId);

        switch (ctrltype) {
        case Switch         : readswitch(); break;
        case Slider         : readslider(); break;
        case StandAC        : readstdac(); break;
        case StandHeat      : readstdheat(); break;
        case SimpleAC       : readsimac(); break;
        case SimpleHeat     : readsimheat(); break;
        default: break;
        }
    }
    
    private void readsimheat() {
    	// The onoff value goes straight to Defs.getBoolFromString, without the null and empty
    	// checks that the standard readers below apply first.
    	String onoffstate=MyApp.scenemanager().getControlValue(mCtrlId, "onoff");
    	boolean switchon = Defs.getBoolFromString(onoffstate);
    	
    	mDetailView.setText(Defs.onoffString(switchon));
    }
    
    private void readsimac() {
    	String onoffstate=MyApp.scenemanager().getControlValue(mCtrlId, "onoff");
    	boolean switchon = Defs.getBoolFromString(onoffstate);
    	
    	mDetailView.setText(Defs.onoffString(switchon));
    }
    
    private void readstdheat() {
    	String onoffstate=MyApp.scenemanager().getControlValue(mCtrlId, "onoff");
    	String setpointstate=MyApp.scenemanager().getControlValue(mCtrlId, "setpoint");
    	
    	boolean switchon = false;
    	if (onoffstate != null && onoffstate.length() != 0) {
    		switchon = Defs.getBoolFromString(onoffstate);
    	}
    	// A missing or empty setpoint shows 10; 10 is also the fallback passed to
    	// getIntFromString. For example, with no stored values the text is the off string followed
    	// by ", 10℃".
    	int setpoint = 10;
    	if (setpointstate != null && setpointstate.length() != 0) {
    		setpoint = Defs.getIntFromString(setpointstate, 10);
    	}
    	
    	String value1 = Defs.onoffString(switchon);
    	String value2 = String.format(Locale.getDefault(), "%s, %d℃", value1, setpoint);
    	mDetailView.setText(value2);
    }
    
    private void readstdac() {
    	String onoffstate=MyApp.scenemanager().getControlValue(mCtrlId, "onoff");
    	String setpointstate=MyApp.scenemanager().getControlValue(mCtrlId, "setpoint");
    	String modestate=MyApp.scenemanager().getControlValue(mCtrlId, "acmode");
    	String fanstate=MyApp.scenemanager().getControlValue(mCtrlId, "acfan");

    	boolean switchon = false;
    	if (onoffstate != null && onoffstate.length() != 0) {
    		switchon = Defs.getBoolFromString(onoffstate);
    	}
    	
    	// Defaults are off, 22 degrees, mode 0 and fan 0. Mode and fan are stored as integers and
    	// turned into text by Defs.
    	int setpoint = 22;
    	if (setpointstate != null && setpointstate.length() != 0) {
    		setpoint = Defs.getIntFromString(setpointstate, 22);
    	}
    	int mode = 0;
    	if (modestate != null && modestate.length() != 0) {
    		mode = Defs.getIntFromString(modestate, 0);
    	}

    	int fanmode = 0;
    	if (fanstate != null && fanstate.length() != 0) {
    		fanmode = Defs.getIntFromString(fanstate, 0);
    	}
    	String value = Defs.onoffString(switchon);
    	String value2 = Defs.modeString(mode);
    	String value3 = Defs.fanString(fanmode);
    	// For example, setpoint "24" yields "<on/off>, 24℃, <mode text>, <fan text>".
    	String value4 = String.format(Locale.getDefault(), "%s, %d℃, %s, %s", value, setpoint, value2, value3);
    	mDetailView.setText(value4);
    }
    
    private void readslider() {
    	String slider=MyApp.scenemanager().getControlValue(mCtrlId, "slider");
    	int value = 0;
    	
    	// Out-of-range and non-numeric values both show as 0. For example, "150" is reset to 0,
    	// "abc" throws NumberFormatException, which is caught and leaves 0, and "45" shows as on
    	// with "45%".
    	try {
    		if (slider != null && slider.length() != 0) {
    			value = Integer.parseInt(slider);
    			if (value < 0 || value > 100) value = 0;
    		}
    	} catch (Exception ex) {
    		
    	}
    	
    	// There is no separate on/off value: any nonzero level counts as on.
    	boolean swon = value != 0;
    	String onoff = Defs.onoffString(swon);
    	// The "%%" in the format string prints a literal percent sign after the level.
    	String value4 = String.format(Locale.getDefault(),"%s, %d%%", onoff, value);
    	mDetailView.setText(value4);
    }
    
    private void readswitch() {
    	String onoffstate=MyApp.scenemanager().getControlValue(mCtrlId, "switch");
    	boolean switchon = false;
    	
    	if (onoffstate != null && onoffstate.length() != 0) {
    		// Any non-empty value other than "0" counts as on, so "1" and "2" both show on. A null
    		// or empty value shows off.
    		switchon = onoffstate.equals("0") ? false : true;
    	}
    	
    	mDetailView.setText(Defs.onoffString(switchon));
    }
}
