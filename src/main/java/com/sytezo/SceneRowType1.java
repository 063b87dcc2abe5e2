/*
 * A row for a button-type control in a scene. It shows a green icon and a floor/room/control
 * title, then appends small button views to a container. Only buttons whose scene value is exactly
 * "1" are added. Multi-button controls loop over their button count and read values keyed by the
 * button index; two-button controls read a left key and a right key. Each shown button sits in its
 * own 48 by 32 design-dp wrapper with margins. Other control types leave the container empty.
 * Buttons are appended without clearing the container first, so each call to afterInflate adds a
 * new set.
 */
package com.sytezo;

import ac.common.ACSettingManager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

import java.util.Locale;

public class SceneRowType1 extends LinearLayout {

    /**
     * Kept so that button views and their wrappers can be created after construction.
     */
    private Context mContext;
	private IconText mIconText;
	private TextView mTitleView;

    private LinearLayout buttontable;

	private int mCtrlId;
    private int mFloorId;
    private int mRoomId;

    public SceneRowType1(Context context) {
    	this(context,null);
    }

    public SceneRowType1(Context context, AttributeSet attrs) {
    	this(context,attrs,0,0,0);
    }

    public SceneRowType1(Context context, AttributeSet attrs, 
    		int floorid, int roomid, int ctrlid) {
        super(context, attrs);
        mContext = context;
        mCtrlId = ctrlid;
        mFloorId = floorid;
        mRoomId = roomid;
        LayoutInflater.from(context).inflate(R.layout.scene_row_type1, this);
        LinearLayout.LayoutParams layoutparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutparams);
        afterInflate();
    }

    public void afterInflate() {  

    	mIconText = (IconText)findViewById(R.id.icontext);
    	Relayout.scaleView(mIconText);
    	mIconText.setIcon(0xE617);
    	mIconText.setColor(Color.GREEN);

    	mTitleView = (TextView)findViewById(R.id.titleview);
		mTitleView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(mTitleView);

        String controlpath = String.format(Locale.getDefault(), "%s/%s/%s",
                ACSettingManager.getPmng().getFloorFirstNameAtFloor(mFloorId),
                ACSettingManager.getPmng().getRoomFirstNameAtFloor(mFloorId, mRoomId),
                ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
		mTitleView.setText(controlpath);
		
		// Container that the selected buttons are appended to, in order.
		buttontable = (LinearLayout)findViewById(R.id.floor_linearlayout);
		Relayout.scaleView(buttontable);
		
        readedtingstate();
    }

    private void readedtingstate() {
        Defs.ControlType ctrltype = ACSettingManager.getPmng().getControlTypeAtIndex(mCtrlId);

        switch (ctrltype) {
        case DButton          : readd(); break;
        case MButton         : readm(); break;
        default: break;
        }
    }
    
    /**
     * Asks the settings store for the button count, then checks the scene value for each index
     * from 0 to count minus 1.
     */
    private void readm() {
    	int butnumformbutton = ACSettingManager.getPmng().getButtonNumForMButton(mCtrlId);

        // Tracks whether any button has been added yet, so only the first shown gets a leading
        // margin. For example, with 3 buttons and indexes 0 and 2 selected, button 0 gets 10 on
        // both sides and button 2 gets 10 on the right only.
        boolean isFirstButton = true;
        for (int j = 0; j < butnumformbutton; j++) {
                // each button's scene value is stored under its index
                String flag = MyApp.scenemanager().getControlValue(mCtrlId, "" + j);
                boolean isSelect = false;
                // Only the exact string "1" selects a button; null, empty or any other value
                // leaves it out.
                if (flag != null && flag.length() != 0 && flag.equals("1")) {
                    isSelect = true;
                }
                if (isSelect) {


                    LinearLayout linearLayout = new LinearLayout(mContext);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(Relayout.cvtDesignDp(48), Relayout.cvtDesignDp(32));
                    if (isFirstButton) {
                        linearParams.setMargins(Relayout.cvtDesignDp(10), 0, Relayout.cvtDesignDp(10), 0);
                    }else {
                        linearParams.setMargins(0, 0, Relayout.cvtDesignDp(10), 0);
                    }
                    linearLayout.setLayoutParams(linearParams);

                    CustomButtonSmall imageButton = new CustomButtonSmall(mContext);
                    imageButton.setIcon(ACSettingManager.getPmng().getButtonIconForMButton(mCtrlId, j));
                    // The colour is stored as a string per button index; Color.parseColor throws
                    // if it cannot be parsed.
                    int mbuttonColor = Color.parseColor(ACSettingManager.getPmng().getButtonColorForMButton(mCtrlId, j));
                    imageButton.setColor(mbuttonColor);

                    linearLayout.addView(imageButton);

                    buttontable.addView(linearLayout);
                    isFirstButton = false;
                }
        }
    }

    /**
     * Handles two-button controls: the left and right values come from the "buttonLeftShort" and
     * "buttonRightShort" keys.
     */
    private void readd(){
        String status1 = MyApp.scenemanager().getControlValue(mCtrlId, "buttonLeftShort");
        String status2 = MyApp.scenemanager().getControlValue(mCtrlId, "buttonRightShort");

        boolean isLeftSelect = false;
        if(status1!=null&&status1.length()!=0&&status1.equals("1")){
            isLeftSelect=true;
        }

        boolean isRightSelect = false;
        if(status2!=null&&status2.length()!=0&&status2.equals("1")){
            isRightSelect=true;
        }

        // Both buttons get their icons and colours before selection is checked, so these lookups
        // run even when neither button is shown.
        CustomButtonSmall imageButton = new CustomButtonSmall(mContext);
        CustomButtonSmall imageButton2 = new CustomButtonSmall(mContext);
        imageButton.setIcon(ACSettingManager.getPmng().getBlindIconLeft(mCtrlId));
        imageButton2.setIcon(ACSettingManager.getPmng().getBlindIconRight(mCtrlId));
        int mbuttonColor = Color.parseColor(ACSettingManager.getPmng().getBlindColorLeft(mCtrlId));
        imageButton.setColor(mbuttonColor);
        int mbuttonColor2 = Color.parseColor(ACSettingManager.getPmng().getBlindColorRight(mCtrlId));
        imageButton2.setColor(mbuttonColor2);

        // Visits the left slot first, then the right, so the left button always comes before the
        // right one.
        for (int i = 0; i < 2; i++){
            if (i==0){
                if (isLeftSelect){
                    LinearLayout linearLayout = new LinearLayout(mContext);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(Relayout.cvtDesignDp(48), Relayout.cvtDesignDp(32));
                    // The left wrapper gets 10 on both sides and the right wrapper only on its
                    // trailing side. If only the right button is selected, it is added with
                    // margins (0, 0, 10, 0) and has no leading gap.
                    linearParams.setMargins(Relayout.cvtDesignDp(10), 0, Relayout.cvtDesignDp(10), 0);
                    linearLayout.setLayoutParams(linearParams);

                    linearLayout.addView(imageButton);
                    buttontable.addView(linearLayout);
                }
            }
            if (i==1){
                if (isRightSelect){

                    LinearLayout linearLayout2 = new LinearLayout(mContext);
                    linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(Relayout.cvtDesignDp(48), Relayout.cvtDesignDp(32));
                    linearParams2.setMargins(0, 0, Relayout.cvtDesignDp(10), 0);
                    linearLayout2.setLayoutParams(linearParams2);

                    linearLayout2.addView(imageButton2);
                    buttontable.addView(linearLayout2);

                }
            }
        }
    }
}
