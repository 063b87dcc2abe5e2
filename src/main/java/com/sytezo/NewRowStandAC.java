/*
 * Builds one air-conditioner row for the control mCtrlId, with a setpoint and − / + buttons, mode
 * and fan icons, an on/off switch and a button that opens the detail page. The shown state lives
 * in mTemp, mFan, mMode and mOnOff, and every change goes through ui() to repaint. In live mode
 * (mEditing false) the row subscribes to four result keys through the observing service and asks
 * the device for their values. It sends on/off commands at once and setpoint changes after a
 * one-second delay. In scene-editing mode it reads and writes string values in the scene manager
 * instead, and it shows select and deselect buttons.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.Icons;
import com.d3a.defs.Relayout;
import com.d3a.draw.DrawCustomCircleButton;
import com.d3a.draw.DrawCustomSwitchBg;
import com.sytezo.d3a.R;
import com.dd.plist.NSNumber;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class NewRowStandAC extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	private RelativeLayout homeRoot;
	private Animation startLargeAnimation;
	private Animation keepLargeAnimation;
	private Animation stopLargeAnimation;
	
	private LinearLayout rootBg;
	private Animation keepSmallAnimation;
	
	private IconText mDeleteIcon;
	/**
	 * When true, the row edits a scene: it takes no observers, and on/off changes go to the scene
	 * manager instead of the device.
	 */
	private boolean mEditing;
	private int mRoomId, mFloorId, mCtrlId;
	
	/**
	 * mFan holds a local index 0–2 and mMode 0–3, as mapped by loadMapDic; mTemp is kept within
	 * tmin..tmax by every path that sets it from outside.
	 */
	private int mTemp, mFan, mMode;
	private boolean mOnOff;
	
	private Context mContext;
	private TextView mModeView, mDetailView, mTempView, mUnitTextView;
	private Button mEditingButton, mDeleteButton;
	private RelativeLayout placerrr;
	private IconText mModeImage, mFanImage;
	private SwitchButton mySwitchNew;

	private Observer onoffObserver, tempObserver, fanObserver, modeObserver;
	/**
	 * Message names each observer is registered under; unregister needs the same lists to remove
	 * them, then sets them to null.
	 */
	private ArrayList<String> onoffMsgArray, tempMsgArray, fanMsgArray, modeMsgArray;
	
    /**
     * Map the device's own button codes to the local fan and mode indices.
     */
    private HashMap<Integer, Integer> fanDic, modeDic;
    private int tmin, tmax;
    /**
     * Holds the pending delayed setpoint send, so a new press can cancel it first.
     */
    private Timer acTimer;
    // set by a long press so that the following click does not open the detail page
    private boolean isLongPressed = false;

	
	public NewRowStandAC(Context context) {
		this(context, null);
	}
	
	 public NewRowStandAC(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 0, 0, false);
	}
	 
	 /**
	  * ctrlid picks the control whose names, colors, button codes and results are read; floorid
	  * and roomid are only passed on to the detail page.
	  */
	 public NewRowStandAC(Context context, AttributeSet attrs, int ctrlid, int floorid, int roomid, boolean editing) {
	        super(context, attrs);
	        mCtrlId = ctrlid;
	        mFloorId = floorid;
	        mRoomId = roomid;
	        mContext = context;
	        mEditing = editing;
	        LayoutInflater.from(context).inflate(R.layout.new_row_std_ac, this);
	        LayoutParams lytp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        setLayoutParams(lytp);
	        // Runs after inflation because every findViewById below needs the inflated layout.
	        afterInflate();
	  }
	    
	 protected void afterInflate() {
		 RelativeLayout titleplace = (RelativeLayout)this.findViewById(R.id.titleplace);
		 	Relayout.scaleView(titleplace);
			NameRow nr = new NameRow(mContext);
			nr.settitlestring(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
			nr.settitlecolor(Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mCtrlId)));
			// The title comes from the control's first name and color, taken from the settings
			// manager.
			titleplace.addView(nr);
			
		 RelativeLayout buttonplace = (RelativeLayout)this.findViewById(R.id.buttonplace);
		 	Relayout.scaleView(buttonplace);
		 	placerrr = (RelativeLayout)this.findViewById(R.id.placerect);
		 	Relayout.scaleView(placerrr);
		 	// Starts hidden; editingui shows it only for a row selected in scene editing.
		 	placerrr.setVisibility(View.GONE);
		 RelativeLayout button1bg = (RelativeLayout)this.findViewById(R.id.button1bg);
	 		Relayout.scaleView(button1bg);
	 	RelativeLayout button2bg = (RelativeLayout)this.findViewById(R.id.button2bg);
	 		Relayout.scaleView(button2bg);
	 	RelativeLayout button3bg = (RelativeLayout)this.findViewById(R.id.button3bg);
	 		Relayout.scaleView(button3bg);
		 Button button1 = (Button)this.findViewById(R.id.button1);
		 Button button2 = (Button)this.findViewById(R.id.button2);
		 button1.setOnClickListener(new OnClickListener() {
	         public void onClick(View v) {
	        	 minus();             
	         }
		 });
		 button2.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		plus();
	        	}
		 });
		 
		 DrawCustomCircleButton led1, led2;
	        led1 = new DrawCustomCircleButton(mContext);
	        led2 = new DrawCustomCircleButton(mContext);
	        led1.setIcon(MyApp.dcicon(0xe6c5));
	        led2.setIcon(MyApp.dcicon(0xe6bc));
	        button1bg.addView(led1);
			button2bg.addView(led2);
			
			DrawCustomSwitchBg swbg = new DrawCustomSwitchBg(mContext);
			button3bg.addView(swbg, 0);
		 // The switch reports user toggles to onCheckedChanged; changes made in code go through
		 // setCheckedNoEvent in uicheck and do not call it.
		 mySwitchNew = (SwitchButton) findViewById(R.id.sb_default);
		 mySwitchNew.setOnCheckedChangeListener(this);

			mDetailView = (TextView)this.findViewById(R.id.detailview);
			mDetailView.setTypeface(MyApp.currentTypeface());
			Relayout.scaleView(mDetailView);
			mModeView = (TextView)this.findViewById(R.id.modetext);
			mModeView.setTypeface(MyApp.currentTypeface());
			Relayout.scaleView(mModeView);
			mTempView = (TextView)this.findViewById(R.id.temptext);
			mTempView.setTypeface(MyApp.currentTypeface());
			Relayout.scaleView(mTempView);
			mUnitTextView = (TextView)this.findViewById(R.id.unittext);
			mUnitTextView.setTypeface(MyApp.currentTypeface());
			Relayout.scaleView(mUnitTextView);
			mModeImage = (IconText)this.findViewById(R.id.modeimage);
			Relayout.scaleView(mModeImage);
			mFanImage = (IconText)this.findViewById(R.id.fanimage);
			Relayout.scaleView(mFanImage);

			Button jumpButton = (Button)this.findViewById(R.id.button);
			Relayout.scaleView(jumpButton);
			jumpButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				 // A long press is not consumed (onLongClick returns false), so Android still
				 // delivers a click on release; this flag swallows that one click so a long press
				 // does not also open the detail page.
				 if(isLongPressed) {
					 isLongPressed = false;
				 }else {
					 jumpPressed();
				 }
				}
			});
			
			Button button5 = (Button)this.findViewById(R.id.homebutton);
			button5.setOnClickListener(new OnClickListener() {	
				public void onClick(View v) {
					 switchPressed();
				}
			});

            rootBg = (LinearLayout)this.findViewById(R.id.rootBg);

            // Editing rows get a fixed background color; live rows use the control's configured
            // color.
            if(mEditing) {
                rootBg.setBackgroundColor(0xffe8e8e8);
            }else {
                rootBg.setBackgroundColor(Color.parseColor(ACSettingManager.getPmng().getControlColor(mCtrlId)));
            }

            Animation scale95 = AnimationUtils.loadAnimation(mContext, R.anim.scale_95_start);
            keepSmallAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_95_keep);

            scale95.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {
                    rootBg.startAnimation(keepSmallAnimation);
                }
            });

            // homeRoot and the large-scale animations are only assigned further down, but this
            // listener reads them only when a touch arrives, after afterInflate has finished.
            // Returning false lets the click and long-click listeners still run.
            jumpButton.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            homeRoot.startAnimation(startLargeAnimation);
                            break;
                        case MotionEvent.ACTION_UP:
                            homeRoot.startAnimation(stopLargeAnimation);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // A cancelled gesture produces no click, so the long-press flag must
                            // be reset here or it would swallow the next real click.
                            isLongPressed = false;
                            homeRoot.startAnimation(stopLargeAnimation);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            jumpButton.setOnLongClickListener(new OnLongClickListener() {
                public boolean onLongClick(View v) {
                    isLongPressed = true;
                    longPressed();
                    return false;
                }
            });
		 
		 homeRoot = (RelativeLayout)this.findViewById(R.id.homeroot);
	        Relayout.scaleView(homeRoot);
	        
	        startLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_start);
	        keepLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_keep);
	        stopLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_stop);
	        
	        // Chains the hold animation after the start animation ends, so the row stays enlarged
	        // while the finger is down.
	        startLargeAnimation.setAnimationListener(new Animation.AnimationListener() {
	            public void onAnimationStart(Animation animation) {
	            }
	            @Override
	            public void onAnimationRepeat(Animation animation) {
	            }
	            @Override
	            public void onAnimationEnd(Animation animation) {
	            	homeRoot.startAnimation(keepLargeAnimation);
	            }
	        });
	        
	        button5.setOnTouchListener(new OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                        homeRoot.startAnimation(startLargeAnimation);
	                        break;
	                    case MotionEvent.ACTION_UP:
	                        homeRoot.startAnimation(stopLargeAnimation);
	                        break;
	                    case MotionEvent.ACTION_CANCEL:
	                        homeRoot.startAnimation(stopLargeAnimation);
	                        break;
	                    default:
	                        break;
	                }
	                return false;
	            }
	        });
	        
	        // The temperature bounds must be set before any value is clamped, and loadMapDic must
	        // run before registerObserver, because the fan and mode handlers read fanDic and
	        // modeDic.
	        tmax = Defs.TEMP_AC_MAX;
	        tmin = Defs.TEMP_AC_MIN;
	        loadMapDic();
	        mOnOff = false;
	        mFan = 0;
	        mMode = 0;
	        // Defaults until a result or a scene value arrives; readControlState keeps them when
	        // the scene value is null or empty.
	        mTemp = 25;
	        ui();
	        mEditingButton = (Button)this.findViewById(R.id.editingbutton);
	        mEditingButton.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		editingPressed();
	        	}
	        });
	        mDeleteButton = (Button)this.findViewById(R.id.deletegbutton);
	        Relayout.scaleView(mDeleteButton);
	        mDeleteButton.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		deletePressed();
	        	}
	        });
	        mDeleteIcon = (IconText)this.findViewById(R.id.deleteicon);
	        mDeleteIcon.setIcon(Icons.CONTROL_ROW_DELETE);
	        mDeleteIcon.setColor(Defs.redColor());
	        Relayout.scaleView(mDeleteIcon);
	        // Must run after the editing and delete views are looked up, because it sets their
	        // visibility.
	        editingui();
	        // Observers are added before readControlState asks the device for values, so the
	        // replies to those read requests are not missed.
	        registerObserver();
	        readControlState();
	        
        new AniPress(mDeleteButton, mDeleteIcon, Defs.AniType.Scale120);
        new AniPress(mEditingButton, rootBg, Defs.AniType.Scale95);
        new AniPress(button1, button1bg, Defs.AniType.Scale105);
        new AniPress(button2, button2bg, Defs.AniType.Scale105);
        // The second on/off button, the on/off text and the mode text are hidden; the switch and
        // the icons stand in for them.
        button5.setVisibility(GONE);
        mDetailView.setVisibility(GONE);
        mModeView.setVisibility(GONE);
	 }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        homeRoot.startAnimation(startLargeAnimation);
        switchPressed();
    }
	 
	 /**
	  * Called on the Timer's background thread once the one-second delay has passed.
	  */
	 private void didsendtemp() {
        ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mTemp), "setpoint", false);
	 }
	 
	 /**
	  * When the scene manager is in editing state, the value is stored at once. Otherwise each
	  * call cancels the pending send and schedules a new one, so only the last value is sent.
	  * Example: three quick presses of + from 25 send a single setpoint of 28, one second after
	  * the last press.
	  */
	 private void sendTempData() {
         if(MyApp.scenemanager().getEditingState()) {
             MyApp.scenemanager().setControlValue(mCtrlId, "setpoint", ""+mTemp);
         }else {
             if(acTimer != null) {
                 acTimer.cancel();
             }
             TimerTask sendData = new TimerTask(){
                 @Override
                 public void run() {
                     didsendtemp();
                 }
             };
             acTimer = new Timer();
             acTimer.schedule(sendData, 1000);
         }
        
	 }
	 
	 /**
	  * Clamps at tmin but still repaints and sends; a press at the minimum resends the same value.
	  */
	 private void minus() {
		 MyApp.settingmanager().playClick();
			int newActualTemp = mTemp - 1;
         mTemp = newActualTemp < tmin ? tmin : newActualTemp;
         ui();
         sendTempData();
	 }
	 
	 private void plus() {
		 MyApp.settingmanager().playClick();
			int newActualTemp = mTemp + 1;
         mTemp = newActualTemp > tmax ? tmax : newActualTemp;
         ui();
         sendTempData();
	 }
	 
	 /**
	  * If two settings return the same device code, the later put wins; for example, equal high
	  * and low speed codes would map to 0.
	  */
	 private void loadMapDic() {
         modeDic = new HashMap<Integer, Integer>();
         fanDic = new HashMap<Integer, Integer>();
         
         fanDic.put(ACSettingManager.getPmng().getAcButtonInteger(mCtrlId, "highspeed"), 2);
         fanDic.put(ACSettingManager.getPmng().getAcButtonInteger(mCtrlId, "mediumspeed"), 1);
         fanDic.put(ACSettingManager.getPmng().getAcButtonInteger(mCtrlId, "lowspeed"), 0);
         
         modeDic.put(ACSettingManager.getPmng().getAcButtonInteger(mCtrlId, "windmode"), 3);
         modeDic.put(ACSettingManager.getPmng().getAcButtonInteger(mCtrlId, "hotmode"), 2);
         modeDic.put(ACSettingManager.getPmng().getAcButtonInteger(mCtrlId, "drymode"), 1);
         modeDic.put(ACSettingManager.getPmng().getAcButtonInteger(mCtrlId, "coldmode"), 0);
	 }

    /**
     * Reads the cached result rather than the notification argument; a null result leaves the
     * state unchanged and skips the repaint.
     */
    private void onoffGetNtf() {
        Object na = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirOnoffValueString");

        if(na != null) {
            // The result must be a Float, or this cast throws.
            mOnOff = Defs.floatToBool((Float)na);
            ui();
        }
    }

    private void fanGetNtf() {
        Object na = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirFanSpeedValueString");

        if(na != null) {
            Integer speed = Defs.floatToInteger((Float)na);
            // A device code missing from fanDic keeps the previous fan index, but the row is still
            // repainted.
            if(fanDic.get(speed) != null) {
                mFan = fanDic.get(speed);
            }
            ui();
        }
    }

    private void modeGetNtf() {
        Object na = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirModeValueString");

        if(na != null) {
            Integer speed = Defs.floatToInteger((Float)na);
            // The local variable holds a mode code despite its name; an unmapped code keeps the
            // previous mode.
            if(modeDic.get(speed) != null) {
                mMode = modeDic.get(speed);
            }
            ui();
        }
    }

    private void tempGetNtf() {
        Object na = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirSetpointValueString");

        if(na != null) {
            float value = (Float)na;
            // The value is rounded half up, then clamped. Example: 22.5 becomes 23, and a result
            // above tmax shows tmax.
            mTemp = Math.round(value);
            mTemp = mTemp > tmax ? tmax : mTemp;
            mTemp = mTemp < tmin ? tmin : mTemp;
            ui();
        }
    }

    /**
     * Adds the observers again when a live row returns to a window after a detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // unregister sets onoffObserver to null, so a null here means this row was detached
        // before. In editing mode it stays null, and registerObserver then does nothing.
        if(onoffObserver == null) {
            registerObserver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling the timer drops a setpoint change still waiting in its one-second delay; that
        // value is not sent.
        unregister();
        if(acTimer != null) {
            acTimer.cancel();
            acTimer = null;
        }

        super.onDetachedFromWindow();
    }

    private void unregister() {
        // In editing mode no observers were added, so there is nothing to remove, but the fields
        // are still cleared.
        if(!mEditing) {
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

        onoffObserver = null;
        tempObserver = null;
        fanObserver = null;
        modeObserver = null;

        onoffMsgArray = null;
        tempMsgArray = null;
        fanMsgArray = null;
        modeMsgArray = null;
    }
    
	 /**
	  * After adding the observers it reads the cached results once, so the row shows the last
	  * known state without waiting for a notification.
	  */
	 private void registerObserver() {
        if(!mEditing) {
            onoffObserver = new Observer() {
                public void update(Observable o, Object arg) {
                    onoffGetNtf();
                }
            };

            tempObserver = new Observer() {
                public void update(Observable o, Object arg) {
                    tempGetNtf();
                }
            };

            modeObserver = new Observer() {
                public void update(Observable o, Object arg) {
                    modeGetNtf();
                }
            };

            fanObserver = new Observer() {
                public void update(Observable o, Object arg) {
                    fanGetNtf();
                }
            };

            // One result key may be published under several message names; the observer is added
            // to each of them.
            onoffMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirOnoffValueString");
            tempMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirSetpointValueString");
            fanMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirFanSpeedValueString");
            modeMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirModeValueString");

            for(String msg : onoffMsgArray) {
                MyApp.observingservice().addObserver(msg, onoffObserver);
            }

            for(String msg : tempMsgArray) {
                MyApp.observingservice().addObserver(msg, tempObserver);
            }

            for(String msg : fanMsgArray) {
                MyApp.observingservice().addObserver(msg, fanObserver);
            }

            for(String msg : modeMsgArray) {
                MyApp.observingservice().addObserver(msg, modeObserver);
            }

            onoffGetNtf();
            tempGetNtf();
            fanGetNtf();
            modeGetNtf();
        }
	 }
	    
	 /**
	  * In editing mode the values come from the scene as strings; a null or empty string keeps the
	  * current default. In live mode it only requests reads, and the observers handle the answers.
	  */
	 private void readControlState() {
        if(mEditing) {
            String onoffValue = MyApp.scenemanager().getControlValue(mCtrlId, "onoff");
            String tempValue = MyApp.scenemanager().getControlValue(mCtrlId, "setpoint");
            String modeValue = MyApp.scenemanager().getControlValue(mCtrlId, "acmode");
            String fanValue = MyApp.scenemanager().getControlValue(mCtrlId, "acfan");


            if(onoffValue != null && onoffValue.length() != 0) {
                mOnOff = Defs.getBoolFromString(onoffValue);
            }

            if(tempValue != null && tempValue.length() != 0) {
                mTemp = Defs.getIntFromString(tempValue, mTemp);
            }

            if(modeValue != null && modeValue.length() != 0) {
                mMode = Defs.getIntFromString(modeValue, mMode);
            }

            if(fanValue != null && fanValue.length() != 0) {
                mFan = Defs.getIntFromString(fanValue, mFan);
            }
            ui();
        }else {
            ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirModeValueString");
            ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirFanSpeedValueString");
            ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirOnoffValueString");
            ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirSetpointValueString");
        }
	 }

    /**
     * Repaints text, icons and colors first, then moves the switch to mOnOff without firing
     * onCheckedChanged.
     */
    private void ui() {
        uiall();
        uicheck();
    }

    private void uiall() {
        mTempView.setText(String.format("%d", mTemp));
        mDetailView.setText(Defs.onoffString(mOnOff));
        mModeView.setText(Defs.modeString(mMode).toUpperCase());
        mModeImage.setIcon(Icons.modeIcon(mMode));
        mFanImage.setIcon(Icons.fanIcon(mFan));
		 
        String mainColor = ACSettingManager.getPmng().getControlIconColor(mCtrlId);
        // Index 2 is the local value that loadMapDic gives to the hot mode code.
        boolean isHot = mMode == 2;

        // Each view gets a shader built from the same state; only the last argument differs
        // between them.
        LinearGradient current = Defs.getOnoffEditingModeShader(mOnOff, mEditing, isHot, mainColor, 80);
        LinearGradient tempcurrent = Defs.getOnoffEditingModeShader(mOnOff, mEditing, isHot, mainColor, 200);
        LinearGradient modecurrent = Defs.getOnoffEditingModeShader(mOnOff, mEditing, isHot, mainColor, 40);
        LinearGradient fancurrent = Defs.getOnoffEditingModeShader(mOnOff, mEditing, isHot, mainColor, 100);
        mySwitchNew.setTintColor(Defs.coolHeatColor(isHot));


        mTempView.getPaint().setShader(tempcurrent);
        mUnitTextView.getPaint().setShader(current);
        // The shader is set on the Paint directly, so invalidate() is needed to redraw the unit
        // text with it.
        mUnitTextView.invalidate();
        mDetailView.getPaint().setShader(modecurrent);
        mModeView.getPaint().setShader(modecurrent);
        mModeImage.setShader(fancurrent);
        mFanImage.setShader(fancurrent);
    }

    private void uicheck() {
        mySwitchNew.setCheckedNoEvent(mOnOff);
    }


	 /**
	  * Repaints with uiall only, which leaves the switch as it is; on the switch path the user has
	  * already moved it.
	  */
	 private void switchPressed() {
		 MyApp.settingmanager().playClick();
			 mOnOff = !mOnOff;
			 uiall();
		 	if(mEditing) {
		 		// An editing row stores all four values in the scene, not just on/off.
		 		setCurrentStateToScene();
		 	}else {
                ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mOnOff), "onoff", false);

		 	}
	 }
	 
	 /**
	  * On/off is stored as "1" or "0", and the other values as decimal strings; readControlState
	  * reads them back in the same form.
	  */
	 private void setCurrentStateToScene() {
			 MyApp.scenemanager().setControlValue(mCtrlId, "onoff", mOnOff ? "1" : "0");
			 MyApp.scenemanager().setControlValue(mCtrlId, "setpoint", "" + mTemp);
			 MyApp.scenemanager().setControlValue(mCtrlId, "acmode", "" + mMode);
			 MyApp.scenemanager().setControlValue(mCtrlId, "acfan", "" + mFan);
	 }
	 
	 /**
	  * The detail page receives the control, floor and room ids under these extra keys.
	  */
	 private void jumpPressed() 
		{
			MyApp.settingmanager().playClick();
			 	Intent intent = new Intent(mContext, StdAc.class);
				intent.putExtra("extramsgint0", mCtrlId);
				intent.putExtra("extramsgint1", mFloorId);
				intent.putExtra("extramsgint2", mRoomId);
				mContext.startActivity(intent);
		}
	 
	 /**
	  * Selecting the control for the scene also stores its current values, so a selected row
	  * always has a full set of values in the scene.
	  */
	 private void editingPressed() {
		 MyApp.settingmanager().playClick();
			mEditingButton.setVisibility(GONE);
			mDeleteButton.setVisibility(VISIBLE);
			mDeleteIcon.setVisibility(VISIBLE);
			placerrr.setVisibility(VISIBLE);
	 		MyApp.scenemanager().setSelected(mCtrlId, true);
		 	setCurrentStateToScene();
	 }
	 
	 /**
	  * Only clears the selection flag; the values written by setCurrentStateToScene are left in
	  * the scene.
	  */
	 private void deletePressed() {
		 MyApp.settingmanager().playClick();
		 	mEditingButton.setVisibility(VISIBLE);
			mDeleteButton.setVisibility(GONE);
			mDeleteIcon.setVisibility(GONE);
			placerrr.setVisibility(GONE);
			MyApp.scenemanager().setSelected(mCtrlId, false);
			
	 }
	 
	 /**
	  * Rebuilds the select or delete state from the scene manager, so a recreated row shows the
	  * selection it had before.
	  */
	 private void editingui()
		{
			if(mEditing){
				boolean selected = MyApp.scenemanager().getSelected(mCtrlId);
				mEditingButton.setVisibility(selected ? GONE : VISIBLE);
				mDeleteButton.setVisibility(selected ? VISIBLE : GONE);
				mDeleteIcon.setVisibility(selected ? VISIBLE : GONE);
				placerrr.setVisibility(selected ? VISIBLE : GONE);
			}else {
				mEditingButton.setVisibility(GONE);
				mDeleteButton.setVisibility(GONE);
				mDeleteIcon.setVisibility(GONE);
				placerrr.setVisibility(GONE);
			}
		}

        /**
         * The toast call casts mContext to BaseActivity, so that context must be one. An editing
         * row does nothing on a long press, but the click after it is still swallowed.
         */
        private void longPressed()
        {
            if( HomeSettingManager.isChildLockOn()) {
                ((BaseActivity)mContext).showToast(R.string.childLockInf);
            }else {
                if(!mEditing) {
                    MyApp.settingmanager().playClick();

                    Intent intent = new Intent(mContext, DialogActivity.class);
                    intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK);
                    intent.putExtra("extramsgcontrolid", mCtrlId);
                    mContext.startActivity(intent);
                }
            }
        }
}
