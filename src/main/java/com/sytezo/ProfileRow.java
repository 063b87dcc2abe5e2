/*
 * Shows one profile as a tappable row: its name, a text colour that depends on whether that
 * profile checks on, and a mark when it is the selected profile and the row is not in editing
 * mode. The constructor inflates the layout, then toInflate finds and styles the views, action
 * wires the button and its press animation, and ui fills in data looked up by mID. setSceneID can
 * rebind the same row later. A tap in editing mode opens the profile edit screen with mID and
 * deviceId; otherwise it hands null to the callback.
 */
package com.sytezo;

import android.app.Activity;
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
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

public class ProfileRow extends LinearLayout {

	private TextView mTitleView;
	private IconText mDetailImage;
	private Context mContext;
	
	/**
	 * Profile index passed to the settings manager on every refresh and sent as the edit screen's
	 * extra.
	 */
	private int mID;
	private boolean mEditing = false;
	private Button mButton;
	private InterfaceCall mCall;
	private RelativeLayout rootLayout;
	/**
	 * Stays null unless setDeviceId runs before a tap, in which case the edit intent carries null.
	 */
	String deviceId;

	private Animation startSmallAnimation;
	private Animation keepSmallAnimation;
	private Animation stopSmallAnimation;

	public ProfileRow(Context context) {
		this(context, null);
	}

	public ProfileRow(Context context, AttributeSet attrs) {
		// This path passes a null InterfaceCall, so a tap outside editing mode reports nothing.
		this(context, attrs, 0, null);
	}

	public ProfileRow(Context context, AttributeSet attrs, int id, InterfaceCall call) {
		super(context, attrs);

		mID = id;
		mContext = context;
		mCall = call;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.profile_row, this);
		
		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		
		// Must follow the inflate call, because every findViewById in toInflate and action needs
		// the inflated children.
		toInflate();
	}

	/**
	 * Rebinds the row to another profile and refreshes its name, colours and the selection mark.
	 */
	public void setSceneID(int id, boolean editing) {
		mID = id;
		mEditing = editing;
		ui();
	}

	protected void toInflate() {
		mTitleView = (TextView) findViewById(R.id.titleview);
		mTitleView.setTypeface(MyApp.currentTypeface());
		mTitleView.setTextColor(Color.parseColor("#4b4b4b"));
		Relayout.scaleView(mTitleView);

		mDetailImage = (IconText) findViewById(R.id.icontext);
		mDetailImage.setIcon(0xe616);
		mDetailImage.setColor(Color.parseColor("#4b4b4b"));
		Relayout.scaleView(mDetailImage);
		
		action();
		ui();
	}

	private void ui() {
		mTitleView.setText(MyApp.settingmanager().getProfileNameAt(mID));
		mTitleView.setTextColor(Defs.settingDetailTextOnoffColor(MyApp.settingmanager().checkProfile(mID)));
		// The mark shows only when both conditions pass: selected index 2 with mID 2 and not
		// editing gives VISIBLE; the same row while editing, or mID 3, gives GONE.
		mDetailImage.setVisibility(mEditing
				|| mID != MyApp.settingmanager().getProfileSelectedIndex() ? GONE : VISIBLE);
	}

	private void action() {

		rootLayout = (RelativeLayout) findViewById(R.id.rootbg);
		Relayout.scaleView(rootLayout);
		mButton = (Button) findViewById(R.id.button);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonPressed();				
			}
		});

		// The three animations run in turn during a press: start when the finger goes down, keep
		// after start ends, stop on release or cancel.
		startSmallAnimation = AnimationUtils.loadAnimation(mContext,R.anim.scale_95_start);  
		keepSmallAnimation = AnimationUtils.loadAnimation(mContext,R.anim.scale_95_keep);  
		stopSmallAnimation = AnimationUtils.loadAnimation(mContext,R.anim.scale_95_stop);  

		startSmallAnimation.setAnimationListener(new Animation.AnimationListener()  
		{  

			@Override  
			public void onAnimationStart(Animation arg0) {  

			}  
			@Override  
			public void onAnimationRepeat(Animation arg0) {  

			}  
			@Override  
			public void onAnimationEnd(Animation arg0) {  
				// Chaining to the keep animation holds the pressed look for as long as the finger
				// stays down.
				rootLayout.startAnimation(keepSmallAnimation);  
			}  
		});  

		mButton.setOnTouchListener(new View.OnTouchListener() {  
			@Override  
			public boolean onTouch(View v, MotionEvent event) {  
				switch(event.getAction())  
				{  
				case MotionEvent.ACTION_DOWN:  
					rootLayout.startAnimation(startSmallAnimation);  
					break;      
				case MotionEvent.ACTION_UP:  
					rootLayout.startAnimation(stopSmallAnimation);  
					break;          
				case MotionEvent.ACTION_CANCEL:  
					rootLayout.startAnimation(stopSmallAnimation);
					break;
				}  
				// Returning false leaves the event unconsumed, so the button still produces the
				// click that reaches buttonPressed.
				return  false;
			}  
		});
	}

	private void buttonPressed() {
		MyApp.setFloorRefresh();
		MyApp.settingmanager().playClick();

		if (mEditing) {
			Intent intent = new Intent(mContext, SettingListProfileEdit.class);
			intent.putExtra("extramsgint0", mID);
			intent.putExtra("deviceId", deviceId);
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else {
			if (mCall != null) {
				mCall.call(null);
			}
		}
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
