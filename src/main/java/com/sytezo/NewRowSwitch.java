/*
 * Shows one on/off control, chosen by index from the settings manager, as a row with a title, icon
 * and switch, and works in two modes fixed at construction. In live mode a toggle sends a switch
 * command, and observers keep the row in step with the control's reported state. In editing mode
 * the value is stored in the scene manager, and select/delete buttons replace the main button. The
 * constructor inflates the layout and calls afterInflate, which wires the views, draws the first
 * state, registers observers (live mode only) and requests the state. mOnOff is the shared state:
 * buttonPressed flips it, onoffGetNtf overwrites it from reported results, and ui redraws the
 * icon, text and switch from it.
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

/**
 * Implements the checked-change listener so that a user flick of the switch takes the same toggle
 * path as a tap on the row button.
 */
public class NewRowSwitch extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	private Context mContext;
	/**
	 * Chooses the scene-manager path (true) or the live command and observer path (false) in every
	 * method that branches on it.
	 */
	private boolean mEditing;

	/**
	 * Index passed to every settings-manager and scene-manager call; each control lookup depends
	 * on it.
	 */
	private int mCtrlId;
	private boolean mOnOff;

	/* common */
	private TextView mDetailView;
	private IconText mIconView;
	private SwitchButton mySwitchNew;

	/* on edit interface */
	private Button mEditingButton;
	private Button mDeleteButton;
	private IconText mDeleteIcon;

	/* observer */
	private Observer onoffObserver;
	/**
	 * Non-null only while the observer is registered in live mode; onAttachedToWindow tests it for
	 * null to decide whether to register again.
	 */
	private ArrayList<String> msgArray;
	/**
	 * Set by a long press so that the click delivered on release does not also toggle the switch;
	 * cleared by that click or by a touch cancel.
	 */
	private boolean isLongPressed = false;

	public NewRowSwitch(Context context) {
		this(context, null);
	}

	public NewRowSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0, false);
	}

	/**
	 * mCtrlId, mContext and mEditing are assigned before afterInflate runs, because afterInflate
	 * reads all three.
	 */
	public NewRowSwitch(Context context, AttributeSet attrs, int ctrlId, boolean editing) {
		super(context, attrs);
		mCtrlId = ctrlId;
		mContext = context;
		mEditing = editing;

		LayoutInflater.from(context).inflate(R.layout.new_row_switch, this);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		afterInflate();
	}

	private RelativeLayout homeRoot;
	private Animation startAnimation, startAnimation2, keepAnimation, stopAnimation;

	/**
	 * Runs once from the constructor; a second call would add another title row and register
	 * another observer.
	 */
	public void afterInflate() {
		super.onFinishInflate();

		RelativeLayout titlePlace = (RelativeLayout) findViewById(R.id.titleplace);
		Relayout.scaleView(titlePlace);
		NameRow namerow = new NameRow(mContext);
		namerow.settitlestring(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
		namerow.settitlecolor(Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mCtrlId)));
		titlePlace.addView(namerow);


		RelativeLayout buttonPlace = (RelativeLayout) findViewById(R.id.buttonplace);
		Relayout.scaleView(buttonPlace);
		RelativeLayout button3Bg = (RelativeLayout) findViewById(R.id.button3bg);
		Relayout.scaleView(button3Bg);
		DrawCustomSwitchBg bgBitmap = new DrawCustomSwitchBg(mContext);
		// Inserted at index 0 so the custom background is drawn beneath the children already in
		// the container.
		button3Bg.addView(bgBitmap, 0);

		mySwitchNew = (SwitchButton) findViewById(R.id.sb_default);
		mySwitchNew.setOnCheckedChangeListener(this);

		LinearLayout rootBg = (LinearLayout) findViewById(R.id.rootBg);
		// Editing mode uses a fixed background colour; live mode uses the colour configured for
		// the control.
		rootBg.setBackgroundColor(mEditing ? -1513240 : Color.parseColor(ACSettingManager.getPmng().getControlColor(mCtrlId)));

		mDetailView = (TextView) findViewById(R.id.detailview);
		mDetailView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mDetailView);
		mIconView = (IconText) findViewById(R.id.icontext);
		// Sets the off-state icon as a placeholder; uiall replaces it with the on or off variant.
		mIconView.setIcon(QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlId)));
		Relayout.scaleView(mIconView);

		final Button button = (Button) findViewById(R.id.button);
		Relayout.scaleView(button);
		// The main button is only for live use; editingui shows the select/delete buttons instead
		// when editing.
		button.setVisibility(mEditing ? View.GONE : View.VISIBLE);

		// The detail text stays hidden, although uiall still updates its text and shader on every
		// redraw.
		mDetailView.setVisibility(View.GONE);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consumes the click that follows a long press, so a long press opens the dialog
				// without also toggling.
				if (isLongPressed) {
					isLongPressed = false;
				} else {
					buttonPressed();
				}
			}
		});

		homeRoot = (RelativeLayout) findViewById(R.id.homeroot);
		Relayout.scaleView(homeRoot);
		startAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_start);
		startAnimation2 = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_start);
		keepAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_keep);
		stopAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_stop);
		// A press plays startAnimation and then holds the scaled-up pose with keepAnimation until
		// release or cancel starts stopAnimation.
		startAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				homeRoot.startAnimation(keepAnimation);
			}
		});
		// Used when the switch itself is toggled: the row scales up and then goes straight into
		// the stop animation, with no hold.
		startAnimation2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				homeRoot.startAnimation(stopAnimation);
			}
		});
		button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						homeRoot.startAnimation(startAnimation);
						break;
					case MotionEvent.ACTION_UP:
						homeRoot.startAnimation(stopAnimation);
						break;
					case MotionEvent.ACTION_CANCEL:
						isLongPressed = false;
						homeRoot.startAnimation(stopAnimation);
						break;
					default:

						break;
				}
				// Returning false leaves the event unconsumed, so the button's click and
				// long-click listeners still fire.
				return false;
			}
		});

		button.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				isLongPressed = true;
				longPressed();
				// Not consuming the long click lets the click on release still fire; isLongPressed
				// is what stops that click from toggling.
				return false;
			}
		});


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

		// The visibility and initial state are drawn before the observer can deliver a result.
		editingui();
		ui();

		Defs.vlog("to read: " + mCtrlId);

		// The observer is in place before the read request, so a result produced by the request
		// has a listener.
		registerObserver();
		readControlState();

		new AniPress(mDeleteButton, mDeleteIcon, Defs.AniType.Scale120);
		new AniPress(mEditingButton, rootBg, Defs.AniType.Scale95);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-registers only in live mode and only after a detach has cleared msgArray; on the
		// first attach msgArray is already set from afterInflate, so no second registration
		// happens.
		if (!mEditing && msgArray == null) {
			registerObserver();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		unregister();
		super.onDetachedFromWindow();
	}

