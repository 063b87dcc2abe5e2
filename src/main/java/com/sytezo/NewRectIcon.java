/*
 * Shows one selectable icon cell: an icon glyph and a title, taken from IconSelect for the cell's
 * section and row, or from mSelectedID for the -2/-2 cell. After inflating, the constructor only
 * looks up and scales the views. Nothing is filled in until setSectionRow or setSelected calls
 * ui(). ui() sets visibility and highlight by comparing the cell's section and row with the
 * selected pair. A tap hands the cell's section and row to the delegate inside an Intent.
 */
package com.sytezo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.IconSelect;
import com.d3a.defs.LS;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

public class NewRectIcon extends LinearLayout{

    private RelativeLayout mRootBg;
    private RelativeLayout mColorBg;
    private Button mButton;
    private TextView mIconView;
    private TextView mTitleView;
    /**
     * These stay -1 until setSelected is called, so no visible cell matches the selection before
     * then.
     */
    private int mSelectedSection = -1;
    private int mSelectedRow = -1;
    private int mSelectedID = 0;
    private int mColor = 0;
    private int mSection = 0;
    private int mRow = 0;
    private InterfaceCall mDelegate;
    private RelativeLayout hahaLayout;

    
    public NewRectIcon(Context context) {
        this(context, null);
    }
    
    public NewRectIcon(Context context, AttributeSet attrs) {
        this(context,attrs, 0, 0, null, 0, 0);
    }

    /**
     * Section and row -2/-2 mark the cell that shows the current choice by mSelectedID; -1 in
     * either hides the cell in ui(). The two shorter constructors pass a null delegate, so a tap
     * on such a cell reports nothing.
     */
    public NewRectIcon(Context context, AttributeSet attrs, int section, int row, 
            InterfaceCall delegate, int selectedid, int color) {
        super(context, attrs);
        mSection = section;
        mRow = row;
        mDelegate = delegate;
        mSelectedID = selectedid;
        mColor = color;
        LayoutInflater.from(context).inflate(R.layout.recticon, this);
        toInflate();
    }

    private void toInflate() {
       mRootBg = (RelativeLayout) this.findViewById(R.id.root);
       Relayout.scaleView(mRootBg);
       hahaLayout = (RelativeLayout) this.findViewById(R.id.hahdi);
       Relayout.scaleView(hahaLayout);
       mColorBg = (RelativeLayout) this.findViewById(R.id.colorbg);
       Relayout.scaleView(mColorBg);
       mIconView = (TextView) this.findViewById(R.id.iconviewtext);
       mIconView.setTypeface(MyApp.dctypeface());
       mTitleView = (TextView) this.findViewById(R.id.titleview);
       mTitleView.setTypeface(MyApp.currentTypeface());
       Relayout.scaleView(mTitleView);
       mButton = (Button)this.findViewById(R.id.button);
       mButton.setOnClickListener(new OnClickListener() {
           
           @Override
           public void onClick(View v) {
               buttonPressed();
           }
       });
       
       // The icon is scaled against a quarter of the screen width, for example 270 pixels on a
       // screen 1080 pixels wide.
       int w = Relayout.getScreenWidthInPixel()/4;
       Relayout.scaleBuiltInIcon(mIconView, w);
    }
    
    private void buttonPressed() {
        MyApp.settingmanager().playClick();
        Intent des = new Intent();
        // The delegate reads the cell's position back from these two extras; with no delegate the
        // tap only plays the click sound.
        des.putExtra("extramsgint0", mSection);
        des.putExtra("extramsgint1", mRow);
        if (mDelegate != null) {
            mDelegate.call(des);
        }
    }
    
    public void setSectionRow(int section, int row) {
        mSection = section;
        mRow = row;
        ui();
    }
    
    public void setSelected(int section, int row, int color) {
        mSelectedRow = row;
        mSelectedSection = section;
        mColor = color;
        ui();
    }
    
    public void ui() {
        // mColor is reset to this fixed grey on every call, so the icon tint and highlight
        // background use it whatever colour was passed in.
        mColor = Color.parseColor("#4b4b4b");
        if (mSection == -2 && mRow == -2) {
            mIconView.setText(MyApp.dcicon(mSelectedID));
            mTitleView.setText(LS.dialogStr[33]);
        } else {
            mIconView.setText(MyApp.dcicon(IconSelect.getIcon(mSection,mRow)));
            mTitleView.setText(IconSelect.getName(mSection, mRow));
        }
         mIconView.setTextColor(mColor);
        if (mSection != -1 && mRow != -1) {
            mRootBg.setVisibility(View.VISIBLE);
        } else {
            mRootBg.setVisibility(View.GONE);
        }
        // Only the cell whose section and row both equal the selected pair gets the filled
        // background and a title; with (1,3) selected, cell (1,3) is highlighted but (1,4) is not.
        if (mSection == mSelectedSection && mRow == mSelectedRow) {
            mColorBg.setBackgroundColor(mColor);
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            mColorBg.setBackgroundColor(Color.parseColor("#00000000"));
            mTitleView.setVisibility(View.GONE);
        }
        
        // These two cells keep their title even when they are not selected, overriding the hiding
        // just above.
        if ((mSection == -2 && mRow == -2) || (mSection == 0 && mRow == 0)) {
            mTitleView.setVisibility(View.VISIBLE);
        }
    }
}
