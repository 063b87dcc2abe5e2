/*
 * Shows one control as a row with an on/off switch and a whole-number temperature, both taken from
 * results cached by the setting manager for mCtrlId. In normal mode, toggling sends an on/off
 * command, and observers refresh the on/off and temperature values. In editing mode, on/off is
 * stored in the scene manager instead, only temperature is observed, and the edit and delete
 * buttons switch the control's scene selection. Observers are added during construction, removed
 * on detach and added again on reattach; ui() redraws text and shaders, then syncs the switch
 * without firing its listener.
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
import com.d3a.draw.DrawCustomSwitchBg;
import com.sytezo.d3a.R;
import com.dd.plist.NSNumber;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class NewRowSimpleAC extends LinearLayout implements CompoundButton.OnCheckedChangeListener{
	
	/**
	 * startLargeAnimation chains into keepLargeAnimation when it ends, so the row stays enlarged
	 * while pressed until stopLargeAnimation runs on release or cancel.
	 */
	private Animation startLargeAnimation;
	private Animation keepLargeAnimation;
	private Animation stopLargeAnimation;
	
	private RelativeLayout homeRoot;
	
	private Button mDeleteButton;
	private IconText mDeleteIcon;
	
	private TextView mDetailView;
	private TextView mTempView;
	private TextView mUnitTextView;
	/**
	 * Starts at 23 and, when taken from a result, is clamped to
	 * Defs.TEMP_INSIDE_MIN..Defs.TEMP_INSIDE_MAX.
	 */
	private int mTempInside;
	private boolean mOnOff;
	
	private SwitchButton mySwitchNew;
	
	private Button mEditingButton;
	private Context mContext;
	/**
	 * Chooses where on/off is kept: scene manager when true, device commands when false.
	 */
	private boolean mEditing;
	private int mCtrlId;
	
	/**
	 * Only created when not editing; both observers and their message lists are null after
	 * unregister().
	 */
	private Observer onoffObserver;
	private ArrayList<String> onoffMsgArray;
	
	private Observer tempObserver;
	private ArrayList<String> tempMsgArray;
	
	/**
	 * Set by a long click and cleared by the click that follows on release, or by a cancelled
	 * touch.
	 */
	private boolean isLongPressed = false;
	
	public NewRowSimpleAC(Context context) {
		this(context, null);
	}

	public NewRowSimpleAC(Context context, AttributeSet attrs) {
		this(context, attrs, 0, false);
	}

	/**
	 * Fields must be set before inflating, because afterInflate() reads mCtrlId and mEditing; the
	 * shorter constructors pass control id 0 and non-editing.
	 */
	public NewRowSimpleAC(Context context, AttributeSet attrs, int controlId, boolean editing) {
		super(context, attrs);

		mCtrlId = controlId;
		mContext = context;
		mEditing = editing;
		LayoutInflater.from(context).inflate(R.layout.new_row_sim_ac, this);
		LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		afterInflate();
	}

	protected void afterInflate() {
		LinearLayout rootBg = (LinearLayout) findViewById(R.id.rootBg);
		// Color.parseColor throws IllegalArgumentException if the stored control color string
		// cannot be parsed.
		int dgrey = mEditing ? 0xFFe8e8e8 : Color.parseColor(ACSettingManager.getPmng().getControlColor(mCtrlId));
		rootBg.setBackgroundColor(dgrey);
		
		RelativeLayout titlePlace = (RelativeLayout) findViewById(R.id.titleplace);
		Relayout.scaleView(titlePlace);
		NameRow nm = new NameRow(mContext);
		nm.settitlestring(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
		nm.settitlecolor(Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mCtrlId)));
		titlePlace.addView(nm);

		RelativeLayout buttonplace = (RelativeLayout) findViewById(R.id.buttonplace);
		Relayout.scaleView(buttonplace);
		
		RelativeLayout button3bg = (RelativeLayout) findViewById(R.id.button3bg);
		Relayout.scaleView(button3bg);
		// Inserted at index 0 so the drawn background sits behind the switch.
		button3bg.addView(new DrawCustomSwitchBg(mContext), 0);
		mySwitchNew = (SwitchButton) findViewById(R.id.sb_default);
		mySwitchNew.setOnCheckedChangeListener(this);
		
		mDetailView = (TextView) findViewById(R.id.detailview);
		mDetailView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mDetailView);
		
		mTempView = (TextView) findViewById(R.id.temptext);
		mTempView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mTempView);
		
		mUnitTextView = (TextView) findViewById(R.id.unittext);
		mUnitTextView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mUnitTextView);
		
		final Button button = (Button) findViewById(R.id.button);
		Relayout.scaleView(button);
		// Hidden while editing, so clicks and long presses on the row only reach it in normal
		// mode.
		button.setVisibility(mEditing ? View.GONE : View.VISIBLE);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// a click that ends a long press does not toggle the switch
				if (!isLongPressed) {
					switchPressed();
				} else
					isLongPressed = false;
			}
		});
		
		homeRoot = (RelativeLayout) findViewById(R.id.homeroot);
		Relayout.scaleView(homeRoot);
		
		startLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_start);
		keepLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_keep);
		stopLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_stop);
		
		startLargeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				homeRoot.startAnimation(keepLargeAnimation);
			}
		});
		
		button.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					homeRoot.startAnimation(startLargeAnimation);
					break;
				// A cancelled touch produces no click, so the long-press flag must be cleared here
				// instead.
				case MotionEvent.ACTION_CANCEL: {
						isLongPressed = false;
						homeRoot.startAnimation(stopLargeAnimation);
						break;
					}
				case MotionEvent.ACTION_UP:
					homeRoot.startAnimation(stopLargeAnimation);
					break;
				}
				// Returning false lets the same touch continue to click and long-click handling.
				return false;
			}
		});
		
		button.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				isLongPressed = true;
				longPressed();
				// Returning false means Android still delivers a click on release after the long
				// press, which is why the click handler checks isLongPressed.
				return false;
			}
		});

		// Defaults shown until a result arrives: off and 23.
		mOnOff = false;
		mTempInside = 23;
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
		
		// Order matters: visibility first, then observers, which immediately apply any cached
		// result, then a request for fresh state whose answer arrives through those observers.
		editingui();
		registerObserver();
		readControlState();
		
		new AniPress(mDeleteButton, mDeleteIcon, Defs.AniType.Scale120);
		
		new AniPress(mEditingButton, rootBg, Defs.AniType.Scale95);
		
		// Hidden, though uiall() still sets its text and shader.
		mDetailView.setVisibility(View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		homeRoot.startAnimation(startLargeAnimation);
		switchPressed();
	}
	
	/**
	 * A null result means none is cached yet and leaves mOnOff unchanged; a non-null result is
	 * cast to Float.
	 */
	private void onoffGetNtf() {
		Object obj = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirOnoffValueString");
		if (obj != null) {
			Float fb = (Float) obj;
			mOnOff = Defs.floatToBool(fb);
			ui();
		}
	}
	
	private void tempGetNtf() {
		Defs.vlog("slider get ntf");
		Object obj = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingAirActurePointValueString");
		if (obj != null) {
			// Math.round rounds half up, so a result of 22.5f becomes 23 before clamping.
			int ti = Math.round(((Float)obj));
			// keep the displayed temperature within two digits
			ti = ti <= Defs.TEMP_INSIDE_MAX? ti : Defs.TEMP_INSIDE_MAX;
			ti = ti >= Defs.TEMP_INSIDE_MIN? ti : Defs.TEMP_INSIDE_MIN;
			mTempInside = ti;
			ui();
		}
	}

	/**
	 * Observers removed by an earlier detach are registered again when the row is reattached.
	 */
	@Override
	protected void onAttachedToWindow() {
		// tempObserver is created in both modes, so it alone shows whether observers are
		// registered; after construction it is already set and nothing is added twice.
		super.onAttachedToWindow();
		if (tempObserver == null)
			registerObserver();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Observers are removed so the service no longer calls into a detached view.
		unregister();
		super.onDetachedFromWindow();
	}
	
	private void unregister() {
		// The on/off observer was never registered while editing, so only temperature messages are
		// removed then.
		if (!mEditing)
			for (String msg : onoffMsgArray)
				MyApp.observingservice().removeObserver(msg, onoffObserver);
		for (String msg : tempMsgArray)
			MyApp.observingservice().removeObserver(msg, tempObserver);
		
		// Nulling tempObserver is what lets onAttachedToWindow() register again.
		onoffObserver = null;
		tempObserver = null;
		onoffMsgArray = null;
		tempMsgArray = null;
	}

	private void registerObserver() {
		if (!mEditing) {
			onoffObserver = new Observer() {

				@Override
				public void update(Observable observable, Object data) {
					onoffGetNtf();
				}
			};
			
			onoffMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirOnoffValueString");
			// The same observer is added under every message name the manager returns for this
			// result key.
			for (String msg : onoffMsgArray) {
				MyApp.observingservice().addObserver(msg, onoffObserver);
			}
			// Applies the currently cached value at once instead of waiting for the next
			// notification.
			onoffGetNtf();
		}
		
		tempObserver = new Observer() {

			@Override
			public void update(Observable observable, Object data) {
				tempGetNtf();
			}
		};
		
		tempMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingAirActurePointValueString");
		for (String msg : tempMsgArray) {
			MyApp.observingservice().addObserver(msg, tempObserver);
		}
		tempGetNtf();
	}

	private void readControlState() {
		// While editing, on/off comes from the scene's stored "onoff" string; otherwise the device
		// state is requested and reported back through the observers.
		if (mEditing) {
			mOnOff = Defs.getBoolFromString(MyApp.scenemanager().getControlValue(mCtrlId, "onoff"));
			ui();
		} else {
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirOnoffValueString");
		}
		
		// Temperature is requested in both modes.
		ACSettingManager.getPmng().readControlState(mCtrlId, "resultingAirActurePointValueString");
	}
	
	private void ui() {
		uiall();
		uicheck();
	}
	
	private void uiall() {
		mTempView.setText(String.format("%d", mTempInside));
		
		mDetailView.setText(Defs.onoffString(mOnOff));
		String tempIconColor = ACSettingManager.getPmng().getControlIconColor(mCtrlId);
		// The same mode, state and icon color feed all three shaders, which differ only in the
		// last argument: 80 for the unit, 200 for the number, 40 for the detail text.
		LinearGradient tempShader = Defs.getOnoffEditingShader(mOnOff, mEditing, tempIconColor, 80);
		LinearGradient tempNumberShader = Defs.getOnoffEditingShader(mOnOff, mEditing, tempIconColor, 200);
		LinearGradient onoffshader = Defs.getOnoffEditingShader(mOnOff, mEditing, tempIconColor, 40);

		mTempView.getPaint().setShader(tempNumberShader);
		mUnitTextView.getPaint().setShader(tempShader);
		mUnitTextView.invalidate();
		mDetailView.getPaint().setShader(onoffshader);
	}
	
	private void uicheck() {
		// setCheckedNoEvent keeps onCheckedChanged from firing, which would call switchPressed()
		// and flip mOnOff back.
		mySwitchNew.setCheckedNoEvent(mOnOff);
	}
	
	private void switchPressed() {
		MyApp.settingmanager().playClick();
		// The local state is flipped and redrawn before it is stored: as "1"/"0" in the scene when
		// editing, otherwise sent as an NSNumber command under "onoff".
		mOnOff = !mOnOff;
		ui();
		if (mEditing)
			MyApp.scenemanager().setControlValue(mCtrlId, "onoff", mOnOff ? "1" : "0");
		else ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mOnOff), "onoff", false);
	}
	
	private void editingPressed() {
		MyApp.settingmanager().playClick();
		mEditingButton.setVisibility(View.GONE);
		mDeleteButton.setVisibility(View.VISIBLE);
		mDeleteIcon.setVisibility(View.VISIBLE);
		MyApp.scenemanager().setSelected(mCtrlId, true);
		// Records the current on/off value when the control is selected, so the scene holds a
		// value even if the switch is never touched.
		MyApp.scenemanager().setControlValue(mCtrlId, "onoff", mOnOff ? "1" : "0");
	}

	private void deletePressed() {
		MyApp.settingmanager().playClick();
		mEditingButton.setVisibility(View.VISIBLE);
		mDeleteButton.setVisibility(View.GONE);
		mDeleteIcon.setVisibility(View.GONE);
		// Only deselects; any on/off value already stored in the scene is left as it is.
		MyApp.scenemanager().setSelected(mCtrlId, false);
	}

	private void editingui() {
		// While editing, visibility follows the scene selection: selected shows the delete button
		// and icon, unselected shows the edit button; outside editing all three stay hidden.
		if (mEditing) {
			boolean sel = MyApp.scenemanager().getSelected(mCtrlId);
			mEditingButton.setVisibility(sel ? View.GONE : View.VISIBLE);
			mDeleteButton.setVisibility(sel ? View.VISIBLE : View.GONE);
			mDeleteIcon.setVisibility(sel? View.VISIBLE : View.GONE);
		} else {
			mEditingButton.setVisibility(View.GONE);
			mDeleteButton.setVisibility(View.GONE);
			mDeleteIcon.setVisibility(View.GONE);
		}
	}
	
	private void longPressed(){
		// With child lock on, only a toast is shown; the cast requires the context to be a
		// BaseActivity. Otherwise DialogActivity opens with the long-click dialog type and this
		// control id as extras.
		if (HomeSettingManager.isChildLockOn()) {
			((BaseActivity) mContext).showToast(R.string.childLockInf);
		} else {
			MyApp.settingmanager().playClick();
			Intent dialogintent = new Intent(mContext, DialogActivity.class);
			dialogintent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK);
			dialogintent.putExtra("extramsgcontrolid", mCtrlId);
			mContext.startActivity(dialogintent);
		}
	}
}
