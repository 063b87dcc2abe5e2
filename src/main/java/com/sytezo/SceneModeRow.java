/*
 * A tile for one scene. It inflates its layout, then styles and scales the child views. It fills
 * the title, icon and icon colour from the settings store for the current scene id, and wires a
 * button. A tap plays a click and then takes one of two paths. In editing mode it hands the scene
 * id back through the callback given at construction; otherwise it opens SceneSendActivity to send
 * the scene. Touch events drive a scale animation on the inner background: a press grows it, then
 * holds it, and a release or cancel shrinks it back.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.d3a.defs.Icons;
import com.d3a.defs.QuickFile;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

public class SceneModeRow extends LinearLayout{

	private InterfaceCall mCall;
	private TextView mTitleView;
	private IconText mIconBg;
	private Button mButton;
	private IconText mIconView;
    private FrameLayout mHomeBg;
	private LinearLayout mAniBg;

	private Animation startAnimation;
	private Animation stopAnimation;
	private Animation keepAnimation;

	private int mSceneID;
	private boolean mEditing = false;
	private Context mContext;

	public SceneModeRow(Context context) {
		this(context,null);
	}

	public SceneModeRow(Context context, AttributeSet attrs) {
		// Rows built this way are bound to scene 0 and get no callback.
		this(context , attrs,0,null);
	}
	public SceneModeRow(Context context, AttributeSet attrs, int sceneid,InterfaceCall call) {
		super(context, attrs);

		mSceneID=sceneid;
		mContext=context;
		mCall=call;

		// Inflates into this view itself, so the findViewById calls below search the inflated
		// children.
		LayoutInflater.from(context).inflate(R.layout.scene_mode_row, this);

		LinearLayout.LayoutParams layoutparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.setLayoutParams(layoutparams);

		// Called directly so that lookups, styling and listeners are set up when the row is built
		// in code. It also runs ui(), so mSceneID must already be set at this point.
		onFinishInflate();

	}

	/**
	 * Rebinds the existing views to another scene without inflating again. The editing flag
	 * decides what the next tap does.
	 */
	public void setSceneID(int sceneid, boolean editing)
	{
		mSceneID=sceneid;
		mEditing=editing;
		ui();
	}

	private void ui(){

		// Everything is looked up by mSceneID: the icon is stored as a hex string and converted to
		// an int. Color.parseColor throws IllegalArgumentException if the stored colour string
		// cannot be parsed.
		mTitleView.setText(ACSettingManager.getPmng().getSceneFirstNameAtFloor(mSceneID));
		mIconView.setIcon(QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getSceneIconAtIndex(mSceneID)));
		mIconView.setColor(Color.parseColor(ACSettingManager.getPmng().getSceneIconColorAtIndex(mSceneID)));

		isLongClick=false;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();

		mHomeBg = (FrameLayout) findViewById(R.id.homebg);
		Relayout.scaleView(mHomeBg);

		mAniBg=(LinearLayout) findViewById(R.id.anibg);

		mTitleView = (TextView)findViewById(R.id.titleview);
		mTitleView.setTypeface(MyApp.currentTypeface());
		mTitleView.setTextColor(Color.parseColor("#4b4b4b"));
		Relayout.scaleView(mTitleView);

		mIconBg=(IconText) findViewById(R.id.iconbg);

		mIconBg.setIcon(Icons.SCENE_ROW_BG);
		mIconBg.setColor(Color.parseColor("#4b4b4b"));
		Relayout.scaleView(mIconBg);

		mIconView = (IconText) findViewById(R.id.icontext);

		mIconView.setIcon(Icons.SCENE_ROW_DEFAULT);
		Relayout.scaleView(mIconView);

		ui();

		mButton = (Button)findViewById(R.id.button);
		mButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				buttonPressed();
			}
		});

		startAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_start);
		keepAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_keep);
		stopAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_stop);
		// Chains the animations: when the grow animation ends, keepAnimation starts so the
		// background stays enlarged while the finger is down.
		startAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(android.view.animation.Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(android.view.animation.Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mAniBg.startAnimation(keepAnimation);
			}
		});
		// press feedback: scale up while touched, scale back on release or cancel
		mButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mAniBg.startAnimation(startAnimation);
						break;
					case MotionEvent.ACTION_UP:
						mAniBg.startAnimation(stopAnimation);
						break;
					case MotionEvent.ACTION_CANCEL:
						isLongClick = false;
						mAniBg.startAnimation(stopAnimation);
						break;
					default:
						break;
				}
				// Returning false leaves the event unconsumed, so the click listener set above
				// still receives the tap.
				return false;
			}
		});
	}

	private boolean isLongClick=false;
	/**
	 * While isLongClick is set, the tap is swallowed once and the flag is cleared; otherwise the
	 * tap is handled normally.
	 */
	private void buttonPressed() {
		if(!isLongClick) {
			MyApp.settingmanager().playClick();

			if (mEditing) {
				Intent intent = new Intent();
		        // In editing mode the scene is not sent; the caller gets the scene id under the
		        // "extramsgint0" extra instead.
		        intent.putExtra("extramsgint0", mSceneID);
				mCall.call(intent);
			}
			else {
				sendSceneCommand();
			}
		}
		else
		{
			isLongClick = false;
		}
	}

	private void sendSceneCommand() {
		Intent intent = new Intent(mContext, SceneSendActivity.class);
        // The send screen receives false under "extramsgboolean" and the scene id under
        // "extramsgsceneid".
        intent.putExtra("extramsgboolean", false);
        intent.putExtra("extramsgsceneid", mSceneID);
        mContext.startActivity(intent);	
	}
}
