/*
 * Builds one home-screen row for a scene control. The row shows the configured name, colours and
 * icon, plus a single dot-button slot with a star. Both the full-row button and the small slot
 * button start SceneSendActivity with mCtrlId as the scene id. Touching the row runs the same
 * start/keep/stop scale animation chain as the other rows, and a long press opens the shared
 * control dialog unless child lock is on. This row has no editing mode.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.Icons;
import com.d3a.defs.QuickFile;
import com.d3a.defs.Relayout;
import com.d3a.draw.DrawCustomDotButton;
import com.sytezo.d3a.R;

public class NewRowScene extends LinearLayout {

    private Context mContext;
	private int mCtrlId;
    private RelativeLayout homeRoot;
	private Animation startAnimation;
	private Animation keepAnimation;
	private Animation stopAnimation;
	/**
	 * Set by a long click so that the click delivered on release is ignored once.
	 */
	private boolean isLongPressed;
	
	public NewRowScene(Context context) {
		this(context, null);
	}

	public NewRowScene(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * mCtrlId must be set before afterInflate() runs, because every lookup there uses it.
	 */
	public NewRowScene(Context context, AttributeSet attrs,int controlid) {
		super(context, attrs);
		mCtrlId = controlid;
		mContext = context;
		isLongPressed = false;
		LayoutInflater.from(context).inflate(R.layout.new_row_scene, this);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.afterInflate();
	}
	
	public void afterInflate(){
		RelativeLayout titleplace = (RelativeLayout) findViewById(R.id.titleplace);
		Relayout.scaleView(titleplace);
		NameRow nr = new NameRow(mContext);
		nr.settitlestring(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
		nr.settitlecolor(Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mCtrlId)));
		titleplace.addView(nr);
		
        this.homeRoot = (RelativeLayout) findViewById(R.id.homeroot);
        Relayout.scaleView(homeRoot);
        startAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.scale_105_start);
		keepAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.scale_105_keep);
		stopAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.scale_105_stop);
		// When the shrink animation ends, the keep animation holds the scaled state until the stop
		// animation replaces it on release or cancel.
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
		LinearLayout rootbg = (LinearLayout) findViewById(R.id.rootBg);
		rootbg.setBackgroundColor(Color.parseColor(ACSettingManager.getPmng().getControlColor(mCtrlId)));
		
		IconText icontext = (IconText) findViewById(R.id.icontext);
		icontext.setIcon(QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlId)));
		icontext.setColor(Color.parseColor(ACSettingManager.getPmng().getControlIconColor(mCtrlId)));
		Relayout.scaleView(icontext);
		
		RelativeLayout buttonplace = (RelativeLayout) findViewById(R.id.buttonplace);
		Relayout.scaleView(buttonplace);
		RelativeLayout button1bg = (RelativeLayout) findViewById(R.id.button1bg);
		Relayout.scaleView(button1bg);
		Button b = (Button) findViewById(R.id.button1);
		// The small slot button takes the same path as a normal tap on the row, but it has no
		// long-press handling and no click-suppression check.
		b.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pressbutton();
				
			}
		});
		DrawCustomDotButton dcd = new DrawCustomDotButton(mContext);
		button1bg.addView(dcd);
		IconText iconi = (IconText) findViewById(R.id.starimg);
		iconi.setIcon(Icons.CONTROL_ROW_SCENE_STAR);
		// The star uses the control's icon colour, the same colour as the main icon.
		iconi.setColor(Color.parseColor(ACSettingManager.getPmng().getControlIconColor(mCtrlId)));
		Relayout.scaleView(iconi);
		
		Button button = (Button) findViewById(R.id.button);
		Relayout.scaleView(button);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click that follows a long click (onLongClick returns false) is dropped here,
				// so the scene isn't sent after the dialog opens.
				if (isLongPressed) {
					isLongPressed = false;
					return;
				}
				buttonPressed();
			}
		});
		button.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					homeRoot.startAnimation(startAnimation);
				}
					break;
				case MotionEvent.ACTION_CANCEL: {
					// A cancelled gesture produces no click, so the flag is reset to avoid
					// swallowing the next tap.
					isLongPressed = false;
					homeRoot.startAnimation(stopAnimation);
					break;
				}
				case MotionEvent.ACTION_UP: {
					homeRoot.startAnimation(stopAnimation);
				}
				default:
					break;
				}
				// Not consuming the event keeps click and long-click detection working on the
				// button.
				return false;
			}
		});
		
		button.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				isLongPressed =true;
				longPressed();
				return false;
			}
		});
		new AniPress(b, button1bg, Defs.AniType.Scale105);
		
	}
	
	protected void pressbutton(){
		buttonPressed();
	}
	
	private void longPressed() {
		// Child lock only shows a toast, and it needs mContext to be a BaseActivity for the cast.
		if(HomeSettingManager.isChildLockOn()){
			((BaseActivity)mContext).showToast(R.string.childLockInf);
		}else{
			MyApp.settingmanager().playClick();
			
			Intent i = new Intent(mContext, DialogActivity.class);
			// The same dialog type and extras are used by the multi-button row, so the dialog is
			// keyed by control id only.
			i.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK);
			i.putExtra("extramsgcontrolid", mCtrlId);
			mContext.startActivity(i);
		}
	}
	
	/* 发送场景的动作 */
	private void buttonPressed() {
		// Sends the scene by launching SceneSendActivity with a true flag and the control id as
		// the scene id. No confirmation is shown first.
		MyApp.settingmanager().playClick();
		
		Intent i = new Intent(mContext, SceneSendActivity.class);
		i.putExtra("extramsgboolean", true);
		i.putExtra("extramsgsceneid", mCtrlId);
		mContext.startActivity(i);
	}

}
