/*
 * Builds a control row with a title, an icon and two side buttons: outside editing mode their taps
 * and holds send commands for one control, and in editing mode taps instead toggle and store a
 * selection for each side. The constructor inflates the layout and afterInflate wires every part
 * from the settings for mCtrlId. A hold on a side button starts a Timer that resends the long
 * command every 500 ms until cancelAllTimer runs, which happens on the click after release, on
 * call, or on detach. In editing mode, a paired editing/delete button switches the scene manager's
 * selected flag for this control.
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
import com.d3a.draw.DrawCustomButton;
import com.sytezo.d3a.R;
import com.dd.plist.NSNumber;

import java.util.Timer;
import java.util.TimerTask;

public class NewRowDButton extends LinearLayout implements InterfaceCall {
	
	private boolean mEditing;
	private Context mContext;
	private int mCtrlId;
	/**
	 * Repeat timers for the left and right holds; null whenever no hold is repeating.
	 */
	private Timer timer1;
	private Timer timer2;
	private RelativeLayout homeroot;
	private DrawCustomButton leftButton;
	private DrawCustomButton rightButton;
	private Button mEditingButton;
	private Button mDeleteButton;
	private IconText mDeleteIcon;
	
	/**
	 * Set by a long click so that the click Android delivers on release stops the repeat instead
	 * of also sending a short command.
	 */
	private boolean isLeftLongPressed;
	private boolean isRightLongPressed;
	
	/**
	 * Selection state for each side, used only in editing mode; mirrored into the scene manager as
	 * "1" or "0".
	 */
	boolean leftSelected;
	boolean rightSelected;
	
	private Animation startSmallAnimation;
	private Animation keepSmallAnimation;
	private Animation stopSmallAnimation;
	
	public NewRowDButton(Context context) {
		this(context, null);
	}

	public NewRowDButton(Context context, AttributeSet attrs) {
		// Falls back to control index 0 and non-editing mode.
		this(context, attrs,0,false);
	}

	/**
	 * The editing flag is fixed for the view's lifetime; afterInflate reads it once to choose
	 * listeners, colours and visibility.
	 */
	public NewRowDButton(Context context, AttributeSet attrs, int ctrlId, boolean editing) {
		super(context, attrs);
		mCtrlId = ctrlId;
		mContext = context;
		mEditing = editing;
		
		LayoutInflater.from(context).inflate(R.layout.new_row_d_button, this);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		this.isLeftLongPressed = false;
		this.isRightLongPressed = false;
		
		leftSelected = false;
		rightSelected = false;
		
		// Must run after inflate, since every findViewById below depends on the inflated layout.
		afterInflate();
	}
	
	protected void afterInflate() {
		
		homeroot = (RelativeLayout) findViewById(R.id.homeroot);
		Relayout.scaleView(homeroot);
		
		RelativeLayout titlePlace = (RelativeLayout) findViewById(R.id.titleplace);
		Relayout.scaleView(titlePlace);
		NameRow nameRow = new NameRow(mContext);
		nameRow.settitlestring(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
		nameRow.settitlecolor(Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mCtrlId)));
		titlePlace.addView(nameRow);
		
		RelativeLayout bPlace = (RelativeLayout) findViewById(R.id.buttonplace);
		Relayout.scaleView(bPlace);
		
		IconText icon = (IconText) findViewById(R.id.icontext);
		int iconhex = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlId));
		icon.setIcon(iconhex);
		// In editing mode a fixed colour constant replaces the configured icon colour.
		icon.setColor(mEditing ? -11842741 : Color.parseColor(ACSettingManager.getPmng().getControlIconColor(mCtrlId)));
		
		Relayout.scaleView(icon);
		
		Button b = (Button) findViewById(R.id.button);

		RelativeLayout bg1 = (RelativeLayout) findViewById(R.id.button1bg);
		Relayout.scaleView(bg1);
		RelativeLayout bg2 = (RelativeLayout) findViewById(R.id.button2bg);
		Relayout.scaleView(bg2);

		Button button1 = (Button) findViewById(R.id.button1);
		Button button2 = (Button) findViewById(R.id.button2);
		
		leftButton = new DrawCustomButton(mContext);
		rightButton = new DrawCustomButton(mContext);
		leftButton.setIcon(ACSettingManager.getPmng().getBlindIconLeft(mCtrlId));
		rightButton.setIcon(ACSettingManager.getPmng().getBlindIconRight(mCtrlId));
		leftButton.setColor(Color.parseColor(ACSettingManager.getPmng().getBlindColorLeft(mCtrlId)));
		rightButton.setColor(Color.parseColor(ACSettingManager.getPmng().getBlindColorRight(mCtrlId)));
		
		bg1.addView(leftButton);
		bg2.addView(rightButton);
		
		// Because the long-click listener returns false, Android still performs this click when
		// the finger lifts after a hold, so the click doubles as the hold's end signal.
		button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isLeftLongPressed) {
					isLeftLongPressed = false;
					cancelAllTimer();
				}
				else {
					leftShortPressed();
				}
			}
		});
		
		// No long-click listener is attached in editing mode, so every tap there is a short press
		// that toggles the selection.
		if(!mEditing) {
			button1.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					isLeftLongPressed = true;
					leftLongPressed();
					return false;
				}
			});
		}

		
		button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isRightLongPressed) {
					isRightLongPressed = false;
					cancelAllTimer();
				}
				else {
					rightShortPressed();
				}
			}
		});
		
		if(!mEditing) {
			button2.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					isRightLongPressed = true;
					rightLongPressed();
					return false;
				}
			});
		}
		
		LinearLayout rootBg = (LinearLayout) findViewById(R.id.rootBg);
		// In editing mode the background also uses a fixed colour constant instead of the
		// control's configured colour.
		rootBg.setBackgroundColor(mEditing ? -1513240 : Color.parseColor(ACSettingManager.getPmng().getControlColor(mCtrlId)));

		startSmallAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_start);
		keepSmallAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_keep);
		stopSmallAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_stop);
		
		// Chains the animations: once the start scale ends, the keep animation takes over while
		// the finger is still down.
		startSmallAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				homeroot.startAnimation(keepSmallAnimation);
			}
		});
		

		b.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
			    switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN: {
						homeroot.startAnimation(startSmallAnimation);
			            break;
			        }
			        // The empty case falls through on purpose into ACTION_CANCEL, so both lifting
			        // and cancelling play the stop animation.
			        case MotionEvent.ACTION_UP: {
			        }
			        case MotionEvent.ACTION_CANCEL: {
						homeroot.startAnimation(stopSmallAnimation);
			            break;
			        }
			    }
	    
			    // Returning false leaves the event unconsumed, so the long-click listener on the
			    // same button still fires.
			    return false;
			}
		});
		

		b.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				longPressed();
				return false;
			}
		});		
		
		// Hiding the whole-row button in editing mode also disables its long-press dialog and its
		// press animation.
		b.setVisibility(mEditing? GONE : VISIBLE);

		Relayout.scaleView(b);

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
		
		AniPress ap = new AniPress(mDeleteButton, mDeleteIcon, Defs.AniType.Scale120);
		// The two side buttons pass this view as the InterfaceCall, whose call method cancels both
		// repeat timers.
		ap = new AniPress(button1, bg1, Defs.AniType.Scale105, this);
		ap = new AniPress(button2, bg2, Defs.AniType.Scale105, this);
		ap = new AniPress(mEditingButton, rootBg, Defs.AniType.Scale95);
		
		// Runs last so the side buttons, already coloured from settings, are recoloured from the
		// stored selection when editing.
		readEditingState();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Stops the repeat timers so no commands are sent for a row that has been removed from the
		// window.
		cancelAllTimer();
	}

	/**
	 * Nulling each timer after cancel makes repeated calls harmless and marks that side as idle.
	 */
	public void cancelAllTimer() {
		if(timer1 != null) {
			timer1.cancel();
			timer1 = null;
		}
		if(timer2 != null) {
			timer2.cancel();
			timer2 = null;
		}
	}
	
	/**
	 * A side counts as selected only when its stored value is exactly "1"; null, empty or any
	 * other value leaves it unselected.
	 */
	public void readEditingState() {
		if (mEditing) {
			String left = MyApp.scenemanager().getControlValue(mCtrlId, "buttonLeftShort");
			String right = MyApp.scenemanager().getControlValue(mCtrlId, "buttonRightShort");
			
			leftSelected = false;
			rightSelected = false;	
			
			if(left != null && left.length() != 0 && left.equals("1")) {
				leftSelected = true;
			}
			if(right != null && right.length() != 0 && right.equals("1")) {
				rightSelected = true;
			}
			
			leftButton.setColor(Defs.selectedColorNew(leftSelected));
			leftButton.setBgColor(leftSelected ? -65458 : Color.WHITE);
			
			rightButton.setColor(Defs.selectedColorNew(rightSelected));
			rightButton.setBgColor(rightSelected ? -65458 : Color.WHITE);
		}
	}
	
	public void leftShortPressed() {
		
		sendLeftShort();				
	}
	
	/**
	 * The first send comes 500 ms after the long click and repeats every 500 ms on the Timer's own
	 * thread; for example, holding 1.6 s past the long click sends three long commands.
	 */
	public void leftLongPressed() {
		TimerTask task = new TimerTask() {
			public void run() {
				sendLeftLong();
			}
		};
		timer1 = new Timer();
		timer1.schedule(task, 500, 500);
	}
	
	public void rightShortPressed() {
		sendRightShort();
	}
	
	public void rightLongPressed() {
		TimerTask task = new TimerTask() {
			public void run() {
				sendRightLong();
			}
		};
		timer2 = new Timer();
		timer2.schedule(task, 500, 500);
	}
	
	/**
	 * In editing mode this flips the left selection, recolours the button and stores "1" or "0"
	 * under the key readEditingState reads; otherwise it sends the short command for the control.
	 */
	public void sendLeftShort() {
		MyApp.settingmanager().playClick();
		if (mEditing) {
			leftSelected = !leftSelected;
			leftButton.setColor(Defs.selectedColorNew(leftSelected));
			leftButton.setBgColor(leftSelected ? -65458 : Color.WHITE);
			MyApp.scenemanager().setControlValue(mCtrlId, "buttonLeftShort", leftSelected ? "1":"0");
		}
		else {
			ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(0), "buttonLeftShort", false);
		}		
	}
	
	/**
	 * Called from timer1's background thread for each repeat, not on the UI thread.
	 */
	public void sendLeftLong() {
		MyApp.settingmanager().playClick();
		ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(0), "buttonLeftLong", false);
	}
	
	public void sendRightShort() {
		MyApp.settingmanager().playClick();
		if (mEditing) {
			rightSelected = !rightSelected;
			rightButton.setColor(Defs.selectedColorNew(rightSelected));
			rightButton.setBgColor(rightSelected ? -65458 : Color.WHITE);
			MyApp.scenemanager().setControlValue(mCtrlId, "buttonRightShort",  rightSelected ? "1":"0");
		}
		else {
			ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(0), "buttonRightShort", false);			
		}
	}
	
	public void sendRightLong() {
		MyApp.settingmanager().playClick();
		ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(0), "buttonRightLong", false);
	}

	@Override
	public void call(Intent intent) {
		cancelAllTimer();
	}
	
	/**
	 * Moves the row into the selected state: the editing button hides and the delete button and
	 * icon show; deletePressed reverses each step.
	 */
	private void editingPressed() {
		MyApp.settingmanager().playClick();
		mEditingButton.setVisibility(GONE);
		mDeleteButton.setVisibility(VISIBLE);
		mDeleteIcon.setVisibility(VISIBLE);
		MyApp.scenemanager().setSelected(mCtrlId, true);
	}
	
	private void deletePressed() {
		MyApp.settingmanager().playClick();
		mEditingButton.setVisibility(VISIBLE);
		mDeleteButton.setVisibility(GONE);
		mDeleteIcon.setVisibility(GONE);
		MyApp.scenemanager().setSelected(mCtrlId, false);
	}
	
	/**
	 * Rebuilds the editing/delete visibility from the scene manager's stored flag, so a recreated
	 * row shows the same state; outside editing mode all three views stay hidden.
	 */
	private void editingui() {
		if (mEditing) {
			boolean selected = MyApp.scenemanager().getSelected(mCtrlId);
			mEditingButton.setVisibility(selected ? GONE : VISIBLE);
			mDeleteButton.setVisibility(selected ? VISIBLE : GONE);
			mDeleteIcon.setVisibility(selected ? VISIBLE : GONE);
		}
		else {
			mEditingButton.setVisibility(GONE);
			mDeleteButton.setVisibility(GONE);
			mDeleteIcon.setVisibility(GONE);
		}
	}

	private void longPressed() {
		
		// The cast requires the hosting Context to be a BaseActivity whenever child lock is on.
		if (HomeSettingManager.isChildLockOn()) { 
			((BaseActivity)mContext).showToast(R.string.childLockInf);
		}
		else {
			MyApp.settingmanager().playClick();
			Intent intent = new Intent(mContext, DialogActivity.class);
			// The dialog activity is told which dialog to show and which control it belongs to
			// through these two extras.
			intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK);
			intent.putExtra("extramsgcontrolid", mCtrlId);
			mContext.startActivity(intent);
		}
	}

}
