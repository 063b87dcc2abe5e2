/*
 * A list row that displays and toggles one color-light control: its name, an on/off icon, a glyph
 * tinted with the current RGB color, and a switch. In live mode it subscribes observers to the
 * app's observing service for the on/off and red/green/blue result messages, asks the settings
 * manager to read the state, and sends switch and color commands. In editing (scene) mode it reads
 * and writes 0..255 integer strings in the scene manager, and shows select and deselect buttons
 * instead of subscribing. Both modes share mOnoff and mR/mG/mB, which ui() renders. Observers are
 * registered during construction, removed on detach, and registered again on the next attach.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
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

public class NewRowColorPicker extends LinearLayout implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Set by the long click so that the click delivered on the same release does not also open the
	 * detail screen. It is cleared by that click or by ACTION_CANCEL.
	 */
	private boolean isLongPressed = false;
	private int mCtrlId;
	private int mFloorId;
	private int mRoomId;
	private boolean mEditing;
	/**
	 * Row background used in editing mode in place of the control's configured color.
	 */
	private static final int grayText= 0xffe8e8e8;
	
	private Context mContext;
	private TextView mDetailView;
	private boolean mOnoff;
	/**
	 * Color channels held in the range 0..1, starting at 0.5 until a result or a scene value
	 * arrives. cvtRGBfromFloatToInt turns them into 0..255 for display, sending and intents.
	 */
	private float mR,mG,mB;
	/**
	 * Non-null only in live mode, between registerObserver and unregister. onAttachedToWindow
	 * treats null as the signal to register again.
	 */
	private Observer onoffObserver;
	private Observer sliderObserver;
	/**
	 * Message names the observers were added under. They are kept so that unregister removes
	 * exactly the same names.
	 */
	private ArrayList<String> onoffMsgArray;
	private ArrayList<String> sliderMsgArray;
	private IconText mIconView;
	private TextView mPercentView;
	private SwitchButton mySwitchNew;
	private RelativeLayout homeRoot;
	private Animation startLargeAnimation,startLargeAnimation2,keepLargeAnimation,stopLargeAnimation;
	private Button mEditingButton,mDeleteButton;
	private IconText mDeleteIcon;
	private RelativeLayout placerrr;
	private LinearLayout rootBg;
	private Animation keepSmallAnimation;
	
	public NewRowColorPicker(Context c) {
		this(c,null);
	}
	/**
	 * Delegates with control, floor and room ids of 0 and live (non-editing) mode.
	 */
	public NewRowColorPicker(Context c, AttributeSet s) {
		this(c,s,0,0,0,false);
	}
	/**
	 * ctrlId selects the control in the settings manager. floorId and roomId are only forwarded to
	 * the detail activity. editing picks scene mode for the whole lifetime of the row.
	 */
	public NewRowColorPicker(Context c, AttributeSet s,int ctrlId,int floorId,int roomId,boolean editing) {
		super(c, s);
		this.mCtrlId = ctrlId;
		this.mFloorId = floorId;
		this.mRoomId = roomId;
		this.mContext = c;
		this.mEditing = editing;
		// Mid-gray default, so the color glyph has a color before any state is read.
		mR = 0.5f; mG = 0.5f; mB = 0.5f;
		LayoutInflater.from(c).inflate(R.layout.new_row_cp, this);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		afterInflate();
	}
	/**
	 * The order of steps matters here. The views must be found before ui() runs, the edit buttons
	 * before editingui(), and registerObserver() comes after both, because its immediate reads
	 * call ui() again.
	 */
	protected void afterInflate() {
		RelativeLayout titleplace = (RelativeLayout) findViewById(R.id.titleplace);
		Relayout.scaleView(titleplace);
		NameRow newNameRow = new NameRow(mContext);
		newNameRow.settitlestring(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
		newNameRow.settitlecolor(Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mCtrlId)));
		titleplace.addView(newNameRow);
		RelativeLayout buttonplace = (RelativeLayout) findViewById(R.id.buttonplace);
		Relayout.scaleView(buttonplace);
		
		mDetailView = (TextView) findViewById(R.id.detailview);
		mDetailView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mDetailView);
		mDetailView.setVisibility(View.GONE);
		
		mPercentView = (TextView) findViewById(R.id.percentview);
		mPercentView.setTypeface(MyApp.dctypeface());
		mPercentView.setText(MyApp.dcicon(0xe6bb));
		Relayout.scaleView(mPercentView);
		
		placerrr = (RelativeLayout) findViewById(R.id.placerect);
		Relayout.scaleView(placerrr);
		placerrr.setVisibility(View.GONE);		
		
		mIconView = (IconText) findViewById(R.id.icontext);
		// The off-state icon is stored as a hex string and converted to the glyph code IconText
		// expects.
		int iconOffState = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlId));
		mIconView.setIcon(iconOffState);
		Relayout.scaleView(mIconView);
		RelativeLayout button3bg = (RelativeLayout) findViewById(R.id.button3bg);
		Relayout.scaleView(button3bg);
		
		Button mBtn = (Button) findViewById(R.id.button);
		Relayout.scaleView(mBtn);
		final Button mHomeBtn = (Button) findViewById(R.id.homebutton);
		mHomeBtn.setVisibility(View.GONE);
		
		mBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// When a long click returns false, Android still delivers this click on release,
				// so the flag is consumed here to swallow that tap.
				if(isLongPressed) {
					isLongPressed = false;
				} else {
					jumpPressed();
				}
			}
		});
		// Inserted at child index 0 so the drawn switch background sits behind the existing
		// children.
		button3bg.addView(new DrawCustomSwitchBg(mContext),0);
		mHomeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				switchPressed();

			}
		});
		
		
		mySwitchNew = (SwitchButton) findViewById(R.id.sb_default);
		mySwitchNew.setOnCheckedChangeListener(this);

		homeRoot = (RelativeLayout) findViewById(R.id.homeroot);
		Relayout.scaleView(homeRoot);

		startLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_start);
		startLargeAnimation2 = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_start);
		keepLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_keep);
		stopLargeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_stop);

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
		startLargeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				homeRoot.startAnimation(stopLargeAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});		
		
		mHomeBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Returns false, so the button's own click handling still runs after the scale
				// animation starts.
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
			}});	

		rootBg = (LinearLayout) findViewById(R.id.rootBg);
		// Editing rows are gray. Live rows parse the control's configured color string with
		// Color.parseColor.
		rootBg.setBackgroundColor(mEditing?grayText:Color.parseColor(ACSettingManager.getPmng().getControlColor(mCtrlId)));
		
		Animation startSmallAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_95_start);		
		keepSmallAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_95_keep);
		startSmallAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rootBg.startAnimation(keepSmallAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		mBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						homeRoot.startAnimation(startLargeAnimation);
						break;
					case MotionEvent.ACTION_UP:
						homeRoot.startAnimation(stopLargeAnimation);
						break;
					case MotionEvent.ACTION_CANCEL:
						// A cancelled gesture delivers no click, so the long-press flag would
						// otherwise stay set and eat the next real tap.
						isLongPressed = false;
						homeRoot.startAnimation(stopLargeAnimation);
						break;
					default:
						break;
				}				
				return false;
			}});
		
		mBtn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				isLongPressed = true;
				longPressed();
				// Returning false lets the click also fire on release. isLongPressed makes that
				// click a no-op.
				return false;
			}
		});
		// First render using the default state, before scene values or observer results are
		// applied.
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
		Defs.vlog("to read: " + mCtrlId);
		registerObserver();
		// In live mode this only requests reads; the values arrive later through the observers
		// registered just above.
		readControlState();
		new AniPress(mDeleteButton,mDeleteIcon,Defs.AniType.Scale120);
		new AniPress(mEditingButton, rootBg, Defs.AniType.Scale95);
	}
	
	/**
	 * Reads the cached on/off result. A null result, meaning none has arrived yet, leaves mOnoff
	 * and the UI untouched. A Float is mapped to on/off by Defs.floatToBool.
	 */
	private void onoffGetNtf() {
		Object obj = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingOnOffValueString");
		if(obj != null) {
			mOnoff = Defs.floatToBool((Float)obj);
			ui();
		}
	}
	/**
	 * Each missing channel falls back to 0.5, and each value is clamped to [0,1]. For example,
	 * results of 1.3, null and -0.2 become 1.0, 0.5 and 0.0. Unlike the on/off path, this always
	 * re-renders.
	 */
	private void sliderGetNtf() {
		Object objr = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingRedValueString");
		Object objg = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingGreenValueString");
		Object objb = ACSettingManager.getPmng().getControlResult(mCtrlId, "resultingBlueValueString");
		mR = (objr == null)?0.5f:((Float) objr).floatValue();
		mG = (objg == null)?0.5f:((Float) objg).floatValue();
		mB = (objb == null)?0.5f:((Float) objb).floatValue();
		mR = Math.min(1.0f, mR);
		mG = Math.min(1.0f, mG);
		mB = Math.min(1.0f, mB);
		mR = Math.max(0.0f, mR);
		mG = Math.max(0.0f, mG);
		mB = Math.max(0.0f, mB);
		Log.v("testlt", "rgb: " + mR + " " + mG + " " + mB);
		ui();
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(onoffObserver==null)
			registerObserver();
	}

	@Override
	protected void onDetachedFromWindow() {
		unregister();
		super.onDetachedFromWindow();
	}
	/**
	 * Only live mode has subscriptions. Nulling the fields lets onAttachedToWindow know it must
	 * register again.
	 */
	private void unregister() {
		if(!mEditing) {
			for(String msg : onoffMsgArray) {
				MyApp.observingservice().removeObserver(msg, onoffObserver);
			}
			for(String msg : sliderMsgArray) {
				MyApp.observingservice().removeObserver(msg, sliderObserver);
			}
			onoffObserver = null;
			sliderObserver = null;
			onoffMsgArray = null;
			sliderMsgArray = null;
		}
	}
	/**
	 * The red, green and blue message names are merged into one list. A change on any channel
	 * therefore reruns sliderGetNtf, which rereads all three channels. The two calls at the end
	 * pull whatever values are already cached.
	 */
	private void registerObserver() {
		if(!mEditing) {
			onoffObserver = new Observer() {
				@Override
				public void update(Observable arg0, Object arg1) {
					onoffGetNtf();
				}
			};
			sliderObserver = new Observer() {
				@Override
				public void update(Observable arg0, Object arg1) {
					sliderGetNtf();
				}
			};
			onoffMsgArray = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingOnOffValueString");
			ArrayList<String> red = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingRedValueString");
			ArrayList<String> green = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingGreenValueString");
			ArrayList<String> blue = ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId, "resultingBlueValueString");
			sliderMsgArray = new ArrayList<String>();
			sliderMsgArray.addAll(red);
			sliderMsgArray.addAll(green);
			sliderMsgArray.addAll(blue);
			
			for(String msg : onoffMsgArray) {
				MyApp.observingservice().addObserver(msg, onoffObserver);
			}
			for(String msg : sliderMsgArray) {
				MyApp.observingservice().addObserver(msg, sliderObserver);
			}
			
			onoffGetNtf();
			sliderGetNtf();
		}
	}
	
	/**
	 * Editing mode reads scene values as integer strings. A switch value above 0 means on. Each
	 * channel is divided by 255, so "128" becomes about 0.502. A missing or unparsable value
	 * (parseInt throws, including on null) gives off or 0.5. Live mode only requests reads and
	 * does not render, because the observers do that when results arrive.
	 */
	private void readControlState() {
		if(mEditing) {
			String resultString = MyApp.scenemanager().getControlValue(mCtrlId, "switch");
			try{
				mOnoff = Integer.parseInt(resultString)>0;
			} catch (Exception e) {
				mOnoff = false;
			}
			resultString = MyApp.scenemanager().getControlValue(mCtrlId, "red");
			try{
				mR = Integer.parseInt(resultString)/255.0f;
			} catch (Exception e) {
				mR = 0.5f;
			}
			resultString = MyApp.scenemanager().getControlValue(mCtrlId, "green");
			try{
				mG = Integer.parseInt(resultString)/255.0f;
			} catch (Exception e) {
				mG = 0.5f;
			}
			resultString = MyApp.scenemanager().getControlValue(mCtrlId, "blue");
			try{
				mB = Integer.parseInt(resultString)/255.0f;
			} catch (Exception e) {
				mB = 0.5f;
			}
			ui();
		} else {
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingOnOffValueString");
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingRedValueString");
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingGreenValueString");
			ACSettingManager.getPmng().readControlState(mCtrlId, "resultingBlueValueString");
		}
	}
	
	/**
	 * Renders the texts, icon and color first, then moves the switch to match mOnoff.
	 */
	private void ui(){
		uiall();
		uicheck();
	}
	/**
	 * Truncates rather than rounds and clamps to 0..255. For example, 0.5 gives 127 (from 127.5),
	 * and 1.0 gives 255.
	 */
	private int cvtRGBfromFloatToInt(float mRGB) {
		int mRGBint = (int) (mRGB*255);
		mRGBint = Math.min(255, mRGBint);
		mRGBint = Math.max(0, mRGBint);
		return mRGBint;		
	}
	private void uiall() {
		mDetailView.setText(Defs.onoffString(mOnoff));
		mDetailView.getPaint().setShader(
				Defs.getOnoffEditingShader(mOnoff,mEditing,ACSettingManager.getPmng().getControlIconColor(mCtrlId),40));
		mIconView.setShader(
				Defs.getOnoffEditingShader(mOnoff,mEditing,ACSettingManager.getPmng().getControlIconColor(mCtrlId),280));
		int iconOffState = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlId));
		// IconOnoff picks the on or off variant of the configured icon from the current state.
		mIconView.setIcon(IconOnoff.getIcon(iconOffState, mOnoff));		
		
		int mRint = cvtRGBfromFloatToInt(mR);
		int mGint = cvtRGBfromFloatToInt(mG);
		int mBint = cvtRGBfromFloatToInt(mB);
		// The color glyph shows the current color even while the light is off.
		mPercentView.setTextColor(Color.rgb(mRint, mGint, mBint));
	}
	/**
	 * Fires only on user toggles. uicheck uses setCheckedNoEvent, so syncing the switch from state
	 * never re-enters here and flips mOnoff a second time.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		homeRoot.startAnimation(startLargeAnimation2);
		switchPressed();
	}
	private void uicheck() {
		mySwitchNew.setCheckedNoEvent(mOnoff);
	}
	/**
	 * Flips the local state and re-renders without calling uicheck; when triggered from the
	 * switch, it already shows the new position.
	 */
	private void switchPressed() {

		MyApp.settingmanager().playClick();
		mOnoff = !mOnoff;
		uiall();
		sendOnoffData();
	}
	/**
	 * Sends each channel as a separate command with a 0..255 NSNumber value.
	 */
	private void didSendColorData() {
		int mRint = cvtRGBfromFloatToInt(mR);
		int mGint = cvtRGBfromFloatToInt(mG);
		int mBint = cvtRGBfromFloatToInt(mB);
		ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mRint), "red", false);
		ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mGint), "green", false);
		ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mBint), "blue", false);
	}
	/**
	 * Editing mode stores the color and the switch state in the scene. Live mode sends the switch
	 * command, and sends the color only when turning on.
	 */
	private void sendOnoffData() {
		if(mEditing) {
			int mRint = cvtRGBfromFloatToInt(mR);
			int mGint = cvtRGBfromFloatToInt(mG);
			int mBint = cvtRGBfromFloatToInt(mB);
			MyApp.scenemanager().setControlValue(mCtrlId, "red", ""+mRint);
			MyApp.scenemanager().setControlValue(mCtrlId, "green", ""+mGint);
			MyApp.scenemanager().setControlValue(mCtrlId, "blue", ""+mBint);
			MyApp.scenemanager().setControlValue(mCtrlId, "switch", mOnoff?"1":"0");
		} else {
			ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(mOnoff), "switch", false);
			if(mOnoff) {
				didSendColorData();
			}
		}
	}		
	/**
	 * Passes the ids and the current 0..255 color to the detail activity as extramsgint0 to
	 * extramsgint5.
	 */
	private void jumpPressed() {
		MyApp.settingmanager().playClick();
		Intent intent = new Intent(mContext,DetailColorPickerActivity.class);
		intent.putExtra("extramsgint0", mCtrlId);
		intent.putExtra("extramsgint1", mFloorId);
		intent.putExtra("extramsgint2", mRoomId);
		int mRint = cvtRGBfromFloatToInt(mR);
		int mGint = cvtRGBfromFloatToInt(mG);
		int mBint = cvtRGBfromFloatToInt(mB);
		intent.putExtra("extramsgint3", mRint);
		intent.putExtra("extramsgint4", mGint);
		intent.putExtra("extramsgint5", mBint);
		mContext.startActivity(intent);
	}
	/**
	 * Marks the control as selected in the scene and swaps the edit button for the delete button,
	 * icon and placeholder.
	 */
	private void editingPressed() {
		MyApp.settingmanager().playClick();
		mEditingButton.setVisibility(View.GONE);
		mDeleteButton.setVisibility(View.VISIBLE);
		mDeleteIcon.setVisibility(View.VISIBLE);
		placerrr.setVisibility(View.VISIBLE);
		MyApp.scenemanager().setSelected(mCtrlId, true);
	}
	/**
	 * Reverses editingPressed: it hides the delete controls and deselects the control in the scene
	 * manager.
	 */
	private void deletePressed() {
		MyApp.settingmanager().playClick();
		mEditingButton.setVisibility(View.VISIBLE);
		mDeleteButton.setVisibility(View.GONE);
		mDeleteIcon.setVisibility(View.GONE);
		placerrr.setVisibility(View.GONE);
		MyApp.scenemanager().setSelected(mCtrlId, false);
	}
	/**
	 * In editing mode, restores the button visibility from the selection stored in the scene
	 * manager. Live rows hide all of these controls.
	 */
	private void editingui() {
		if(mEditing){
			boolean bb = MyApp.scenemanager().getSelected(mCtrlId);
			mEditingButton.setVisibility(bb?View.GONE:View.VISIBLE);
			mDeleteButton.setVisibility(bb?View.VISIBLE:View.GONE);
			mDeleteIcon.setVisibility(bb?View.VISIBLE:View.GONE);
			placerrr.setVisibility(bb?View.VISIBLE:View.GONE);
		} else {
			mEditingButton.setVisibility(View.GONE);
			mDeleteButton.setVisibility(View.GONE);
			mDeleteIcon.setVisibility(View.GONE);
			placerrr.setVisibility(View.GONE);
		}
	}	
	/**
	 * The child lock check comes first; it requires mContext to be a BaseActivity, because showing
	 * the toast casts to it. Editing rows ignore long presses. Otherwise the control's long-click
	 * dialog opens for this control id.
	 */
	private void longPressed() {
		if(HomeSettingManager.isChildLockOn()) {
			((BaseActivity)mContext).showToast(R.string.childLockInf);
			return;
		}
		if(mEditing) return;
		MyApp.settingmanager().playClick();
    	Intent intent = new Intent(mContext,DialogActivity.class);
		intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK);
		intent.putExtra("extramsgcontrolid", mCtrlId);
		mContext.startActivity(intent);
	}	
}
