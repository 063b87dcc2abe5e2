/*
 * Renders one heating control as a row that shows its power state and inside temperature, and lets
 * the user toggle power with a switch or a large button. Outside editing mode, a toggle becomes a
 * control command, and observers on named messages refresh the on/off and temperature results. In
 * editing mode, a toggle is written to the scene manager as the control's "onoff" value, and only
 * temperature messages are observed. Observers are registered during construction, registered
 * again when the row is re-attached after a detach, and removed on detach. A long press opens a
 * control dialog unless child lock is on.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.d3a.defs.IconOnoff;
import com.d3a.defs.Icons;
import com.d3a.defs.QuickFile;
import com.d3a.defs.Relayout;
import com.d3a.draw.DrawCustomSwitchBg;
import com.sytezo.d3a.R;
import com.dd.plist.NSNumber;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class NewRowSimpleHeat extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set by the long-click handler so that the click which follows a long press does not also
     * toggle power. It is cleared by that click or by a cancelled touch.
     */
    private boolean isLongPressed = false;
    private int mCtrlId;
    private Context mContext;
    /**
     * Fixed at construction. It chooses between the scene-value path and the device-command path,
     * and decides whether on/off observers are registered at all.
     */
    private boolean mEditing;
    private Button mEditingButton;
    private Button mDeleteButton;
    private IconText mDeleteIcon;
    private RelativeLayout placerrr;
    private SwitchButton mySwitchNew;
    /**
     * This list and onoffObserver stay null in editing mode, because registerObserver skips them
     * there.
     */
    private ArrayList<String> onoffMsgArray;
    private Observer onoffObserver;
    private ArrayList<String> tempMsgArray;
    private Observer tempObserver;
    private TextView mDetailView;
    private TextView mTempView;
    private IconText mIconHome;
    private RelativeLayout homeRoot;
    private Animation startLargeAnimation;
    private Animation keepLargeAnimation;
    private Animation stopLargeAnimation;
    /**
     * Whole degrees, clamped to TEMP_INSIDE_MIN..TEMP_INSIDE_MAX by tempGetNtf.
     */
    private int mTempInside;
    private boolean mOnOff;

    public NewRowSimpleHeat(Context context) {
        this(context, null);
    }

    public NewRowSimpleHeat(Context context, AttributeSet attrs) {
        // Rows built through this constructor use control id 0 and are never in editing mode.
        this(context, attrs, 0, false);
    }

    /**
     * ctrlId keys every settings, scene and observer lookup made by this row.
     */
    public NewRowSimpleHeat(Context context, AttributeSet attrs, int ctrlId, boolean editing) {
        super(context, attrs);
        mCtrlId = ctrlId;
        mContext = context;
        mEditing = editing;
        LayoutInflater.from(context).inflate(R.layout.new_row_sim_heat, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        afterInflate();
    }

    /**
     * Every findViewById here depends on the inflate call in the constructor. ui() must run after
     * the text views, icon and switch are assigned, because it writes to them.
     */
    protected void afterInflate() {
        RelativeLayout title = (RelativeLayout) findViewById(R.id.titleplace);
        Relayout.scaleView(title);
        NameRow nr = new NameRow(mContext);
        nr.settitlestring(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
        nr.settitlecolor(Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mCtrlId)));
        title.addView(nr);
        placerrr = (RelativeLayout) findViewById(R.id.placerect);
        Relayout.scaleView(placerrr);
        placerrr.setVisibility(GONE);
        RelativeLayout bph = (RelativeLayout) findViewById(R.id.buttonplace);
        Relayout.scaleView(bph);
        RelativeLayout bb = (RelativeLayout) findViewById(R.id.button3bg);
        Relayout.scaleView(bb);
        // Inserted at index 0 so the drawn background sits behind the children already in the
        // layout.
        bb.addView(new DrawCustomSwitchBg(mContext), 0);

        mySwitchNew = (SwitchButton) findViewById(R.id.sb_default);
        mySwitchNew.setOnCheckedChangeListener(this);

        LinearLayout rootBg = (LinearLayout) findViewById(R.id.rootBg);
        // Editing rows use a fixed color constant instead of the control's configured color.
        rootBg.setBackgroundColor(mEditing ? -1513240 : Color.parseColor(ACSettingManager.getPmng().getControlColor(mCtrlId)));

        mDetailView = (TextView) findViewById(R.id.detailview);
        mDetailView.setVisibility(GONE);
        mDetailView.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(mDetailView);
        mTempView = (TextView) findViewById(R.id.temptext);
        mTempView.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(mTempView);
        mIconHome = (IconText) findViewById(R.id.icontext);
        mIconHome.setIcon(QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlId)));
        Relayout.scaleView(mIconHome);
        final Button button = (Button) findViewById(R.id.button);
        Relayout.scaleView(button);
        // In editing mode only the switch can toggle power.
        button.setVisibility(mEditing ? GONE : VISIBLE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android still delivers a click after a long press, because onLongClick returns
                // false. This branch swallows that one click so a long press does not also flip
                // power.
                if (isLongPressed) {
                    isLongPressed = false;
                } else {
                    switchPressed();
                }
            }
        });

        homeRoot = (RelativeLayout) findViewById(R.id.homeroot);
        Relayout.scaleView(homeRoot);
        startLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_start);
        keepLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_keep);
        stopLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_stop);

        // When the grow animation ends, the keep animation holds the enlarged scale until
        // ACTION_UP or ACTION_CANCEL starts the shrink animation.
        startLargeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                homeRoot.startAnimation(keepLargeAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        homeRoot.startAnimation(startLargeAnimation);
                        break;
                    case MotionEvent.ACTION_UP:
                        homeRoot.startAnimation(stopLargeAnimation);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isLongPressed = false;
                        homeRoot.startAnimation(stopLargeAnimation);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own click and
                // long-click detection still runs.
                return false;
            }
        });

        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongPressed = true;
                longPressed();
                return false;
            }
        });
        // Values shown until the first result arrives, or for good if no result is ever available.
        mOnOff = false;
        mTempInside = 24;
        ui();

        mEditingButton = (Button) findViewById(R.id.editingbutton);
        mEditingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editingPressed();
            }
        });
        mDeleteButton = (Button) findViewById(R.id.deletegbutton);
        Relayout.scaleView(mDeleteButton);
        mDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePressed();
            }
        });
        mDeleteIcon = (IconText) findViewById(R.id.deleteicon);
        mDeleteIcon.setIcon(Icons.CONTROL_ROW_DELETE);
        mDeleteIcon.setColor(Defs.redColor());
        Relayout.scaleView(mDeleteIcon);
        editingui();

        // registerObserver pulls any cached results at once. readControlState then asks the device
        // for fresh values, or, in editing mode, loads the scene value, which overrides the cached
        // on/off.
        registerObserver();
        readControlState();

        new AniPress(mDeleteButton, mDeleteIcon, Defs.AniType.Scale120);
        new AniPress(mEditingButton, rootBg, Defs.AniType.Scale95);
    }

    private void onoffGetNtf() {
        // A null result means nothing has been received yet, and the current state is kept.
        Float rOnoff = (Float) ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirOnoffValueString");
        if (rOnoff != null) {
            mOnOff = Defs.floatToBool(rOnoff);
            ui();
        }
    }

    private void tempGetNtf() {
        Defs.vlog("slider get ntf");

        Float result = (Float) ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirActurePointValueString");
        if (result != null) {
            // For example, 23.6 rounds to 24 and 23.4 to 23. A rounded value above TEMP_INSIDE_MAX
            // or below TEMP_INSIDE_MIN is replaced by that bound.
            mTempInside = Math.round(result);
            mTempInside = mTempInside <= Defs.TEMP_INSIDE_MAX ? mTempInside : Defs.TEMP_INSIDE_MAX;
            mTempInside = mTempInside >= Defs.TEMP_INSIDE_MIN ? mTempInside : Defs.TEMP_INSIDE_MIN;
            ui();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // tempMsgArray is null only after unregister has run. So the first attach, which follows
        // registration in the constructor, does not register twice, while a re-attach after a
        // detach does register again.
        if (tempMsgArray == null) {
            registerObserver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        unregister();
        super.onDetachedFromWindow();
    }

    private void unregister() {
        // Mirrors registerObserver. The on/off list exists only outside editing mode, and
        // iterating it there would fail on null.
        if (!mEditing) {
            for (String msName : onoffMsgArray) {
                MyApp.observingservice().removeObserver(msName, onoffObserver);
            }
        }
        for (String msName : tempMsgArray) {
            MyApp.observingservice().removeObserver(msName, tempObserver);
        }
        // Clearing the lists is the signal onAttachedToWindow uses to detect that observers must
        // be re-registered.
        onoffObserver = null;
        tempObserver = null;
        onoffMsgArray = null;
        tempMsgArray = null;
    }
    private void registerObserver() {
        if (!mEditing) {
            onoffObserver = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    onoffGetNtf();
                }
            };
            // Every message name configured for this result key gets the same observer, so any of
            // them triggers a refresh.
            onoffMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirOnoffValueString");
            for (String msName : onoffMsgArray) {
                MyApp.observingservice().addObserver(msName, onoffObserver);
            }
            onoffGetNtf();
        }

        tempObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                tempGetNtf();
            }
        };
        tempMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirActurePointValueString");
        for (String msName : tempMsgArray) {
            MyApp.observingservice().addObserver(msName, tempObserver);
        }
        tempGetNtf();
   }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reached only through user interaction, because uicheck updates the switch with
        // setCheckedNoEvent. Without that, each redraw would re-enter here and flip power again.
        homeRoot.startAnimation(startLargeAnimation);
        switchPressed();
    }


    private void readControlState() {
        if (mEditing) {
            // Only on/off is restored from the scene; the temperature keeps its value or whatever
            // the observer supplies.
            mOnOff = Defs.getBoolFromString(MyApp.scenemanager().getControlValue(mCtrlId, "onoff"));
            ui();
        } else {
            // Sends read requests only. The answers arrive later through the observers registered
            // above.
            ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirOnoffValueString");
            ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirActurePointValueString");
        }
    }

    private void ui() {
        uiall();
        uicheck();
    }


    private void uiall() {
        // For example, 24 is shown as "24℃".
        mTempView.setText(String.format("%d℃", mTempInside));
        mDetailView.setText(Defs.onoffString(mOnOff));
        // All three views use the same on/off/editing shader built from the control's icon color;
        // the last argument is 40 for the two texts and 280 for the icon.
        mTempView.getPaint().setShader(Defs.getOnoffEditingShader(mOnOff, mEditing, ACSettingManager.getPmng().getControlIconColor(mCtrlId), 40.f));
        mDetailView.getPaint().setShader(Defs.getOnoffEditingShader(mOnOff, mEditing, ACSettingManager.getPmng().getControlIconColor(mCtrlId), 40.f));
        mIconHome.setShader(Defs.getOnoffEditingShader(mOnOff, mEditing, ACSettingManager.getPmng().getControlIconColor(mCtrlId), 280.f));
        // The stored icon is the off-state code, given as a hex string. IconOnoff derives the
        // variant to show from it and mOnOff.
        int normalicon = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlId));
        mIconHome.setIcon(IconOnoff.getIcon(normalicon, mOnOff));
    }

    private void uicheck() {
        mySwitchNew.setCheckedNoEvent(mOnOff);
    }

    private void switchPressed() {
        MyApp.settingmanager().playClick();
        // Local state flips and redraws before the command is sent. A later device result
        // overwrites it through onoffGetNtf.
        mOnOff = !mOnOff;
        ui();
        if (mEditing) {
            MyApp.scenemanager().setControlValue(mCtrlId, "onoff", mOnOff ? "1" : "0");
        } else {
            // The new state is wrapped as an NSNumber and sent under the "onoff" key.
            ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mOnOff), "onoff", false);
        }
    }

    /**
     * Marks the control as selected in the scene, stores its current on/off as the scene value and
     * shows the delete controls.
     */
    private void editingPressed() {
        MyApp.settingmanager().playClick();
        mEditingButton.setVisibility(GONE);
        mDeleteButton.setVisibility(VISIBLE);
        mDeleteIcon.setVisibility(VISIBLE);
        placerrr.setVisibility(VISIBLE);
        MyApp.scenemanager().setSelected(mCtrlId, true);
        MyApp.scenemanager().setControlValue(mCtrlId, "onoff", mOnOff ? "1" : "0");
}

    /**
     * Reverses the selection and hides the delete controls. The stored scene value is left
     * untouched.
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
     * Restores the selection visuals from the scene manager each time the row is built. Outside
     * editing mode, all editing controls stay hidden.
     */
    private void editingui() {
        if (mEditing) {
            boolean selected = MyApp.scenemanager().getSelected(mCtrlId);
            mEditingButton.setVisibility(selected ? GONE : VISIBLE);
            mDeleteButton.setVisibility(selected ? VISIBLE : GONE);
            mDeleteIcon.setVisibility(selected ? VISIBLE : GONE);
            placerrr.setVisibility(selected ? VISIBLE : GONE);
        } else {
            mEditingButton.setVisibility(GONE);
            mDeleteButton.setVisibility(GONE);
            mDeleteIcon.setVisibility(GONE);
            placerrr.setVisibility(GONE);
        }
    }

    private void longPressed() {
        if (HomeSettingManager.isChildLockOn()) {
            // The hosting context must be a BaseActivity here, or the cast throws.
            BaseActivity ba = (((BaseActivity) mContext));
            ba.showToast(R.string.childLockInf);
        } else {
            MyApp.settingmanager().playClick();
            // The dialog learns which dialog type to show and which control it acts on from these
            // two extras.
            Intent dialogIntent = new Intent(mContext, DialogActivity.class);
            dialogIntent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK);
            dialogIntent.putExtra("extramsgcontrolid", mCtrlId);
            mContext.startActivity(dialogIntent);
        }
    }
}
