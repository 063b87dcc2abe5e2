/*
 * One button in a multi-button control, built with a control id, a button index and a
 * scene-editing flag. The constructor inflates m_button_single, then afterInflate wires the click
 * and touch handlers, reads the stored scene selection and shows the stored icon or label. A click
 * does one of three things: it opens the icon-editing dialog in button-editing mode, toggles and
 * stores a selection in scene editing, or otherwise sends the button to the control. refreshIcon
 * can be called again from outside to pick up a changed icon or color.
 */
package com.sytezo;

import ac.common.ACSettingManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

/**
 * 单个按键。
 */
public class MButtonSingle extends LinearLayout {

	private int mCtrlId;
	private int mIndex;
	/**
	 * Set from outside through setEditingButton and read on each click; changing it does not
	 * redraw the button.
	 */
	private boolean mButtonEditing = false;
	private boolean mEditing;
	private Context mContext;
	private Button mButton;
	private Animation startAnimation;
	private Animation keepAnimation;
	private Animation stopAnimation;
	/**
	 * Scene selection, loaded by readEditingState and flipped on click; it is used only while
	 * mEditing is true.
	 */
	private boolean selected;
		
	public MButtonSingle(Context context) {
		// The short constructors use control 0, index 0 and scene editing off.
		this(context, null, 0, 0, false);
	}
	
    public MButtonSingle(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0, false);
    }

	public MButtonSingle(Context context, AttributeSet attrs, int ctrlId, int index, boolean editing) {
		super(context, attrs);
		mCtrlId = ctrlId;
		mIndex = index;
		mContext = context;
		mEditing = editing;
		selected = false;
		
		LayoutInflater.from(context).inflate(R.layout.m_button_single, this);
		
		LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(p);

		// Runs after inflate, since it looks up the button among the inflated children.
		afterInflate();
	}

	public void setEditingButton(boolean buttonEditing) {
		mButtonEditing = buttonEditing;
	}
	
	public void refreshIcon() {
		String tempIconTag = ACSettingManager.getPmng().getButtonIconForMButton(mCtrlId, mIndex);
		String leftmsg;
		
		// 文字标签或图标。
		if (tempIconTag.startsWith("_label_")) {
			// A tag such as "_label_Fan" shows the text "Fan" in the normal typeface at size 15.
			// Other tags are icon codes shown at size 30.
			leftmsg = tempIconTag.substring("_label_".length());
			mButton.setTypeface(MyApp.currentTypeface());
			mButton.setTextSize(Relayout.cvtDesignDp(15));
		} else {
			leftmsg = MyApp.dcicon(tempIconTag);
			mButton.setTypeface(MyApp.dctypeface());
			mButton.setTextSize(Relayout.cvtDesignDp(30));
		}
		mButton.setText(leftmsg);
		// In scene editing the color follows the selection. Otherwise the stored color string goes
		// to Color.parseColor, which throws IllegalArgumentException on a string it cannot parse.
		if (mEditing) {
			mButton.setTextColor(Defs.selectedColor(selected));
		} else {
			mButton.setTextColor(Color.parseColor(ACSettingManager.getPmng().getButtonColorForMButton(mCtrlId, mIndex)));
		}
	}

	public void afterInflate() {
		mButton = (Button) findViewById(R.id.button);
		mButton.setTypeface(MyApp.dctypeface());
		Relayout.scaleView(mButton);
		mButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				buttonPressed();
			}
		});
		
		startAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_start);
		keepAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_keep);
		stopAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_stop);
		startAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Chains the animations: when the start animation ends, the keep animation runs
				// until the touch ends.
				mButton.startAnimation(keepAnimation);
			}
		});
		mButton.setOnTouchListener(new OnTouchListener() {
			@Override  
	        public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()) { 
					case MotionEvent.ACTION_DOWN:
						mButton.startAnimation(startAnimation);
		                break;
					case MotionEvent.ACTION_UP:
						mButton.startAnimation(stopAnimation);
		                break;
					case MotionEvent.ACTION_CANCEL:
						mButton.startAnimation(stopAnimation);
		                break;
				}
				// Returning false leaves the event unconsumed, so the click listener still fires.
				return false;
			}
		});
		
		// Must precede refreshIcon, which colors the button from selected in scene editing.
		readEditingState();
		refreshIcon();
	}
	
	/**
	 * 读取状态。
	 */
	private void readEditingState() {
		if (mEditing) {
			String stateValue = MyApp.scenemanager().getControlValue(mCtrlId, "" + mIndex);
			selected = false;
			// The key is the button index as a string. Only "1" selects; null, empty or any other
			// value leaves it unselected.
			if (stateValue != null && stateValue.length() != 0) {
				if (stateValue.equals("1")) {
					selected = true;
				}
			}
			mButton.setTextColor(Defs.selectedColor(selected));
		}
	}
	
	/**
	 * 编辑图标。
	 */
	private void editicon() {
		Intent intent = new Intent(mContext, DialogActivity.class);
		intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_EDIT_ICON_MBUTTON);
		intent.putExtra("extramsgcontrolid", mCtrlId);
		intent.putExtra("extramsgbuttonid", mIndex);
		mContext.startActivity(intent);
	}
	
	/**
	 * 按键按下。
	 */
	private void buttonPressed() {
		MyApp.settingmanager().playClick();
		// Button-editing takes priority over scene editing. A normal press only sends the button
		// when neither mode is on.
		if (mButtonEditing) {
			editicon();
		} else {
			if (mEditing) {
				selected = !selected;
				mButton.setTextColor(Defs.selectedColor(selected));
				// Stores "1" or "0", which readEditingState reads back the next time the button is
				// created.
				MyApp.scenemanager().setControlValue(mCtrlId, "" + mIndex, selected ? "1" : "0");
			} else {
				ACSettingManager.getPmng().sendNewButton(mCtrlId, mIndex, false);
			}
		}
	}
}
