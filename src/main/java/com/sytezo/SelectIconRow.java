/*
 * A list row view that shows either a section header or four icon cells, chosen by the shape of
 * its data list. [0, section] shows the header text from IconSelect.getHeader. [1] followed by
 * four section/row pairs, nine values in all, gives each pair to one NewRectIcon together with the
 * current selection. Data of any other shape leaves the views as they were. setRowData and
 * setSelectedRow each store their input and rerun ui(). call() forwards non-null Intents to the
 * InterfaceCall given at construction.
 */
package com.sytezo;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.IconSelect;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

import java.util.ArrayList;

public class SelectIconRow  extends LinearLayout  implements InterfaceCall{
	private RelativeLayout rootbg;
	private RelativeLayout itemheaderbg,bottomline;
	private TextView headertitle;
	private RelativeLayout item1,item2,item3,item4;
	private LinearLayout itemrowbg;
	private ArrayList<Integer> mData;
	private InterfaceCall mCall;
	private int mSection=-1;
    private int mRow=-1;
    private int mSelected=0;
    private int mColor=0;
    private ArrayList<NewRectIcon> mIcons;
    private Context mContext;
    
    /**
     * Builds the row with no data, no callback and selected 0.
     */
    public SelectIconRow(Context context, AttributeSet attrs) {
	 this(context,attrs,null,null,0);
    }
    public SelectIconRow(Context context) {
   	 this(context,null);
    }
   
    /**
     * The layout must be inflated before toInflate runs, because toInflate looks up its child
     * views. mContext and mSelected must be set first, because the icons are built from them;
     * mColor is still 0 at that point.
     */
    public SelectIconRow(Context context,AttributeSet attrs,ArrayList<Integer> data,InterfaceCall call,int selected){
    	super(context, attrs);
    	mContext=context;
    	mCall=call;
    	mData=data;
    	mSelected=selected;
    	LayoutInflater layoutInflater = LayoutInflater.from(context);
    	layoutInflater.inflate(R.layout.select_icon_row, this);
        toInflate();
    }
    
    public void setRowData(ArrayList<Integer> data){
    	mData=data;
    	ui();
    }
    
    /**
     * The adapter passes -1 as the colour; every icon receives these values on the next ui() pass.
     */
    public void setSelectedRow(int section,int row,int color){
    	mSection=section;
        mRow=row;
        mColor=color;
        ui();
    }
  	
	protected void toInflate() {
		rootbg=(RelativeLayout) findViewById(R.id.rootbg);
		Relayout.scaleView(rootbg);
		itemheaderbg=(RelativeLayout) findViewById(R.id.itemheaderbg);
		Relayout.scaleView(itemheaderbg);
		headertitle=(TextView) findViewById(R.id.headertitle);
		headertitle.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(headertitle);
        bottomline=(RelativeLayout) findViewById(R.id.headerbottomline);
        Relayout.scaleView(bottomline);
        
        
        
    	itemrowbg=(LinearLayout) findViewById(R.id.itemrowbg);
		Relayout.scaleView(itemrowbg);
		
		item1=(RelativeLayout) findViewById(R.id.item1);
		Relayout.scaleView(item1);
	
		item2=(RelativeLayout) findViewById(R.id.item2);
		Relayout.scaleView(item2);
	
		item3=(RelativeLayout) findViewById(R.id.item3);
		Relayout.scaleView(item3);
	
		item4=(RelativeLayout) findViewById(R.id.item4);
		Relayout.scaleView(item4);
		
		
	
		// Each icon starts with section and row -1 and this row as its callback; ui() gives them
		// real values.
		NewRectIcon t1=new NewRectIcon(mContext,null,-1,-1,this,mSelected,mColor);
		NewRectIcon t2=new NewRectIcon(mContext,null,-1,-1,this,mSelected,mColor);
		NewRectIcon t3=new NewRectIcon(mContext,null,-1,-1,this,mSelected,mColor);
		NewRectIcon t4=new NewRectIcon(mContext,null,-1,-1,this,mSelected,mColor);
		item1.addView(t1);
		item2.addView(t2);
		item3.addView(t3);
		item4.addView(t4);
		mIcons=new ArrayList<NewRectIcon>();
		mIcons.add(t1);
		mIcons.add(t2);
		mIcons.add(t3);
		mIcons.add(t4);
		
		ui();
			
	}
	
	 private void ui(){
		 if(mData!=null&&mData.size()>0){
			 // type 0: section header [0, section]; type 1: icon row [1, section, row, ...] for four icons
			 final int type=mData.get(0);
			 // Header entries hide the icon row and show only the title.
			 if(type==0 && mData.size()==2){
				 itemheaderbg.setVisibility(View.VISIBLE);
				 itemrowbg.setVisibility(View.GONE);
				 final int section=mData.get(1);
				 final String str=IconSelect.getHeader(section);
				 headertitle.setText(str);
				
			 }
			 else if(type==1 && mData.size()==9){
				 itemheaderbg.setVisibility(View.GONE);
				 itemrowbg.setVisibility(View.VISIBLE);
				 
				 
					 
				 // For a nine-value entry pnum is (9-1)/2 = 4, one pair per cell in mIcons.
				 // Example: [1,2,4,2,5,-1,-1,-1,-1] gives the cells (2,4), (2,5), (-1,-1) and
				 // (-1,-1).
				 final int pnum=(mData.size()-1)/2;
				 for(int i=0;i<pnum;i++){
					 final int section=mData.get(i*2+1);
					 final int row=mData.get(i*2+2);
					
					 NewRectIcon temp=mIcons.get(i);
					 temp.setSectionRow(section, row);
					 temp.setSelected(mSection, mRow,mColor);
				 }
				
			 }
			 
			
		 }
		
		
    }
	 
	/**
	 * A null Intent is ignored and not forwarded.
	 */
	@Override
	public void call(Intent data) {
		if(data!=null){
			mCall.call(data);
		}
		
	}
	

	

}
