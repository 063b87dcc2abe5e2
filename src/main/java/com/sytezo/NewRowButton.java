/*
 * Builds a row-shaped tile for one control, identified by mCtrlId, and fills its background, name,
 * name colour, icon and icon colour from ACSettingManager.getPmng(). Outside editing mode, a tap
 * on either button sends the control a "button" command with value 0, and a long press opens
 * DialogActivity for it. Pressing runs start, keep and stop animations on the tile. In editing
 * mode the main button is hidden, fixed colours are used, and the editing and delete buttons
 * toggle the control's selected state in the scene manager. Everything is wired once in
 * afterInflate, right after the layout is inflated.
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
import com.d3a.draw.DrawCustomDotButton;
import com.sytezo.d3a.R;
import com.dd.plist.NSNumber;

public class NewRowButton extends LinearLayout{
    
    private Context mContext;
    private int mCtrlId;
    private RelativeLayout homeRoot;
    private Animation startAnimation;
    private Animation keepAnimation;
    private Animation stopAnimation;
    /**
     * A long click sets this so that the click the button still reports on release is swallowed;
     * that click or a cancelled touch clears it.
     */
    private boolean isLongPressed =  false;
    private boolean mEditing = false;
    private Button mEditingButton;
    private Button mDeleteButton;
    private IconText mDeleteIcon;
    

    public NewRowButton(Context context) {
        this(context,null);
    }
    
    public NewRowButton(Context context, AttributeSet attrs) {
        this(context, attrs,0, false);
    }

    /**
     * isediting fixes the tile's mode for its lifetime; no method changes mEditing afterwards.
     */
    public NewRowButton(Context context, AttributeSet attrs, int ctrlid, boolean isediting) {
        super(context, attrs);       
        mCtrlId = ctrlid;
        mContext = context;
        mEditing = isediting;
        LayoutInflater.from(context).inflate(R.layout.new_row_button, this);
        LayoutParams mRootParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(mRootParams);  
        afterInflate();
    }
    
    public void afterInflate() {
        LinearLayout ctrlbg = (LinearLayout)this.findViewById(R.id.ctrlbg);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // control's stored colour entries must be valid colour strings.
        int color = mEditing ? 0xffE8E8E8:  Color.parseColor(
                ACSettingManager.getPmng().getControlColor(mCtrlId));
        ctrlbg.setBackgroundColor(color);

        homeRoot = (RelativeLayout) this.findViewById(R.id.homeroot);
        Relayout.scaleView(homeRoot);
        
        startAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_start);
        keepAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_keep);
        stopAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_stop); 
        
        // When the press-in animation ends, the keep animation takes over until release or cancel
        // starts the stop animation.
        startAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {              
            }            
            @Override
            public void onAnimationRepeat(Animation animation) {               
            } 
            @Override
            public void onAnimationEnd(Animation animation) {
                homeRoot.startAnimation(keepAnimation);
            }
        });
        
        RelativeLayout titleplace = (RelativeLayout)this.findViewById(R.id.titleplace);
        Relayout.scaleView(titleplace);
        // The name is drawn by a NameRow added in code to the title area, not declared in the
        // layout.
        NameRow namerow =  new NameRow(mContext);
        namerow.settitlestring(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
        namerow.settitlecolor(Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mCtrlId)));
        titleplace.addView(namerow);

        

        
        IconText iconText = (IconText) this.findViewById(R.id.icontext);
        // The off-state icon is stored as a hex string and converted to an int before it is set.
        int icon = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlId));
        iconText.setIcon(icon);
        iconText.setColor(mEditing ? 0xff4B4B4B : 
            Color.parseColor(ACSettingManager.getPmng().getControlIconColor(mCtrlId)));
        Relayout.scaleView(iconText);


        RelativeLayout buttonplace = (RelativeLayout)this.findViewById(R.id.buttonplace);
        Relayout.scaleView(buttonplace);
        
        
        RelativeLayout button1bg = (RelativeLayout)this.findViewById(R.id.button1bg);
        Relayout.scaleView(button1bg);        
        // button1 is a second tap target over the dot drawing; it sends the same command as the
        // main button but has no long-press handling.
        Button button1 = (Button) this.findViewById(R.id.button1);
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pressbutton();
            }
        });
        
        DrawCustomDotButton custom =  new DrawCustomDotButton(mContext);
        button1bg.addView(custom);
       
        Button button = (Button) this.findViewById(R.id.button);
        button.setOnClickListener(new OnClickListener() {            
            @Override
            public void onClick(View v) {
                // When onLongClick returns false the view still performs a click on release, so
                // the flag drops that one click instead of also sending a command.
                if (isLongPressed) {
                    isLongPressed = false;
                } else {
                    buttonPressed();
                }
            }
        });
        Relayout.scaleView(button);
        // Hiding the main button in editing mode leaves the taps to the editing and delete
        // buttons.
        button.setVisibility(mEditing?View.GONE:View.VISIBLE);
        
        button.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        homeRoot.startAnimation(startAnimation);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        homeRoot.startAnimation(stopAnimation);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        isLongPressed = false;
                        homeRoot.startAnimation(stopAnimation);
                        break;
                    }
                }
                // Returning false leaves the event to the button, so its click and long-click
                // listeners still run.
                return false;
            }
        });
        
        button.setOnLongClickListener(new OnLongClickListener() {            
            @Override
            public boolean onLongClick(View v) {
                isLongPressed = true;
                longPressed();
                return false;
            }
        });
        
        mEditingButton = (Button)this.findViewById(R.id.editingbutton);
        mEditingButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
              editingPressed();
                
            }
        });
        
        mDeleteButton = (Button)this.findViewById(R.id.deletegbutton);
        Relayout.scaleView(mDeleteButton);
        mDeleteButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
              deletePressed();
                
            }       
        }); 
        
        mDeleteIcon = (IconText) this.findViewById(R.id.deleteicon);
        // glyph code of the delete icon
        mDeleteIcon.setIcon(Icons.CONTROL_ROW_DELETE);
        mDeleteIcon.setColor(Defs.redColor());
        Relayout.scaleView(mDeleteIcon);

        // Each AniPress pairs a button with a second view and a Defs.AniType; none of these
        // objects is kept in a field.
        new AniPress(mDeleteButton, mDeleteIcon, Defs.AniType.Scale120);
        new AniPress(mEditingButton,ctrlbg, Defs.AniType.Scale95);   
        new AniPress(button, button1bg, Defs.AniType.Scale105); 
        // editingui must run after the three editing views are looked up above, since it sets
        // their visibility.
        editingui();
    }
    
    protected void pressbutton() {
        // In editing mode taps do nothing; the check matters because button1 stays visible when
        // the main button is hidden.
        if (!mEditing) {
            MyApp.settingmanager().playClick();
            ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(0), "button", false);
        }
    }

    private void buttonPressed() {
        if (!mEditing) {
            MyApp.settingmanager().playClick();
            ACSettingManager.getPmng().sendControlCommand(mCtrlId, new NSNumber(0), "button", false);
        }
    }
    
    private void editingPressed() {
        MyApp.settingmanager().playClick();
        mEditingButton.setVisibility(GONE);
        mDeleteButton.setVisibility(VISIBLE);
        mDeleteIcon.setVisibility(VISIBLE);
        // Selection is kept in the scene manager by control id, so editingui reads it back when
        // the tile is rebuilt.
        MyApp.scenemanager().setSelected(mCtrlId, true);
    }
    
    private void deletePressed() {
        MyApp.settingmanager().playClick();
        mEditingButton.setVisibility(VISIBLE);
        mDeleteButton.setVisibility(GONE);
        mDeleteIcon.setVisibility(GONE);
        MyApp.scenemanager().setSelected(mCtrlId, false);
    }
    
    private void editingui() {
        if (mEditing) {
            // Selected controls show the delete button and icon, and unselected ones show the
            // editing button, so exactly one of the two is visible.
            boolean slt = MyApp.scenemanager().getSelected(mCtrlId);
            mEditingButton.setVisibility(slt ? GONE :VISIBLE);
            mDeleteButton.setVisibility(slt ? VISIBLE: GONE);
            mDeleteIcon.setVisibility(slt ? VISIBLE: GONE);
        } else {
            mEditingButton.setVisibility(GONE);
            mDeleteButton.setVisibility(GONE);
            mDeleteIcon.setVisibility(GONE);
        }
    }

    private void longPressed() {
        // With child lock on only a toast is shown, and this cast needs the hosting context to be
        // a BaseActivity.
        if (HomeSettingManager.isChildLockOn()) {
            ((BaseActivity) mContext).showToast(R.string.childLockInf);
            return;
        }
        MyApp.settingmanager().playClick();
        // The dialog learns what to show from the dialog type extra, and which control from the
        // control id extra.
        Intent intent = new Intent(mContext, DialogActivity.class);
        intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK);
        intent.putExtra("extramsgcontrolid", mCtrlId);
        mContext.startActivity(intent);
    }
    
}
