/*
 * Builds a tile for one floor, reading its colour, names, icon, lock flag and background image
 * from the shared settings manager by mFloorID. When a background bitmap exists and the tile is
 * not in editing mode, the image replaces the icon and the text sits on a band tinted from the
 * theme colour; otherwise the text is plain grey on a transparent band. A tap wraps the floor id
 * in an Intent for the delegate, while a long press (unless child lock is on) opens the floor list
 * dialog for a result. The isLongClick flag links those two, because a click still follows a long
 * press on release.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import ac.view.IconTextView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.QuickFile;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

import eu.andlabs.tutorial.animatedgifs.views.GifDecoderView;

public class RectFloor extends LinearLayout {

	private ImageView mImageView;
	private TextView mTitleView;
	private TextView mSubTitleView;
	private IconText mIconView;
	private IconTextView mLock;
	private Activity mContext;
	private int mFloorID;
	private Button mButton;
	/**
	 * Fixed at construction; when true it skips the floor colour, forces a grey icon, ignores the
	 * bitmap and blocks the long-press dialog.
	 */
	private boolean mEditing = false;

	private LinearLayout textbg;
	private RelativeLayout floorbg;
	private LinearLayout rootLayout;
	/**
	 * Set by the long-click listener and cleared either by the click that follows or by a
	 * cancelled gesture.
	 */
	private boolean isLongClick = false;

	private GifDecoderView mGif = null;

	private Animation largerAnimation;
	private Animation keepAnimation;
	private Animation smallerAnimation;

	/**
	 * Receives each tap as an Intent whose only extra is extramsgfloorid.
	 */
	private InterfaceCall mDelegate;

	public RectFloor(Activity context) {
		this(context, null);
	}

	public RectFloor(Activity context, AttributeSet attrs) {
		this(context, attrs, 0, false,null);
	}

	public RectFloor(Activity context, AttributeSet attrs, int floor,boolean editing,InterfaceCall delegate) {
		super(context, attrs);
		mFloorID = floor;
		mContext = context;
		mEditing = editing;
		mDelegate=delegate;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.rect_floor, this);
		toInflate();
	}

	private void toInflate() {
		// In editing mode floorbg is never looked up, so the field stays null.
		if(!mEditing){
		floorbg=(RelativeLayout)findViewById(R.id.floorbg);
		// Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
		// parsed.
		int color = Color.parseColor(ACSettingManager.getPmng().getFloorColorAtFloor(mFloorID));
		floorbg.setBackgroundColor(color);
		}

		textbg = (LinearLayout) findViewById(R.id.textbg);
		Relayout.scaleView(textbg);

		smallerAnimation = AnimationUtils.loadAnimation(mContext,R.anim.scale_95_start);  
		keepAnimation = AnimationUtils.loadAnimation(mContext,R.anim.scale_95_keep);  
		largerAnimation = AnimationUtils.loadAnimation(mContext,R.anim.scale_95_stop);  

		smallerAnimation.setAnimationListener(new Animation.AnimationListener()  
		{  

			@Override  
			public void onAnimationStart(Animation arg0) {  

			}  
			@Override  
			public void onAnimationRepeat(Animation arg0) {  

			}  
			@Override  
			public void onAnimationEnd(Animation arg0) {  
				// Holding the keep animation keeps the tile shrunk while it is pressed.
				rootLayout.startAnimation(keepAnimation);  
			}  
		});  

		// Assigned after the listener above is created, which works because that listener reads
		// the field only when an animation ends.
		rootLayout = (LinearLayout) findViewById(R.id.rootlayout);
		
		mGif= (GifDecoderView)findViewById(R.id.gifview);
		mTitleView = (TextView) findViewById(R.id.titleview);
		mTitleView.setText(ACSettingManager.getPmng().getFloorFirstNameAtFloor(mFloorID));
		mTitleView.setTypeface( MyApp.currentTypeface() );
		mTitleView.setTextColor(Color.parseColor("#bf4b4b4b"));
		Relayout.scaleView(mTitleView);

		mSubTitleView = (TextView) findViewById(R.id.subtitleview);
		mSubTitleView.setText(ACSettingManager.getPmng().getFloorSecondNameAtFloor(mFloorID));
		mSubTitleView.setTypeface( MyApp.currentTypeface() );
		Relayout.scaleView(mSubTitleView);

		mIconView = (IconText) findViewById(R.id.icontext);
		// The stored icon is a hex string that is turned into the code IconText draws.
		mIconView.setIcon(QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getFloorIconAtFloor(mFloorID)));
		mIconView.setColor(Color.parseColor(mEditing?"#4b4b4b":ACSettingManager.getPmng().getFloorIconColorAtFloor(mFloorID)));
		Relayout.scaleView(mIconView);

		mLock = (IconTextView) findViewById(R.id.lock);
		mLock.acSetText(mContext.getString(R.string.icontextLockOn));
		mLock.setTextColor(HomeSettingManager.getThemeColor());
		Relayout.scaleView(mLock);
		// The lock mark appears only for floors whose password is enabled.
		mLock.setVisibility(ACSettingManager.getPmng().getFloorPwEnabledAtFloor(mFloorID) ? VISIBLE : GONE);


		mImageView = (ImageView) findViewById(R.id.imageview);

		Bitmap bitmap = HomeSettingManager.getBitmap(ACSettingManager
				.getPmng().getFloorBgAtFloor(mFloorID));
		if (bitmap == null || mEditing) {
			mImageView.setImageBitmap(null);
			mLock.setTextColor(Color.parseColor("#bf4b4b4b"));
			mTitleView.setTextColor(Color.parseColor("#bf4b4b4b"));
			mSubTitleView.setTextColor(Color.parseColor("#a6a6a6"));
			// Zero is fully transparent, so the grey text sits directly on the tile.
			textbg.setBackgroundColor(0);
		} else {
			mGif.setVisibility(View.GONE);
			mImageView.setImageBitmap(bitmap);
			int color = HomeSettingManager.getThemeColor();
			// Only the RGB bits are compared, so any alpha on the theme colour is ignored; only an
			// exact match with that one colour takes the half-transparent black band.
			if((color&0x00ffffff)==(Color.parseColor("#ffffa029")&0x00ffffff)){
				textbg.setBackgroundColor(0x7f000000);
				mLock.setTextColor(getResources().getColor(R.color.text_color));
				mLock.setBackgroundResource(R.drawable.triangle);
				((GradientDrawable)((RotateDrawable)mLock.getBackground()).getDrawable()).setColor(0x7f000000);   	
			}else{
				// Keeps the theme RGB and forces alpha 0xd9, for example theme 0xff3366cc gives a
				// band colour of 0xd93366cc.
				textbg.setBackgroundColor((color&0x00ffffff)|0xd9000000);
				mLock.setTextColor(Color.parseColor("#bfFFFFFF"));
				mLock.setBackgroundResource(R.drawable.triangle);
				((GradientDrawable)((RotateDrawable)mLock.getBackground()).getDrawable()).setColor(HomeSettingManager.getThemeColor());   	
			}

			mTitleView.setTextColor(Color.parseColor("#bfFFFFFF"));
			mSubTitleView.setTextColor(Color.parseColor("#bFffffff"));
			textbg.setVisibility(View.VISIBLE);
			mIconView.setVisibility(View.GONE);
		}

		mButton = (Button) findViewById(R.id.button);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonPressed();				
			}
		});

		mButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (HomeSettingManager.isChildLockOn()) {
					((BaseActivity)mContext).showToast(R.string.childLockInf);
					// Returning true consumes the long press, so no click follows and isLongClick
					// stays false.
					return true;
				}
				isLongClick = true;
				longButtonPressed();
				// The click that follows on release sees isLongClick and is skipped.
				return false;
			}
		});

		mButton.setOnTouchListener(new View.OnTouchListener() {  
			@Override  
			public boolean onTouch(View v, MotionEvent event) {  
				switch(event.getAction())  
				{  
				case MotionEvent.ACTION_DOWN:  
					rootLayout.startAnimation(smallerAnimation);  
					break;
				case MotionEvent.ACTION_UP:  
					rootLayout.startAnimation(largerAnimation);  
					break;
				case MotionEvent.ACTION_CANCEL:  
					// Without this reset, a long press whose gesture is cancelled would leave the
					// flag set and swallow the next real tap.
					isLongClick = false;
					rootLayout.startAnimation(largerAnimation);  
					break;
				}  
				return  false;
			}  
		});
	}

	private void longButtonPressed() {
		if (!mEditing) {
			MyApp.settingmanager().playClick();

			Intent intent = new Intent(mContext, DialogActivity.class);
			intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_LIST_FLOOR);
			intent.putExtra("extramsgfloorid", mFloorID);
			// The result under request code 123 comes back to the hosting activity's
			// onActivityResult.
			mContext.startActivityForResult(intent,123);
		}
	}

	private void buttonPressed() {
		// Only swallows the one click that Android sends after a long press that returned false.
		if(isLongClick){
			isLongClick=false;
		}else{
			MyApp.settingmanager().playClick();
			Intent intent=new Intent();
			intent.putExtra("extramsgfloorid", mFloorID);
			mDelegate.call(intent);
		}
	}
}
