/*
 * A list row that shows and sets one control's level as a percent from 0 to 100. mPercent is the
 * only level state, and ui() repaints the title icon, on/off text, percent text and switch from
 * it. The row runs in one of two modes. In live mode, observers are registered on message names
 * from ACSettingManager, incoming results update mPercent, and user actions go out through
 * sendControlCommand. In editing mode (mEditing), the row reads and writes the scene manager's
 * "slider" and "switch" values and shows select/delete buttons. Observers are registered during
 * construction and on attach, and removed on detach.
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
import com.d3a.draw.DrawCustomCircleButton;
import com.d3a.draw.DrawCustomSwitchBg;
import com.sytezo.d3a.R;
import com.dd.plist.NSNumber;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class NewRowSlider extends LinearLayout implements CompoundButton.OnCheckedChangeListener{

	private TextView mDetailView,mPercentView;
	private IconText mIconView;
	private int mPercent;
	/**
	 * Level restored when the row is switched on from 0. The minus, plus and switch paths keep it
	 * updated, and getSavedPercent falls back to 10 when it is out of range.
	 */
	private int mSavedPercent=10;
	private int mCtrlId;
	private int mFloorId,mRoomId;
	private LinearLayout rootBg;

	private SwitchButton mySwitchNew;
	/**
	 * Set by the long-click listener so the click Android still delivers after a long press does
	 * not also open SliderActivity.
	 */
	private boolean isLongPressed=false;

	/**
	 * Observer lists and observers stay null in editing mode and after unregister();
	 * onAttachedToWindow uses onoffObserver == null to tell whether to register again.
	 */
	private ArrayList<String> onoffMsgArray=null;
	private Observer onoffObserver=null;
	private ArrayList<String> sliderMsgArray=null;
	private Observer sliderObserver=null;

	private Button mEditingButton,mDeleteButton;
	private IconText mDeleteIcon;
	private RelativeLayout placerrr;
	private boolean mEditing;
	private Context mContext;

	private RelativeLayout homeRoot;
	private Animation  startLargeAnimation,startLargeAnimation2,keepLargeAnimation,stopLargeAnimation;
	private Animation  keepSmallAnimation;

	/**
	 * A saved value of 0 can come from minus() at level 0. It is replaced here, so switching on
	 * then gives 10 rather than staying off.
	 */
	private int getSavedPercent(){
		if(mSavedPercent <=0 || mSavedPercent >100)
			mSavedPercent=10;
		return mSavedPercent;
	}
	private void setSavedPercent(int s){
		mSavedPercent=s;
	}
	public NewRowSlider(Context context) {
		this(context,null);
	}
	public NewRowSlider(Context context,AttributeSet attributeSet){
		this(context,attributeSet,0,0,0,false);
	}
	/**
	 * The ids and mode are stored before inflation because afterInflate() reads mCtrlId and
	 * mEditing for colours, icons and registration.
	 */
	public NewRowSlider(Context context, AttributeSet attributeSet,int ctrlId,int floorId,int roomId,boolean edit){
		super(context,attributeSet);
		mCtrlId=ctrlId;
		mFloorId=floorId;
		mRoomId=roomId;
		mContext=context;
		mEditing=edit;
		LayoutInflater.from(context).inflate(R.layout.new_row_slider, this);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		afterInflate();
	}

	/**
	 * Finds and scales the inflated views and wires the button listeners and press animations. It
	 * then paints an initial off state, sets the editing buttons and starts state loading. View
	 * lookups must come before the first ui() call, because ui() dereferences mDetailView,
	 * mPercentView, mIconView and mySwitchNew.
	 */
	protected void afterInflate() {

		RelativeLayout mTitlePlace=(RelativeLayout)findViewById(R.id.titleplace);
		Relayout.scaleView(mTitlePlace);
		NameRow tmp = new NameRow(mContext);

		// Title text and colour come from the control's configuration for mCtrlId.
		tmp.settitlestring(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
		tmp.settitlecolor(Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mCtrlId)));
		mTitlePlace.addView(tmp);
		RelativeLayout mButtonPlace=(RelativeLayout)findViewById(R.id.buttonplace);
		Relayout.scaleView(mButtonPlace);

		mDetailView=(TextView)findViewById(R.id.detailview);
		mDetailView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mDetailView);
		mDetailView.setVisibility(View.GONE);
		mPercentView=(TextView)findViewById(R.id.percentview);
		mPercentView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mPercentView);
		placerrr=(RelativeLayout)findViewById(R.id.placerect);
		Relayout.scaleView(placerrr);
		placerrr.setVisibility(View.GONE);
		mIconView=(IconText)findViewById(R.id.icontext);
		mIconView.setIcon(QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlId)));
		Relayout.scaleView(mIconView);

		RelativeLayout mButton1place=(RelativeLayout)findViewById(R.id.button1bg);
		Relayout.scaleView(mButton1place);
		RelativeLayout mButton2place=(RelativeLayout)findViewById(R.id.button2bg);
		Relayout.scaleView(mButton2place);
		RelativeLayout mButton3place=(RelativeLayout)findViewById(R.id.button3bg);
		Relayout.scaleView(mButton3place);

		Button mButton1=(Button)findViewById(R.id.button1);
		Button mButton2=(Button)findViewById(R.id.button2);
		mButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				minus();
			}
		});
		mButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				plus();
			}
		});
		DrawCustomCircleButton mButton1bg=new DrawCustomCircleButton(mContext);
		DrawCustomCircleButton mButton2bg=new DrawCustomCircleButton(mContext);
		mButton1bg.setIcon(MyApp.dcicon(59077));
		mButton2bg.setIcon(MyApp.dcicon(59068));
		mButton1place.addView(mButton1bg);
		mButton2place.addView(mButton2bg);

		Button mButton = (Button) findViewById(R.id.button);
		Relayout.scaleView(mButton);
		Button mhomeButton = (Button) findViewById(R.id.homebutton);
		mhomeButton.setVisibility(View.GONE);
		// Tapping the main row area opens the detail slider screen, unless the tap is the tail of
		// a long press.
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// a long press already handled this touch
				if (isLongPressed) {
					isLongPressed = false;
				} else {
					jumpPressed();
				}
			}
		});

		DrawCustomSwitchBg mswitchBg = new DrawCustomSwitchBg(mContext);
		mButton3place.addView(mswitchBg, 0);

		mhomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchPressed();
			}
		});
		mySwitchNew = (SwitchButton) findViewById(R.id.sb_default);
		mySwitchNew.setOnCheckedChangeListener(this);

		homeRoot=(RelativeLayout)findViewById(R.id.homeroot);
		Relayout.scaleView(homeRoot);

		startLargeAnimation = AnimationUtils.loadAnimation( mContext ,
				R.anim.scale_105_start );
		startLargeAnimation2 = AnimationUtils.loadAnimation( mContext ,
				R.anim.scale_105_start );
		keepLargeAnimation = AnimationUtils.loadAnimation( mContext ,
				R.anim.scale_105_keep );
		stopLargeAnimation = AnimationUtils.loadAnimation( mContext ,R.anim.scale_105_stop );
		startLargeAnimation.setAnimationListener( new Animation.AnimationListener( ) {
			@Override
			public void onAnimationStart( Animation animation ) {
			}
			@Override
			public void onAnimationRepeat( Animation animation ) {
			}
			@Override
			public void onAnimationEnd( Animation animation ) {
				homeRoot.startAnimation(keepLargeAnimation);
			}
		} );
		startLargeAnimation.setAnimationListener( new Animation.AnimationListener( ) {
			@Override
			public void onAnimationStart( Animation animation ) {
			}
			@Override
			public void onAnimationRepeat( Animation animation ) {
			}
			@Override
			public void onAnimationEnd( Animation animation ) {
				homeRoot.startAnimation(stopLargeAnimation);
			}
		} );
		// Returning false leaves the event unconsumed, so the click listener still runs after the
		// scale animation starts.
		mhomeButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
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

		rootBg=(LinearLayout)findViewById(R.id.rootBg);
		// Editing mode uses a fixed background; live mode uses the control's configured colour
		// string.
		rootBg.setBackgroundColor(mEditing?-1513240:Color.parseColor(ACSettingManager.getPmng().getControlColor(mCtrlId)));

		Animation mScalesmallAnimation = AnimationUtils.loadAnimation( mContext ,R.anim.scale_95_start );
		keepSmallAnimation = AnimationUtils.loadAnimation( mContext ,R.anim.scale_95_keep );
		mScalesmallAnimation.setAnimationListener( new Animation.AnimationListener( ) {
			@Override
			public void onAnimationStart( Animation animation ) {
			}
			@Override
			public void onAnimationRepeat( Animation animation ) {
			}
			@Override
			public void onAnimationEnd( Animation animation ) {
				rootBg.startAnimation(keepSmallAnimation);
			}
		} );
		// The press animation on the main button. CANCEL clears isLongPressed because no click
		// follows a cancelled touch to clear it.
		mButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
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
				return false;
			}
		});
		// Returning false means the framework still performs a click on release, which is why
		// isLongPressed is set first.
		mButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				isLongPressed=true;
				longPressed();
				return false;
			}
		});


		// Shows the off state until real values arrive from the observers or the scene manager.
		mPercent =0;
		ui();

		mEditingButton=(Button)findViewById(R.id.editingbutton);
		mEditingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				editingPressed();
			}
		});
		mDeleteButton=(Button)findViewById(R.id.deletegbutton);
		Relayout.scaleView(mDeleteButton);
		mDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				deletePressed();
			}
		});
		mDeleteIcon=(IconText)findViewById(R.id.deleteicon);
		mDeleteIcon.setIcon(Icons.CONTROL_ROW_DELETE);
		mDeleteIcon.setColor(Defs.redColor());
		Relayout.scaleView(mDeleteIcon);
		editingui();

		Defs.vlog("to read: "+ mCtrlId);

		// registerObserver() applies any cached results immediately. readControlState() then asks
		// for fresh values, which arrive through those observers.
		registerObserver();
		readControlState();
		new AniPress(mDeleteButton,mDeleteIcon, Defs.AniType.Scale120);
		new AniPress(mEditingButton,rootBg, Defs.AniType.Scale95);
		new AniPress(mButton1,mButton1place, Defs.AniType.Scale105);
		new AniPress(mButton2,mButton2place, Defs.AniType.Scale105);
	}

	/**
	 * Maps an on/off result to a level. "On" keeps a nonzero level or restores the saved one, and
	 * "off" sets 0. For example, with level 0, saved 40 and an on result, the level becomes 40.
	 * The stored result is cast to Float.
	 */
	private void onoffGetNtf() {
		Object vobj = ACSettingManager.getPmng().getControlResult(mCtrlId,"resultingOnOffValueString");
		if(vobj==null)return;

		Float v=(Float)vobj;
		if(Defs.floatToBool(v))
		{
			if(mPercent ==0)mPercent =getSavedPercent();
		}
		else
			mPercent =0;
		ui();
		return;
	}
	/**
	 * Clamps the float result to [0,1] and scales it to a whole percent. For example, 0.456
	 * becomes 45.6, which rounds to 46; 1.3 clamps to 1 and gives 100.
	 */
	private void sliderGetNtf() {

		Object vobj = ACSettingManager.getPmng().getControlResult(mCtrlId,"resultingFloatValueString");
		if(vobj==null)return;
		Float v=(Float)vobj;

		v= v<0 ? 0:v;
		v= v>1 ? 1:v;
		v= Math.abs(v);

		mPercent =Math.round(v*100f);
		ui();
		return;
	}

	/**
	 * The constructor already registered, so the first attach does not register twice. Only a
	 * re-attach after onDetachedFromWindow cleared the observers registers again.
	 */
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
	 * Editing mode never registered, so there is nothing to remove. Clearing the fields lets
	 * onAttachedToWindow detect that registration is needed again.
	 */
	private void unregister() {
		if(mEditing)return;
		for (String msg: onoffMsgArray){
			MyApp.observingservice().removeObserver(msg, onoffObserver);
		}
		for (String msg:sliderMsgArray){
			MyApp.observingservice().removeObserver(msg, sliderObserver);
		}
		onoffObserver=null;
		sliderObserver=null;
		onoffMsgArray=null;
		sliderMsgArray=null;
	}

	/**
	 * Subscribes one observer per message name for each result key, then pulls the current results
	 * once so the row is not left at its initial 0.
	 */
	private void registerObserver() {
		if(mEditing)return;
		onoffObserver=new Observer(){
			@Override
			public void update(Observable observable, Object o) {
				onoffGetNtf();
			}
		};
		sliderObserver=new Observer(){
			@Override
			public void update(Observable observable, Object o) {
				sliderGetNtf();
			}
		};
		onoffMsgArray=ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId,"resultingOnOffValueString");
		sliderMsgArray=ACSettingManager.getPmng().getObserverMsgNameArray(mCtrlId,"resultingFloatValueString");
		for (String msg: onoffMsgArray){
			MyApp.observingservice().addObserver(msg,onoffObserver);
		}
		for (String msg:sliderMsgArray){
			MyApp.observingservice().addObserver(msg, sliderObserver);
		}
		onoffGetNtf();
		sliderGetNtf();
	}

	/**
	 * In editing mode the stored scene "slider" string is parsed. A non-number is caught and
	 * logged, and a number outside 0..100 such as "120" is ignored, so mPercent keeps its current
	 * value. Live mode only issues read requests; results come back through the observers.
	 */
	private void readControlState(){
		if(mEditing){
			String stmp = MyApp.scenemanager().getControlValue(mCtrlId,"slider");
			if(stmp!=null && stmp.length()!=0)
			{
				try {
					int v = Integer.parseInt(stmp);
					if(v>=0 && v<=100)
						mPercent =v;
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
			ui();
		}else {
			ACSettingManager.getPmng().readControlState(mCtrlId,"resultingOnOffValueString");
			ACSettingManager.getPmng().readControlState(mCtrlId,"resultingFloatValueString");
		}
	}
	/**
	 * Repaints everything, including the switch. switchPressed() calls only uiall() because the
	 * switch already shows the user's toggle.
	 */
	private void ui()
	{
		uiall();
		uicheck();
	}
	/**
	 * Every visual is derived from mPercent != 0 except the percent text. For example, 45 is shown
	 * as "45%".
	 */
	private void uiall() {
		mDetailView.setText(Defs.onoffString(mPercent !=0));
		mDetailView.getPaint().setShader(Defs.getOnoffEditingShader(mPercent !=0,mEditing, ACSettingManager.getPmng().getControlIconColor(mCtrlId),40));
		mPercentView.getPaint().setShader(Defs.getOnoffEditingShader(mPercent !=0,mEditing, ACSettingManager.getPmng().getControlIconColor(mCtrlId),40));
		mIconView.setShader(Defs.getOnoffEditingShader(mPercent !=0,mEditing, ACSettingManager.getPmng().getControlIconColor(mCtrlId),280));
		int type= QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlId));
		mIconView.setIcon(IconOnoff.getIcon(type,mPercent !=0));
		mPercentView.setText(String.format("%d%%",mPercent ));
	}

	/**
	 * Fires only for user toggles, because uicheck() updates the switch with setCheckedNoEvent and
	 * so does not loop back here.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		homeRoot.startAnimation(startLargeAnimation2);
		switchPressed();
	}

	private void uicheck() {
		mySwitchNew.setCheckedNoEvent(mPercent !=0);
	}

	/**
	 * Toggles between 0 and a remembered level. For example, 60 becomes 0 with 60 saved, and the
	 * next toggle restores 60.
	 */
	private void switchPressed() {
		MyApp.settingmanager().playClick();
		if(mPercent ==0)
			mPercent =getSavedPercent();
		else{
			setSavedPercent(mPercent);
			mPercent =0;
		}
		uiall();
		sendOnoffData();
		return;
	}
	/**
	 * Live mode sends only a boolean "switch" command. Editing mode stores both scene values so
	 * they stay consistent with each other.
	 */
	private void sendOnoffData() {
		if (mEditing){
			MyApp.scenemanager().setControlValue(mCtrlId,"slider",""+ mPercent);
			MyApp.scenemanager().setControlValue(mCtrlId,"switch", mPercent ==0?"0":"1");
		}
		else
		{
			ACSettingManager.getPmng().sendControlCommand(mCtrlId,new NSNumber(mPercent !=0),"switch",false);
		}
	}
	/**
	 * Live mode sends the level as a fraction. For example, 45 is sent as 0.45 on the "slider"
	 * command.
	 */
	private void sendSliderData(){
		if (mEditing){
			MyApp.scenemanager().setControlValue(mCtrlId,"slider",""+ mPercent);
			MyApp.scenemanager().setControlValue(mCtrlId,"switch", mPercent ==0?"0":"1");
		}
		else
		{
			float fval= mPercent /100f;
			ACSettingManager.getPmng().sendControlCommand(mCtrlId,new NSNumber(fval),"slider",false);
		}
	}
	/**
	 * Steps down by 5, and any level at or below 5 drops to 0. Saving the old value keeps the
	 * switch able to restore it. For example, 5 saves 5 and goes to 0, while 30 goes to 25 and
	 * saves 25.
	 */
	protected void minus() {
		MyApp.settingmanager().playClick();
		if(mPercent <=5)
		{
			setSavedPercent(mPercent);
			mPercent =0;
		}
		else
		{
			mPercent -=5;
			setSavedPercent(mPercent);
		}
		ui();
		sendSliderData();
	}
	/**
	 * Steps up by 5 and caps at 100. For example, 98 plus 5 is 103, which is capped to 100; 0
	 * becomes 5.
	 */
	protected void plus() {
		MyApp.settingmanager().playClick();
		mPercent +=5;
		mPercent = mPercent <=100? mPercent :100;
		setSavedPercent(mPercent);
		ui();
		sendSliderData();
	}
	/**
	 * The detail screen receives the control, floor and room ids as int extras.
	 */
	private void jumpPressed() {
		MyApp.settingmanager().playClick();
		Intent intent = new Intent(mContext,SliderActivity.class);
		intent.putExtra("extramsgint0", mCtrlId);
		intent.putExtra("extramsgint1", mFloorId);
		intent.putExtra("extramsgint2", mRoomId);
		mContext.startActivity(intent);
	}
	/**
	 * Marks the control as selected for the scene and reveals the delete button, delete icon and
	 * the placerrr view.
	 */
	private void editingPressed(){
		MyApp.settingmanager().playClick();
		mEditingButton.setVisibility(View.GONE);
		mDeleteButton.setVisibility(View.VISIBLE);
		mDeleteIcon.setVisibility(View.VISIBLE);
		placerrr.setVisibility(View.VISIBLE);
		MyApp.scenemanager().setSelected(mCtrlId,true);
		// The current level and on/off are stored on selection, so the scene holds a value even if
		// the user never changes it (a slider scene is sent only with both).
		MyApp.scenemanager().setControlValue(mCtrlId, "slider",""+ mPercent);
		MyApp.scenemanager().setControlValue(mCtrlId,"switch", mPercent ==0?"0":"1");
	}

	/**
	 * Only deselects the control and restores the buttons. The stored "slider" and "switch" values
	 * are not cleared here.
	 */
	private void deletePressed(){
		MyApp.settingmanager().playClick();
		mEditingButton.setVisibility(View.VISIBLE);
		mDeleteButton.setVisibility(View.GONE);
		mDeleteIcon.setVisibility(View.GONE);
		placerrr.setVisibility(View.GONE);
		MyApp.scenemanager().setSelected(mCtrlId,false);
	}
	/**
	 * In editing mode the visible buttons follow the scene manager's selection state. Live mode
	 * hides all editing views.
	 */
	private void editingui(){
		if(mEditing) {
			boolean stmp = MyApp.scenemanager().getSelected(mCtrlId);
			mEditingButton.setVisibility(stmp ? View.GONE : View.VISIBLE);
			mDeleteButton.setVisibility(stmp ? View.VISIBLE : View.GONE);
			mDeleteIcon.setVisibility(stmp ? View.VISIBLE : View.GONE);
			placerrr.setVisibility(stmp ? View.VISIBLE : View.GONE);
		}
		else{
			mEditingButton.setVisibility(View.GONE);
			mDeleteButton.setVisibility(View.GONE);
			mDeleteIcon.setVisibility(View.GONE);
			placerrr.setVisibility(View.GONE);
		}
	}
	/**
	 * The child-lock check runs before the editing check, so the toast shows in both modes.
	 * mContext must be a BaseActivity for the cast to succeed.
	 */
	private void longPressed(){
		if(HomeSettingManager.isChildLockOn()){
			((BaseActivity)mContext).showToast(R.string.childLockInf);
			return;
		}
		if(mEditing)
			return;
		MyApp.settingmanager().playClick();
		Intent intent = new Intent(mContext,DialogActivity.class);
		intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK);
		intent.putExtra("extramsgcontrolid", mCtrlId);
		mContext.startActivity(intent);
		return;
	}
}
