/*
 * Builds a tile for one room, addressed by floor and room index, using the same layout rules as
 * the floor tile: a colour, names and icon from the settings manager, and a background bitmap
 * that, when present and not editing, hides the icon and shows a theme-tinted text band. A tap
 * opens RoomActivity directly with the floor, room and editing flag. A long press (unless child
 * lock is on) opens the room list dialog for a result. The isLongClick flag stops the click that
 * follows a long press. Unlike the floor tile, it has no lock mark, and without a bitmap the text
 * band is hidden rather than made transparent.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class RectRoom extends LinearLayout {

	private ImageView mImageView;
	private TextView mTitleView;
	private TextView mSubTitleView;
	private IconText mIconView;
	private Activity mContext;
	private int mFloorID;
	private int mRoomID;
	private Button mButton;
	private boolean mEditing;
	
	private RelativeLayout roombg;
	private RelativeLayout textbg;
	private LinearLayout rootLayout;
	private boolean isLongClick=false;

	private GifDecoderView mGif=null;
	
	private Animation largerAnimation;  
	private Animation keepAnimation;  
	private Animation smallerAnimation;  

	public RectRoom(Activity context) {
		this(context, null);
	}

	public RectRoom(Activity context, AttributeSet attrs) {
		this(context, attrs, 0, 0, false);
	}

	public RectRoom(Activity context, AttributeSet attrs, int floor, int room,boolean editing) {
		super(context, attrs);
		mFloorID = floor;
		mRoomID = room;
		mContext = context;
		mEditing = editing;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.rect_room, this);
		toInflate();
	}

	/**
	 * Gives callers the background image view, which toInflate assigns before the constructor
	 * returns.
	 */
	public ImageView getmImageView() {
		return mImageView;
	}

	private void toInflate() {
		// Editing tiles skip the stored room colour, and roombg stays null.
		if(!mEditing){
			roombg=(RelativeLayout)findViewById(R.id.roombg);
			int color = Color.parseColor(ACSettingManager.getPmng().getRoomColorAtFloor(mFloorID,mRoomID));
			roombg.setBackgroundColor(color);
		}

		textbg = (RelativeLayout) findViewById(R.id.textbg);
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
				// Keeps the tile shrunk for as long as the finger stays down.
				rootLayout.startAnimation(keepAnimation);  
			}  
		});  

		// Looked up after the listener is created, which works because that listener only reads it
		// when an animation ends.
		rootLayout = (LinearLayout) findViewById(R.id.rootlayout);

		mGif= (GifDecoderView)findViewById(R.id.gifview);

		mTitleView = (TextView) findViewById(R.id.titleview);
		mTitleView.setText(ACSettingManager.getPmng().getRoomFirstNameAtFloor(mFloorID,mRoomID));
		mTitleView.setTypeface( MyApp.currentTypeface() );
		mTitleView.setTextColor(Color.parseColor("#bf4b4b4b"));
		Relayout.scaleView(mTitleView);

		mSubTitleView = (TextView) findViewById(R.id.subtitleview);
		mSubTitleView.setText(ACSettingManager.getPmng().getRoomSecondNameAtFloor(mFloorID, mRoomID));
		mSubTitleView.setTypeface( MyApp.currentTypeface() );
		Relayout.scaleView(mSubTitleView);

		mIconView = (IconText) findViewById(R.id.icontext);
		mIconView.setIcon(QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getRoomIconAtFloor(mFloorID,mRoomID)));
		mIconView.setColor(Color.parseColor(mEditing?"#4b4b4b":ACSettingManager.getPmng().getRoomIconColorAtFloor(mFloorID,mRoomID)));
		Relayout.scaleView(mIconView);

		mImageView = (ImageView) findViewById(R.id.imageview);

		String path=ACSettingManager.getPmng().getRoomBgAtFloor(mFloorID,mRoomID);
		Bitmap bitmap = HomeSettingManager.getBitmap(path);
		if (bitmap == null || mEditing) {
			mImageView.setImageBitmap(null);
			mTitleView.setTextColor(Color.parseColor("#bf4b4b4b"));
			mSubTitleView.setTextColor(Color.parseColor("#a6a6a6"));
			// With no bitmap the band is removed entirely, so the grey text sits on the room
			// colour.
			textbg.setVisibility(View.GONE);
		} else {
			mGif.setVisibility(View.GONE);
			mImageView.setImageBitmap(bitmap);
			textbg.setVisibility(View.VISIBLE);
			int color = HomeSettingManager.getThemeColor();
			// Compares RGB only; alpha bits on either colour do not affect the match.
			if((color&0x00ffffff)==(Color.parseColor("#ffffa029")&0x00ffffff)){
				textbg.setBackgroundColor(0x7f000000);
				mTitleView.setTextColor(getResources().getColor(R.color.text_color));
				mSubTitleView.setTextColor(getResources().getColor(R.color.text_color));
			}else{
				// Keeps the theme RGB under alpha 0x9d, for example 0xff3366cc becomes 0x9d3366cc.
				textbg.setBackgroundColor((color&0x00ffffff)|0x9d000000);
			}
			// Runs after either branch, so both labels end up white at alpha 0xbf over the band.
			mTitleView.setTextColor(Color.parseColor("#bfFFFFFF"));
			mSubTitleView.setTextColor(Color.parseColor("#bFffffff"));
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
					// Consuming the long press here means no click follows and the flag is left
					// clear.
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
					// Clearing here keeps a cancelled long press from swallowing the next tap.
					isLongClick = false;
					rootLayout.startAnimation(largerAnimation);  
					break;
				}  
				// Unconsumed so that click and long-click detection still run on the button.
				return  false;
			}  
		});
	}
	private void longButtonPressed() {
		if (!mEditing) {
			MyApp.settingmanager().playClick();

			Intent intent = new Intent(mContext, DialogActivity.class);
			intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_LIST_ROOM);
			intent.putExtra("extramsgfloorid", mFloorID);
			intent.putExtra("extramsgroomid", mRoomID);			
			// The dialog carries both indices; the hosting activity receives the result under
			// request code 123.
			mContext.startActivityForResult(intent,123);
		}
	}

	private void buttonPressed() {
		if(isLongClick){
			isLongClick=false;
		}else{
			MyApp.settingmanager().playClick();
			Intent intent = new Intent(mContext, RoomActivity.class);
			intent.putExtra("extramsgint0", mFloorID);
			intent.putExtra("extramsgint1", mRoomID);
			// RoomActivity gets the editing flag so the room opens in the same mode as this tile.
			intent.putExtra("extramsgboolean", mEditing);
			mContext.startActivity(intent);
		}
	}
}
