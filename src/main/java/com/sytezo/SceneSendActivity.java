/*
 * Shows a confirmation panel listing the controls chosen for one scene or camera button, and sends
 * that scene's commands when the user confirms. onCreate reads the scene ID, camera button index
 * and the two flags from the intent, then inflateEverything scales the views, wires the buttons
 * and calls loadRows. loadRows turns the scene manager's editing state on, keeps only the controls
 * it reports as selected, turns editing off again and sizes the panel. The entrance animation
 * starts on the first window focus. OK, cancel, the back button and the system back key all end in
 * back(), which finishes the activity once its slide-out animation ends.
 */
package com.sytezo;

import ac.common.ACSettingManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.BaseFragmentActivity;
import com.d3a.defs.Defs;
import com.d3a.defs.LS;
import com.d3a.defs.Relayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.sytezo.d3a.R;
import com.nineoldandroids.animation.Animator;

public class SceneSendActivity extends BaseFragmentActivity{
	
	private RelativeLayout mShadow,mRectBg,line1,line2,line3;
	private TextView mainTextView,canceltitle,oktitle;
	private LinearLayout linear,bottomlayout;
	private Button mBackButton,okbutton,cancelbutton;
	private int mSceneID;
	private int mCameraButtonIndex;
	private boolean mIsSceneButton;
	private boolean mIsCamera;
	/**
	 * Animation lengths in milliseconds: dura1 for the shadow and panel entrance, dura2 for the
	 * title fade, dura3 for both exit animations, dura4 for the slower fade of the list.
	 */
	private int dura1=300;
	private int dura2=200;
	private int dura3=150;
	private int dura4=1200;
	/**
	 * Cleared on the first focus gain so the entrance animation plays only once.
	 */
	private boolean firstin=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Missing extras fall back to 0 and false, which are passed unchanged to the scene manager
		// and to sendSceneCommands.
		mSceneID=intent.getIntExtra("extramsgsceneid", 0);
		mCameraButtonIndex=intent.getIntExtra("extramsgcamerabuttonid", 0);
		
