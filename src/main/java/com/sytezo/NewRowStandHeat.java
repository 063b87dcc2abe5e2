/*
 * Shows and drives one heating control row: a title, minus and plus buttons for a whole-number
 * setpoint, an on/off switch and a large toggle area. It runs in one of two modes chosen at
 * construction. Live mode sends commands through ACSettingManager's control manager and follows
 * its results through observers. Scene editing mode reads and writes the control's values in the
 * scene manager instead. mOnOff and mTemp hold the state the handlers share, and each change goes
 * through ui() before it is sent to the device or scene. Setpoint commands are delayed by a
 * one-second Timer, so rapid taps send only the last value.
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
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the switch's change listener, so a tap on the SwitchButton toggles power through the
 * same switchPressed() path as the big button.
 */
public class NewRowStandHeat extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    private int mCtrlId;
    private Context mContext;
    private ArrayList<String> onoffMsgArray;
    private ArrayList<String> tempMsgArray;
    private Observer onoffObserver;
    private Observer tempObserver;

    private TextView mTempView;
    private TextView mUnitTextView;
    /**
     * Pending delayed setpoint send. It is replaced on each plus or minus and cancelled when the
     * view is detached.
     */
    private Timer acTimer;
    /**
     * True when the row edits a scene entry rather than controlling the device. It is fixed at
     * construction and decides which path each read and write takes.
     */
    private boolean mEditing;
    private Button mEditingButton;
    private IconText mDeleteIcon;
    private Button mDeleteButton;
    private Animation startLargeAnimation;
    private Animation keepLargeAnimation;
    private Animation stopLargeAnimation;
    private LinearLayout rootBg;
    private Animation keepSmallAnimation;
    /**
     * Set by a long click on the big button. Because onLongClick returns false, Android still
     * delivers a click on release, and this flag makes that click be swallowed instead of toggling
     * power.
     */
    private boolean isLongPressed = false;
    private RelativeLayout homeRoot;
    private TextView mDetailView;

    private boolean mOnOff;
    private int mTemp;
    private SwitchButton mySwitchNew;
    /**
     * Setpoint clamp range, taken from the Defs heat limits in afterInflate. Local changes and
     * incoming values are both clamped into it.
     */
    private int tmin;
    private int tmax;

    public NewRowStandHeat(Context context) {
        this(context, null);
    }

    public NewRowStandHeat(Context context, AttributeSet attrs) {
        this(context, attrs, 0, false);
    }

    /**
     * The shorter constructors pass control id 0 and live mode. The layout is inflated into this
     * view before afterInflate looks up its children, so that order must stay.
     */
    public NewRowStandHeat(Context context, AttributeSet attrs, int ctrlId, boolean editing) {
        super(context, attrs);
        mCtrlId = ctrlId;
        mContext = context;
        mEditing = editing;

        LayoutInflater.from(context).inflate(R.layout.new_row_std_heat, this);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        afterInflate();
    }

    /**
     * Wires children and listeners in an order the later calls depend on. ui() needs the text
     * views and the switch found first, and editingui() needs the editing and delete controls.
     * Observers are registered before readControlState() requests fresh values.
     */
    protected void afterInflate() {
        //title part
        RelativeLayout titleplace = (RelativeLayout) findViewById(R.id.titleplace);
        Relayout.scaleView(titleplace);
        NameRow nameRow = new NameRow(mContext);
        nameRow.settitlestring(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
        nameRow.settitlecolor(Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mCtrlId)));
        titleplace.addView(nameRow);

        //controller part
        RelativeLayout buttonplace = (RelativeLayout) findViewById(R.id.buttonplace);
        Relayout.scaleView(buttonplace);

        //3 seperate buttons
        RelativeLayout button1bg = (RelativeLayout) findViewById(R.id.button1bg);
        Relayout.scaleView(button1bg);
        RelativeLayout button2bg = (RelativeLayout) findViewById(R.id.button2bg);
        Relayout.scaleView(button2bg);
        RelativeLayout button3bg = (RelativeLayout) findViewById(R.id.button3bg);
        Relayout.scaleView(button3bg);
        Button button1 = (Button) findViewById(R.id.button1);
        Button button2 = (Button) findViewById(R.id.button2);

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


        //part2 buttons
        DrawCustomCircleButton circlebutton1 = new DrawCustomCircleButton(mContext);
        DrawCustomCircleButton circlebutton2 = new DrawCustomCircleButton(mContext);
        circlebutton1.setIcon(MyApp.dcicon(0xe6c5));
        circlebutton2.setIcon(MyApp.dcicon(0xe6bc));
        button1bg.addView(circlebutton1);
        button2bg.addView(circlebutton2);


        //part3 button
        DrawCustomSwitchBg part3draw = new DrawCustomSwitchBg(mContext);
        button3bg.addView(part3draw, 0);
        mySwitchNew = (SwitchButton) findViewById(R.id.sb_default);
        mySwitchNew.setOnCheckedChangeListener(this);

        mDetailView = (TextView) findViewById(R.id.detailview);
        mDetailView.setVisibility(View.GONE);
        mDetailView.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(mDetailView);

        mTempView = (TextView) findViewById(R.id.temptext);
        mTempView.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(mTempView);
        mUnitTextView = (TextView) findViewById(R.id.unittext);
        mUnitTextView.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(mUnitTextView);

        //big button
        Button bigButton = (Button) findViewById(R.id.button);
        Relayout.scaleView(bigButton);

        // The big toggle area is hidden while editing a scene, so there the switch is the way to
        // flip power.
        bigButton.setVisibility(mEditing ? View.GONE : View.VISIBLE);
        //homebutton
        Button homebutton = (Button) findViewById(R.id.homebutton);
        homebutton.setVisibility(View.GONE);
        //switch button
        bigButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A click that arrives right after a long press belongs to the same touch.
                // Consuming the flag here keeps a long press from also toggling power.
                if (isLongPressed) {
                    isLongPressed = false;
                    return;
                } else {
                    switchPressed();
                }
            }
        });
        homebutton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                switchPressed();
            }
        });

        //big black box animation
        rootBg = (LinearLayout) findViewById(R.id.rootBg);
        if (mEditing) {
            rootBg.setBackgroundColor(0xffe8e8e8);
        } else {
            String controlColor = ACSettingManager.getPmng().getControlColor(mCtrlId);
            int singleColor = Color.parseColor(controlColor);
            rootBg.setBackgroundColor(singleColor);
        }
        Animation keepAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_95_start);
        keepSmallAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_95_keep);
        keepAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                rootBg.startAnimation(keepSmallAnimation);
            }
        });
        // Touch handling only drives the 105 percent grow and shrink of homeRoot and returns
        // false, so click and long click still fire. homeRoot is assigned further down, which
        // works because this code runs only on a later touch.
        bigButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        homeRoot.startAnimation(startLargeAnimation);
                        break;
                    case MotionEvent.ACTION_UP:
                        homeRoot.startAnimation(stopLargeAnimation);
                        break;
                    // A cancelled gesture also clears the long-press flag, because no click will
                    // follow to consume it.
                    case MotionEvent.ACTION_CANCEL:
                        isLongPressed = false;
                        homeRoot.startAnimation(stopLargeAnimation);
                        break;
                }
                return false;
            }
        });

        bigButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongPressed = true;
                longPressed();
                return false;
            }
        });

        //big box animation
        homeRoot = (RelativeLayout) findViewById(R.id.homeroot);
        Relayout.scaleView(homeRoot);

        startLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_start);
        keepLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_keep);
        stopLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_stop);
        // Chains the grow animation into the keep animation, so the box stays enlarged until
        // ACTION_UP or ACTION_CANCEL starts the shrink.
        startLargeAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                homeRoot.startAnimation(keepLargeAnimation);
            }
        });
        homebutton.setOnTouchListener(new OnTouchListener() {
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
                }
                return false;
            }
        });

        //default value
        tmax = Defs.TEMP_HEAT_MAX;
        tmin = Defs.TEMP_HEAT_MIN;
        mOnOff = false;
        mTemp = 22;
        ui();

        //editing button
        mEditingButton = (Button) findViewById(R.id.editingbutton);
        mEditingButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                editingPressed();
            }
        });

        //delete button
        mDeleteButton = (Button) findViewById(R.id.deletegbutton);
        Relayout.scaleView(mDeleteButton);
        mDeleteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                deletePressed();
            }
        });

        //delete icon
        mDeleteIcon = (IconText) findViewById(R.id.deleteicon);
        mDeleteIcon.setIcon(Icons.CONTROL_ROW_DELETE);
        mDeleteIcon.setColor(Defs.redColor());
        Relayout.scaleView(mDeleteIcon);

        // The editing and delete controls are shown to match the scene selection. Then observers
        // are attached and current values are requested or read.
        editingui();
        registerObserver();
        readControlState();
        new AniPress(mDeleteButton, mDeleteIcon, Defs.AniType.Scale120);
        new AniPress(mEditingButton, rootBg, Defs.AniType.Scale95);
        new AniPress(button1, button1bg, Defs.AniType.Scale105);
        new AniPress(button2, button2bg, Defs.AniType.Scale105);
    }

    /**
     * Ignores the new checked value b and flips mOnOff instead. The two stay in step because ui()
     * sets the switch through setCheckedNoEvent, which does not raise this event.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        homeRoot.startAnimation(startLargeAnimation);
        switchPressed();
    }

    //temp part
    private void didsendtemp() {
        // Runs on the Timer's thread one second after the last tap and reads mTemp at that moment,
        // so it sends the newest value.
        ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mTemp), "setpoint", false);
    }

    /**
     * In scene editing the value is stored immediately. Otherwise any pending send is cancelled
     * and a new one is scheduled for one second later. For example, three quick plus taps from 22
     * to 25 cancel two tasks and send only 25.
     */
    private void sendTempData() {
        if (MyApp.scenemanager().getEditingState()) {
            setCurrentStateToScene();
        } else {
            if (acTimer != null) {
                acTimer.cancel();
            }
            TimerTask task = new TimerTask() {
                public void run() {
                    didsendtemp();
                }
            };
            acTimer = new Timer();
            acTimer.schedule(task, 1000);
        }
    }

    /**
     * Lowers the setpoint by one and clamps at tmin. At tmin the value stays put, but ui() and
     * sendTempData() still run, so the same setpoint is sent again.
     */
    private void minus() {
        MyApp.settingmanager().playClick();
        mTemp--;
        mTemp = mTemp < tmin ? tmin : mTemp;
        ui();
        sendTempData();
    }

    /**
     * Mirror of minus(), clamped at tmax instead.
     */
    private void plus() {
        MyApp.settingmanager().playClick();
        mTemp++;
        mTemp = mTemp > tmax ? tmax : mTemp;
        ui();
        sendTempData();
    }

    /**
     * Reads the latest on/off result. A null result means there is nothing to show yet and leaves
     * the state as is. A non-null result must be a Float, or the cast throws.
     */
    private void onoffGetNtf() {
        Object object = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirOnoffValueString");
        if (object == null) {
            return;
        }
        Float onoffvalue = (Float) object;
        mOnOff = Defs.floatToBool(onoffvalue);
        ui();
    }

    /**
     * Rounds the reported setpoint to whole degrees, so 21.6 becomes 22 and 21.4 becomes 21. It
     * then clamps into tmin..tmax, so a report outside the range cannot show a value the buttons
     * could not reach.
     */
    private void tempGetNtf() {
        Object object = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirSetpointValueString");
        if (object == null) {
            return;
        }
        Float tempfloat = (Float) object;
        mTemp = Math.round(tempfloat);
        mTemp = mTemp > tmax ? tmax : mTemp;
        mTemp = mTemp < tmin ? tmin : mTemp;
        ui();
    }


    /**
     * Drops the observers and any pending setpoint send, so a delayed command does not fire after
     * the row leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        unregister();
        if (acTimer != null) {
            acTimer.cancel();
            acTimer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onoffObserver == null) {
            registerObserver();
        }
    }

    /**
     * Observers are only added in live mode, so only then are they removed. The fields are nulled
     * either way, so onAttachedToWindow knows to register again.
     */
    private void unregister() {
        if (!mEditing) {
            for (String s : onoffMsgArray) {
                MyApp.observingservice().removeObserver(s, onoffObserver);
            }
            for (String s : tempMsgArray) {
                MyApp.observingservice().removeObserver(s, tempObserver);
            }
        }
        onoffObserver = null;
        tempObserver = null;
        onoffMsgArray = null;
        tempMsgArray = null;
    }

    /**
     * Subscribes each observer to every message name the manager returns for its result key. It
     * then reads both results once, so the row reflects values already known before any
     * notification.
     */
    private void registerObserver() {
        if (!mEditing) {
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
            onoffMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirOnoffValueString");
            tempMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirSetpointValueString");
            for (String s : onoffMsgArray) {
                MyApp.observingservice().addObserver(s, onoffObserver);
            }
            for (String s : tempMsgArray) {
                MyApp.observingservice().addObserver(s, tempObserver);
            }
            onoffGetNtf();
            tempGetNtf();
        }
    }

    /**
     * In editing mode, values saved in the scene replace the defaults. Empty or missing strings
     * keep the defaults, and getIntFromString is given mTemp as its fallback for the setpoint. In
     * live mode the manager is asked to read the same two result keys the observers watch.
     */
    private void readControlState() {
        if (mEditing) {
            String onoffFlag = MyApp.scenemanager().getControlValue(mCtrlId, "onoff");
            String tempValue = MyApp.scenemanager().getControlValue(mCtrlId, "setpoint");
            if (onoffFlag != null && onoffFlag.length() != 0) {
                mOnOff = Defs.getBoolFromString(onoffFlag);
            }
            if (tempValue != null && tempValue.length() != 0) {
                mTemp = Defs.getIntFromString(tempValue, mTemp);
            }
            ui();
        } else {
            ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirOnoffValueString");
            ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirSetpointValueString");
        }
    }

    /**
     * Single refresh point: text and shaders first, then the switch state.
     */
    private void ui() {
        uiall();
        uicheck();
    }

    /**
     * Builds three gradients from mOnOff, mEditing and the control's icon colour, each with a
     * different final argument. The temperature text, unit and on/off label each get one. Only the
     * unit view is invalidated explicitly here, while the other two receive new text in this
     * method.
     */
    private void uiall() {
        mTempView.setText(String.format("%d", mTemp));

        mDetailView.setText(Defs.onoffString(mOnOff));

        //shader
        String iconColor = ACSettingManager.getPmng().getControlIconColor(mCtrlId);
        LinearGradient shaderTwenty = Defs.getOnoffEditingShader(mOnOff, mEditing, iconColor, 80);
        LinearGradient shaderSixty = Defs.getOnoffEditingShader(mOnOff, mEditing, iconColor, 200);
        LinearGradient shaderSix = Defs.getOnoffEditingShader(mOnOff, mEditing, iconColor, 40);

        mTempView.getPaint().setShader(shaderSixty);
        mUnitTextView.getPaint().setShader(shaderTwenty);
        mUnitTextView.invalidate();
        mDetailView.getPaint().setShader(shaderSix);
    }

    private void uicheck() {
        mySwitchNew.setCheckedNoEvent(mOnOff);
    }

    /**
     * Flips power locally and redraws first, then records the change. When editing it goes into
     * the scene; otherwise it is sent as an onoff command with the new value.
     */
    private void switchPressed() {
        MyApp.settingmanager().playClick();
        mOnOff = !mOnOff;
        ui();
        if (mEditing) {
            setCurrentStateToScene();
        } else {
            ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mOnOff), "onoff", false);
        }
    }


    /**
     * Stores both values as strings: on/off as 1 or 0, and the setpoint in decimal, so an mTemp of
     * 23 is stored as "23". readControlState() parses them back.
     */
    private void setCurrentStateToScene() {
        MyApp.scenemanager().setControlValue(mCtrlId, "onoff", mOnOff ? "1" : "0");
        String temp = "" + mTemp;
        MyApp.scenemanager().setControlValue(mCtrlId, "setpoint", temp);
    }

    /**
     * Marks the control as part of the scene and snapshots its current on/off and setpoint. The
     * scene then holds values even if nothing else is changed.
     */
    private void editingPressed() {
        MyApp.settingmanager().playClick();
        mEditingButton.setVisibility(View.GONE);
        mDeleteButton.setVisibility(View.VISIBLE);
        mDeleteIcon.setVisibility(View.VISIBLE);
        MyApp.scenemanager().setSelected(mCtrlId, true);

        setCurrentStateToScene();
    }

    /**
     * Removes the control from the scene selection and leaves the stored values as they were.
     */
    private void deletePressed() {
        MyApp.settingmanager().playClick();
        mEditingButton.setVisibility(View.VISIBLE);
        mDeleteButton.setVisibility(View.GONE);
        mDeleteIcon.setVisibility(View.GONE);
        MyApp.scenemanager().setSelected(mCtrlId, false);
    }

    /**
     * Outside editing, all three controls stay hidden. Inside editing, the selected state chooses
     * between the add button and the delete button with its icon.
     */
    private void editingui() {
        if (mEditing) {
            boolean flag = MyApp.scenemanager().getSelected(mCtrlId);
            mEditingButton.setVisibility(flag ? View.GONE : View.VISIBLE);
            mDeleteButton.setVisibility(flag ? View.VISIBLE : View.GONE);
            mDeleteIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
        } else {
            mEditingButton.setVisibility(View.GONE);
            mDeleteButton.setVisibility(View.GONE);
            mDeleteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * With the child lock on, only a toast is shown, and this cast needs mContext to be a
     * BaseActivity. Otherwise a DialogActivity is opened, with the long-click dialog type and this
     * control id as extras.
     */
    private void longPressed() {
        if(HomeSettingManager.isChildLockOn()) {
            BaseActivity act=(BaseActivity)mContext;
            act.showToast(R.string.childLockInf);
        } else {
            MyApp.settingmanager().playClick();
            Intent intent = new Intent(mContext, DialogActivity.class);
            intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK);
            intent.putExtra("extramsgcontrolid", mCtrlId);
            mContext.startActivity(intent);
        }
    }
}
