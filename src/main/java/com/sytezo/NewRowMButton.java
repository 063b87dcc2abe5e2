/*
 * Builds one home-screen row for a multi-button control identified by mCtrlId. The row's name,
 * colours, icon and button count come from ACSettingManager.getPmng(), and up to six button slots
 * are filled from a fixed pattern. A full-row button shrinks the row on touch. A short tap opens
 * M9ButtonActivity only for counts 32 or 56, and a long press opens the control dialog. In editing
 * mode, a pair of edit/delete buttons toggles this control's selection in the scene manager, and
 * editingui() restores that state whenever the row is rebuilt.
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
import com.d3a.draw.DrawCustomButtonSingle;
import com.sytezo.d3a.R;

import java.util.ArrayList;

public class NewRowMButton extends LinearLayout {
	
	private int mCtrlId;
	private int mFloorId;
	private int mRoomId;
	private boolean mEditing;
	private Context mContext;
	private Button mEditingButton;
	private Button mDeleteButton;
	private IconText mDeleteIcon;
	/**
	 * Set by a long click so that the click Android still delivers on release is swallowed once.
	 */
	private boolean isLongPressed = false;
	private RelativeLayout homeroot;

	public NewRowMButton(Context context) {
		this(context, null);
	}

	public NewRowMButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 0, 0, false);
	}

	/**
	 * The fields are assigned before inflating because afterInflate() reads mCtrlId and mEditing
	 * straight away.
	 */
	public NewRowMButton(Context context, AttributeSet attrs, int ctrlId, int floorId, int roomId, boolean editting) {
		super(context, attrs);
		mCtrlId = ctrlId;
		mFloorId = floorId;
		mRoomId = roomId;
		mContext = context;
		mEditing = editting;
		LayoutInflater.from(context).inflate(R.layout.new_row_m_button, this);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		afterInflate();
	
	}

	/**
	 * Scale animations chained on homeroot: start plays on touch down and hands over to keep when
	 * it ends; stop plays on release or cancel.
	 */
	private Animation startSmallAnimation;
	private Animation keepSmallAnimation;
	private Animation stopSmallAnimation;
	protected void afterInflate() {
		homeroot = (RelativeLayout) findViewById(R.id.homeroot);
		Relayout.scaleView(homeroot);
		
		RelativeLayout titleplace = (RelativeLayout) findViewById(R.id.titleplace);
		Relayout.scaleView(titleplace);
		NameRow name = new NameRow(mContext);
		name.settitlestring(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
		name.settitlecolor(Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mCtrlId)));
		titleplace.addView(name);
		
		RelativeLayout buttonplace = (RelativeLayout) findViewById(R.id.buttonplace);
		Relayout.scaleView(buttonplace);
		IconText icontext = (IconText) findViewById(R.id.icontext);
		icontext.setIcon(QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlId)));
		// In editing mode the icon and background use fixed greys instead of the configured
		// colours.
		icontext.setColor(mEditing?0XFF4B4B4B:Color.parseColor(ACSettingManager.getPmng().getControlIconColor(mCtrlId)));
		Relayout.scaleView(icontext);
		
		RelativeLayout button1bg = (RelativeLayout) findViewById(R.id.button1bg);
		Relayout.scaleView(button1bg);
		RelativeLayout button2bg = (RelativeLayout) findViewById(R.id.button2bg);
		Relayout.scaleView(button2bg);
		RelativeLayout button3bg = (RelativeLayout) findViewById(R.id.button3bg);
		Relayout.scaleView(button3bg);
		RelativeLayout button4bg = (RelativeLayout) findViewById(R.id.button4bg);
		Relayout.scaleView(button4bg);
		RelativeLayout button5bg = (RelativeLayout) findViewById(R.id.button5bg);
		Relayout.scaleView(button5bg);
		RelativeLayout button6bg = (RelativeLayout) findViewById(R.id.button6bg);
		Relayout.scaleView(button6bg);
		
		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onLongClick returns false, so a click still fires when the finger lifts after a
				// long press; this consumes that one click so the dialog isn't followed by a tap
				// action.
				if (isLongPressed) {
					isLongPressed = false;
					return;
				}
				buttonPressed();
			}
		});
		
		LinearLayout rootbg = (LinearLayout) findViewById(R.id.rootBg);
		rootbg.setBackgroundColor(mEditing?0XFFE8E8E8:Color.parseColor(ACSettingManager.getPmng().getControlColor(mCtrlId)));

		startSmallAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_start);
		keepSmallAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_keep);
		stopSmallAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_stop);
		startSmallAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				homeroot.startAnimation(keepSmallAnimation);
			}
		});
		
		button.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the button's own click and
				// long-click detection still run.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					homeroot.startAnimation(startSmallAnimation);
				}
					break;
				case MotionEvent.ACTION_CANCEL: {
					// No click follows a cancelled gesture, so the flag is cleared here; otherwise
					// the next real tap would be swallowed.
					isLongPressed = false;
					homeroot.startAnimation(stopSmallAnimation);
					break;
				}
				case MotionEvent.ACTION_UP: {
					homeroot.startAnimation(stopSmallAnimation);
				}
				default:
					break;
				}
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
		
		// Must run after mEditingButton, mDeleteButton and mDeleteIcon are assigned, since it sets
		// their visibility.
		editingui();
		
		new AniPress(mDeleteButton, mDeleteIcon, Defs.AniType.Scale120);
		new AniPress(mEditingButton, rootbg, Defs.AniType.Scale95);
		
		// The row button is hidden while editing, but the count check below shows it again for
		// counts 32 and 56 even in editing mode.
		if (mEditing == true) {
			button.setVisibility(View.GONE);
		}else {
			button.setVisibility(View.VISIBLE);
		}
		
		
		int buttonnum = ACSettingManager.getPmng().getButtonNumForMButton(mCtrlId);
		
		if ((buttonnum == 32) || (buttonnum == 56)) {
			button.setVisibility(View.VISIBLE);
		}
		
		Relayout.scaleView(button);
		
		ArrayList<RelativeLayout> al = new ArrayList<RelativeLayout>();

		// Per-slot visibility mask for the six button backgrounds, chosen by button count. Counts
		// other than 2 to 6, including 32 and 56, leave every slot hidden.
		int[] sst = new int[6];
		
		if (buttonnum == 2) {
			sst[0] = 0;
			sst[1] = 0;
			sst[2] = 0;
			sst[3] = 1;
			sst[4] = 0;
			sst[5] = 1;
		}else if (buttonnum == 3) {
			sst[0] = 0;
			sst[1] = 0;
			sst[2] = 0;
			sst[3] = 1;
			sst[4] = 1;
			sst[5] = 1;
		}else if (buttonnum == 4) {
			sst[0] = 1;
			sst[1] = 0;
			sst[2] = 1;
			sst[3] = 1;
			sst[4] = 0;
			sst[5] = 1;
		}else if (buttonnum == 5) {
			sst[0] = 1;
			sst[1] = 0;
			sst[2] = 1;
			sst[3] = 1;
			sst[4] = 1;
			sst[5] = 1;
		}else if (buttonnum == 6) {
			sst[0] = 1;
			sst[1] = 1;
			sst[2] = 1;
			sst[3] = 1;
			sst[4] = 1;
			sst[5] = 1;
		}else {
			sst[0] = 0;
			sst[1] = 0;
			sst[2] = 0;
			sst[3] = 0;
			sst[4] = 0;
			sst[5] = 0;
		}
		
		al.add(button1bg);
		al.add(button2bg);
		al.add(button3bg);
		al.add(button4bg);
		al.add(button5bg);
		al.add(button6bg);
		
		// The index passed to each drawn button counts only visible slots. For example, count 4
		// gives the mask 1,0,1,1,0,1, so slots 0, 2, 3 and 5 get indices 0, 1, 2 and 3.
		int buttonIndex = 0;
		for (int i = 0; i < 6; i++) {
			if (sst[i] == 1) {
				al.get(i).addView(new DrawCustomButtonSingle(mContext, null, mCtrlId, buttonIndex, mEditing, al.get(i)));
				buttonIndex ++;
			}else {
				al.get(i).setVisibility(View.GONE);
			}
		}
		
	}
	
	private void buttonPressed() {
		
		// The count is read again on each tap rather than cached. Any count other than 32 or 56
		// does nothing here, not even the click sound.
		int buttonnum = ACSettingManager.getPmng().getButtonNumForMButton(mCtrlId);
		
		if ((buttonnum == 32) || (buttonnum == 56)) {
			MyApp.settingmanager().playClick();
			Intent intent = new Intent(mContext, M9ButtonActivity.class);
			// The receiving activity gets the control, floor and room ids and the editing flag
			// under these extra keys.
			intent.putExtra("extramsgint0", mCtrlId);
			intent.putExtra("extramsgint1", mFloorId);
			intent.putExtra("extramsgint2", mRoomId);
			intent.putExtra("extramsgboolean", mEditing);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Marks this control as selected. The delete button replaces the edit button so the next tap
	 * can undo the selection.
	 */
	private void editingPressed() {
		MyApp.settingmanager().playClick();
		mEditingButton.setVisibility(View.GONE);
		mDeleteButton.setVisibility(View.VISIBLE);
		mDeleteIcon.setVisibility(View.VISIBLE);
		MyApp.scenemanager().setSelected(mCtrlId, true);
	}
	
	/**
	 * Reverses editingPressed(): clears the selection and shows the edit button again.
	 */
	private void deletePressed() {
		MyApp.settingmanager().playClick();
		mEditingButton.setVisibility(View.VISIBLE);
		mDeleteButton.setVisibility(View.GONE);
		mDeleteIcon.setVisibility(View.GONE);
		MyApp.scenemanager().setSelected(mCtrlId, false);
	}
	
	private void editingui() {
		if (mEditing) {
			// Visibility is restored from the scene manager's stored selection, so a rebuilt row
			// keeps its state.
			boolean selected = MyApp.scenemanager().getSelected(mCtrlId);
			mEditingButton.setVisibility(selected?View.GONE:View.VISIBLE);
			mDeleteButton.setVisibility(selected?View.VISIBLE:View.GONE);
			mDeleteIcon.setVisibility(selected?View.VISIBLE:View.GONE);
		}else {
			mEditingButton.setVisibility(View.GONE);
			mDeleteButton.setVisibility(View.GONE);
			mDeleteIcon.setVisibility(View.GONE);
		}
	}
	
	private void longPressed() {
		// With child lock on, only a toast is shown. This requires mContext to be a BaseActivity,
		// or the cast fails.
		if(HomeSettingManager.isChildLockOn()){
			((BaseActivity)mContext).showToast(R.string.childLockInf);
		}else{
			// In editing mode a long press does nothing at all, not even the click sound.
			if (mEditing) {
				return;
			}
			MyApp.settingmanager().playClick();
			Intent intent = new Intent(mContext, DialogActivity.class);
			intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK);
			intent.putExtra("extramsgcontrolid", mCtrlId);
			mContext.startActivity(intent); 
		}
	}
}