		mIsSceneButton=intent.getBooleanExtra("extramsgboolean", false);
		mIsCamera=intent.getBooleanExtra("extramsgcameraboolean", false);
		setContentView(R.layout.activity_scenesend);
		inflateEverything();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void inflateEverything(){
		
		
		mShadow=(RelativeLayout) findViewById(R.id.shadow);
		// The shadow, panel, title and list start fully transparent and stay hidden until ani1 and
		// ani2 animate them in.
		mShadow.setAlpha(0);
		mRectBg=(RelativeLayout) findViewById(R.id.rectbg);
		Relayout.scaleView(mRectBg);
		mRectBg.setAlpha(0);
		mainTextView = (TextView)findViewById(R.id.maintitle);
		mainTextView.setAlpha(0);
		Relayout.scaleView(mainTextView);
		mBackButton = (Button)findViewById(R.id.backbutton);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.settingmanager().playClick();
                back();
            }
		});
        
        mainTextView.setText(LS.defStr[61]);
        mainTextView.setTypeface(MyApp.currentTypeface());
        mainTextView.getPaint().setFakeBoldText(true);
        
        linear=(LinearLayout)findViewById(R.id.floor_linearlayout);
        linear.setAlpha(0);
        Relayout.scaleView(linear);
        
        line1=(RelativeLayout)findViewById(R.id.line1);
        Relayout.scaleView(line1);
        line2=(RelativeLayout)findViewById(R.id.line2);
        Relayout.scaleView(line2);
        line3=(RelativeLayout)findViewById(R.id.line3);
        Relayout.scaleView(line3);
        
        bottomlayout=(LinearLayout)findViewById(R.id.bottomlayout);
        Relayout.scaleView(bottomlayout);
        
        okbutton = (Button)findViewById(R.id.okbutton);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.settingmanager().playClick();
                okpressed();
            }

		});
        
        cancelbutton = (Button)findViewById(R.id.cancelbutton);
        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.settingmanager().playClick();
                back();
            }
		});
        
        
        
        oktitle = (TextView)findViewById(R.id.oktitle);
        oktitle.setText(Defs.OK);
        oktitle.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(oktitle);
        canceltitle = (TextView)findViewById(R.id.canceltitle);
        canceltitle.setText(Defs.CANCEL);
        canceltitle.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(canceltitle);
        
        
        
        new AniPress(cancelbutton, canceltitle,Defs.AniType.Scale120);
    	new AniPress(okbutton, oktitle,Defs.AniType.Scale120);
        
        loadRows();
        
	}
	
	/**
	 * Adds one 60-design-dp row for each selected control to linear, walking floors, then rooms,
	 * then controls in that order, and then sets the panel height from the row count.
	 */
	private void loadRows(){

		// This must run before the loop, because getSelected reads the state that setEditingState
		// sets up for this scene or camera button; editing ends after the loop.
		MyApp.scenemanager().setEditingState(true,mIsSceneButton,mSceneID,mIsCamera,mCameraButtonIndex);
		
		// The floor, room and control counts are re-read from the settings manager on every pass,
		// so the loop bounds always match its current data.
		int numFloors = ACSettingManager.getPmng().getFloorCount();
		int rNum=0;
		for(int i1=0;i1<numFloors;i1++) {
			int numRooms = ACSettingManager.getPmng().getRoomCountAtFloor(i1);
			
			for(int i2=0;i2<numRooms;i2++) {
				
				int nRoomControls = ACSettingManager.getPmng().getControlCountInRoomAtFloor(i1,i2);
				
				for(int i3=0;i3<nRoomControls;i3++) {
					int controlID = ACSettingManager.getPmng().getControlIdInRoomAtFloor(i1, i2, i3);
					
					
						// Only controls the scene manager reports as selected for this scene or
						// camera button become rows; rNum counts those rows.
						if(MyApp.scenemanager().getSelected(controlID)) {
							// separator line before every row except the first
							if(rNum>0) {
								LinearLayout line=new LinearLayout(this);
								line.setOrientation(LinearLayout.HORIZONTAL);
								// The separator is 1 design dp high and spans the full width.
								line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Relayout.cvtDesignDp(1)));
								FakeLine line2=new FakeLine(this);
								line.addView(line2);
								linear.addView(line);
								
    		            	}
							
							{
							LinearLayout row=new LinearLayout(this);
							row.setOrientation(LinearLayout.HORIZONTAL);
							row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Relayout.cvtDesignDp(60)));
							// The control ID is passed in the third position argument, and
							// addControl uses it to look up the control type.
							addControl(row, i1, i2, controlID);
		            		linear.addView(row);
							}
							
							rNum++;
						}
						
					
					
					
				}
			}
			
			
		}
		MyApp.scenemanager().setEditingState(false,mIsSceneButton,mSceneID,mIsCamera,mCameraButtonIndex);
		// Height is 210 plus 61 design dp per row, with the row count clamped to 1..12; 61 is one
		// 60-dp row plus its 1-dp separator. Examples: 3 rows give 210+183=393, 20 rows are capped
		// to 12 and give 210+732=942, and 0 rows still give 271.
		ViewGroup.LayoutParams lp=mRectBg.getLayoutParams();
		int linenum=12;
		if(rNum<linenum)  linenum=rNum;
		if(linenum<1)	linenum=1;
		lp.height=Relayout.cvtDesignDp(210+linenum*61);
	}
	
	/**
	 * Picks the row view class from the control type: climate, switch, button and slider types get
	 * SceneRowType0, and DButton and MButton get SceneRowType1. Any other type adds nothing, but
	 * loadRows has still added the row container and counted it.
	 */
	private void addControl(
			LinearLayout parent,
			final int iFloorPos,
			final int iFloorRoomPos,
			final int iFloorRoomControlPos) {
		
		
		Defs.ControlType  controltype = ACSettingManager.getPmng().getControlTypeAtIndex(iFloorRoomControlPos);

		
		switch(controltype) {
			case SimpleAC: 
			case SimpleHeat: 
			case StandAC: 
			case StandHeat: 
			case Switch: 
			case Button: 
			case Slider: {
				

					parent.addView(new SceneRowType0(this, null, iFloorPos, iFloorRoomPos, iFloorRoomControlPos));

				}break;
				case DButton: 
				case MButton: {
				

					parent.addView(new SceneRowType1(this, null, iFloorPos, iFloorRoomPos, iFloorRoomControlPos));

				}break;
				default:
					break;
			
		}
		
		
	}
	
	/**
	 * Sends the commands for this scene or camera button before the exit animation starts.
	 */
	protected void okpressed() {
		ACSettingManager.getPmng().sendSceneCommands(mSceneID,mIsSceneButton,mIsCamera,mCameraButtonIndex);
		
		
		
		back();
	}
	
	/**
	 * Runs ani1 the first time the window gains focus; later focus gains, such as returning from
	 * another window, do nothing.
	 */
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if(hasFocus&&this.firstin){
        	this.firstin=false;
        	ani1();
        }
    }
	
	/**
	 * The shadow fades and the panel slides down over the same dura3. finish() is called only from
	 * the panel's onAnimationEnd, so the activity stays until the slide-out completes.
	 */
	private void back(){
		Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				finish();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		};
		YoYo.with(Techniques.FadeOut).duration(dura3).playOn(mShadow);
	  	YoYo.with(Techniques.SlideOutDown).duration(dura3).withListener(mAnimatorListener).playOn(mRectBg);
	}
	
	/**
	 * Fades the shadow in while the panel slides up. ani2 runs only when the panel animation ends,
	 * so the title and list appear after the panel is in place.
	 */
	private void ani1(){
		Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ani2();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		};
		YoYo.with(Techniques.FadeIn).duration(dura1).playOn(mShadow);
	  	YoYo.with(Techniques.SlideInUp).duration(dura1).withListener(mAnimatorListener).playOn(mRectBg);
	}
	
	
	/**
	 * The title fades in over 200 ms and the list over 1200 ms, starting together.
	 */
	protected void ani2(){
		YoYo.with(Techniques.FadeIn).duration(dura2).playOn(mainTextView);
		YoYo.with(Techniques.FadeIn).duration(dura4).playOn(linear);
	}
	
	
	/**
	 * Replaces the default immediate finish with the animated exit.
	 */
	@Override
    public void onBackPressed() {
		
		back();
		return;
	}
}
