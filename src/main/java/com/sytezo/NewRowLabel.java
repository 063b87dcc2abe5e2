/*
 * Shows one control as a title-only row: the text and colour come from the control's settings, and
 * a long press on the overlay button opens the control dialog. The overlay button is hidden in
 * editing mode, so the row cannot be long-pressed there. The title colour is replaced by a fixed
 * colour constant when editing.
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
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

public class NewRowLabel extends LinearLayout {
	
	
	private boolean mEditing = false;
	private Context mContext;
	private int mCtrlId;
	private TextView mTitleView;
	private Button mButton;
	
	public NewRowLabel(Context context) {
		this(context, null);
	}

	public NewRowLabel(Context context, AttributeSet attrs) {
		// Falls back to control index 0 and non-editing mode.
		this(context,attrs,0,false);
	}

	public NewRowLabel(Context context, AttributeSet attrs, int ctrlId,
			boolean editing) {
		super(context, attrs);
		
		mCtrlId = ctrlId;
		mContext = context;
		mEditing = editing;
		
		LayoutInflater.from(context).inflate(R.layout.new_row_label, this);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				
		// Needs the inflated layout, since afterInflate looks up its views by id.
		afterInflate();
	}

	public void afterInflate() {
		mTitleView = (TextView) findViewById(R.id.titleview);
		String title = ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId);
		mTitleView.setText(title);
		mTitleView.setTypeface(MyApp.currentTypeface());
		int color = Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mCtrlId));		
		mTitleView.setTextColor(mEditing ? -11842741 : color);
		Relayout.scaleView(mTitleView);
		
		mButton = (Button) findViewById(R.id.button);
		// Returning false leaves the long click unconsumed, so the button's normal click handling
		// still follows.
		mButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				longPressed();
				return false;
			}
		});
		
		new AniPress(mButton, mTitleView, Defs.AniType.Scale105);

		// Hiding the button in editing mode removes both the long-press dialog and the press
		// animation.
		mButton.setVisibility(mEditing ? GONE : VISIBLE);

	}
	
	private void longPressed() {
		// When child lock is on, only a toast is shown, and the Context must then be a
		// BaseActivity; otherwise the dialog activity opens with this control's id.
		if (HomeSettingManager.isChildLockOn()) { 
			((BaseActivity)mContext).showToast(R.string.childLockInf);
		}
		else {
			MyApp.settingmanager().playClick();
			Intent intent = new Intent(mContext, DialogActivity.class);
			intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK);
			intent.putExtra("extramsgcontrolid", mCtrlId);
			mContext.startActivity(intent);
		}
	}
}