/* observing */

	private void onoffGetNtf() {
		// A null result means no value is available yet and the row is left as it is; a non-null
		// result is cast to Float.
		Object o = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingOnOffValueString");
		if (o != null) {
			mOnOff = Defs.floatToBool(((Float) o).floatValue());
			ui();
		}
	}

	/**
	 * This is reached only on user toggles, because uicheck uses setCheckedNoEvent for
	 * programmatic updates.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		homeRoot.startAnimation(startAnimation2);
		buttonPressed();
	}

	private void unregister() {
		if (!mEditing) {
			// Removes the observer from the same message names it was registered under, then
			// clears both fields so onAttachedToWindow can register again.
			for (String msg : msgArray) {
				MyApp.observingservice().removeObserver(msg, onoffObserver);
			}
			onoffObserver = null;
			msgArray = null;
		}
	}

	private void registerObserver() {
		if (!mEditing) {
			onoffObserver = new Observer() {
				public void update(Observable observable, Object data) {
					onoffGetNtf();
				}
			};
			msgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingOnOffValueString");

			for (String msg : msgArray) {
				MyApp.observingservice().addObserver(msg, onoffObserver);
			}
			// Applies any result the manager already holds, without waiting for the next
			// notification.
			onoffGetNtf();
		}
	}

	/**
	 * Editing mode: a stored "0" means off, and any other non-empty string means on; null or empty
	 * leaves mOnOff unchanged (false on a new row). Live mode only requests the read, and the
	 * result comes back through onoffGetNtf.
	 */
	private void readControlState() {
		if (mEditing) {
			String state = MyApp.scenemanager().getControlValue(mCtrlId, "switch");
			if (state != null && state.length() != 0) {
				mOnOff = !state.equals("0");
			}
			ui();
		} else {
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingOnOffValueString");
		}
	}

	private void ui() {
		uiall();
		uicheck();
	}

	private void uiall() {
		mDetailView.setText(Defs.onoffString(mOnOff));
		mDetailView.getPaint().setShader(Defs.
				getOnoffEditingShader(mOnOff, mEditing, ACSettingManager.getPmng().getControlIconColor(mCtrlId), 40.0f));
		mIconView.setShader(Defs.
				getOnoffEditingShader(mOnOff, mEditing, ACSettingManager.getPmng().getControlIconColor(mCtrlId), 280.0f));
		// The icon code is parsed from the configured hex string, and IconOnoff picks the glyph
		// variant for the current state.
		int code = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlId));
		mIconView.setIcon(IconOnoff.getIcon(code, mOnOff));
	}


	private void uicheck() {

		// Updates the switch without firing onCheckedChanged; otherwise each redraw would call
		// buttonPressed, flip the state back and send a command.
		mySwitchNew.setCheckedNoEvent(mOnOff);

	}

	/**
	 * Flips the state and redraws it before writing it. For example, if mOnOff is false, it
	 * becomes true, and the row stores "1" in the scene or sends NSNumber(true) as the "switch"
	 * command.
	 */
	private void buttonPressed() {
		MyApp.settingmanager().playClick();

		mOnOff = !mOnOff;
		ui();
		if (mEditing) {
			MyApp.scenemanager().setControlValue(mCtrlId, "switch", mOnOff ? "1" : "0");
		} else {
			ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mOnOff), "switch", false);
		}
	}

	/**
	 * Selecting the control also writes its current value into the scene, so a selected control
	 * has a value even if it is never toggled.
	 */
	private void editingPressed() {
		MyApp.settingmanager().playClick();
		mEditingButton.setVisibility(View.GONE);
		mDeleteButton.setVisibility(View.VISIBLE);
		mDeleteIcon.setVisibility(View.VISIBLE);
		MyApp.scenemanager().setSelected(mCtrlId, true);
		MyApp.scenemanager().setControlValue(mCtrlId, "switch", mOnOff ? "1" : "0");
	}

	/**
	 * Only clears the selection flag and restores the buttons; it does not touch the stored
	 * "switch" value.
	 */
	private void deletePressed() {
		MyApp.settingmanager().playClick();
		mEditingButton.setVisibility(View.VISIBLE);
		mDeleteButton.setVisibility(View.GONE);
		mDeleteIcon.setVisibility(View.GONE);
		MyApp.scenemanager().setSelected(mCtrlId, false);
	}

	/**
	 * In editing mode, the selection saved in the scene manager decides which button shows: a
	 * selected row shows delete, an unselected row shows the edit button.
	 */
	private void editingui() {
		if (mEditing) {
			boolean isSelected = MyApp.scenemanager().getSelected(mCtrlId);
			mEditingButton.setVisibility(isSelected? View.GONE: View.VISIBLE);
			mDeleteButton.setVisibility(isSelected? View.VISIBLE: View.GONE);
			mDeleteIcon.setVisibility(isSelected? View.VISIBLE: View.GONE);
		} else {
			mEditingButton.setVisibility(View.GONE);
			mDeleteButton.setVisibility(View.GONE);
			mDeleteIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * With the child lock on, shows a toast and stops; otherwise opens DialogActivity with the
	 * dialog type and control index as extras. The toast path casts mContext, so the row must be
	 * created with a BaseActivity context.
	 */
	private void longPressed() {
		if (HomeSettingManager.isChildLockOn()) {
			((BaseActivity) mContext).showToast(R.string.childLockInf);
			return;
		}
		MyApp.settingmanager().playClick();
		Intent intent = new Intent(mContext, DialogActivity.class);
		intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK);
		intent.putExtra("extramsgcontrolid", mCtrlId);
		mContext.startActivity(intent);
	}
}
