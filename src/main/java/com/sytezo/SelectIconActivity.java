/*
 * Lets the user pick an icon and a colour, and returns them to the caller as extras extramsgint0
 * (section), extramsgint1 (row) and extramsgint2 (colour). add_room_list flattens the icon
 * sections into list entries: [0, section] for a header, or [1, s, r, s, r, s, r, s, r] for up to
 * four icons. IconListArrayAdapter draws each entry through a SelectIconRow. A pick reaches the
 * adapter's call() as an Intent, which updates mSection and mRow and redraws the list. The colour
 * comes back from ColorPickerActivity in onActivityResult. ok and cancel both set RESULT_CODE_OK,
 * so the caller tells them apart by the values returned.
 */
package com.sytezo;

import ac.activity.BaseActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.IconSelect;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

import java.util.ArrayList;

public class SelectIconActivity extends BaseActivity {

	/**
	 * -2 means no icon has been picked yet; ok turns it into -1 before returning.
	 */
	private int mSection=-2;
	private int mRow=-2;
	private int mColor=0xff0000ff;
	private int mSelected=0;
	private	ActionBar			mActionBar;
	private ListView list;
	private IconListArrayAdapter myadpater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// mSelected is passed to every SelectIconRow; the incoming colour defaults to
		// INVALID_COLOR.
		mColor = intent.getIntExtra("extramsgint0", Defs.INVALID_COLOR);
		mSelected= intent.getIntExtra("extramsgint1", 0);
		setContentView(R.layout.activity_select_icon);
        add_actionbar();
		add_room_list();
	}
	
	@Override
	protected void onResume(){
		// The title and bar colour are reapplied on every resume.
		mActionBar.setTitle(Defs.ICON_PAGE_TITLE);
		mActionBar.setColor(MyApp.settingmanager().getColor());
		super.onResume();
	}
	
	private void add_room_list() {
		this.list=(ListView) findViewById(R.id.iconlist);
		Relayout.scaleView(list);
		
		
		ArrayList<ArrayList<Integer>> listData=new ArrayList<ArrayList<Integer>>();
		// Section 0 gets no header entry, so the list starts with section 0's first icon row.
		for(int section=0;section<IconSelect.sectionNum;section++){
			//header
			
			if(section>0){
				ArrayList<Integer> data=new ArrayList<Integer>();
				data.add(0);
				data.add(section);
				listData.add(data);
			}
			
			
			//icon rows
			for(int row=0;row<IconSelect.rowNumOfSection[section];row+=4){
				ArrayList<Integer> data=new ArrayList<Integer>();
				data.add(1);
				for(int i=row;i<row+4;i++){
					if(i<IconSelect.rowNumOfSection[section]){
						data.add(section);
						data.add(i);
					}
					else if(row==0 && i==1){
						data.add(-2);
						data.add(-2);
					}
					else{
						data.add(-1);
						data.add(-1);
					}
				}
				listData.add(data);
			}
			
		}
		
		myadpater=new IconListArrayAdapter(SelectIconActivity.this, listData);
		list.setAdapter(myadpater);
		// A transparent cache colour hint stops the ListView drawing an opaque background behind
		// rows while scrolling.
		list.setCacheColorHint(0x00000000);
		
	}
	
	private void add_actionbar() {
		mActionBar = (ActionBar)findViewById(R.id.gd_action_bar);

		mActionBar.addItem(ActionBarItem.Type.Compass, R.id.action_bar_color);
		
		mActionBar.addItem(ActionBarItem.Type.Gallery, R.id.action_bar_gallery);
		
		
	   mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
	             
	        @Override
	        public void onActionBarItemClicked(int position) {
	          // Position -1 is treated as cancel; other positions are resolved to item IDs.
	          if (position == -1) {
	        	  cancel();
	          }
	          else {
	              ActionBarItem item = mActionBar.getItem(position);
	              int itemId = item.getItemId();
	              
	              switch (itemId) {	              
		              case R.id.action_bar_color: {
		    	            pickcolor();
		    	       }  break;
		              case R.id.action_bar_gallery: {
		    	            ok();
		    	       }
		    	       break;
		    	              
	              }
	          }
	        }
	     });
	  }
	
	/**
	 * Sends the current colour; the result arrives in onActivityResult under
	 * REQUEST_CODE_COLOR_PICKER_FOR_ICON.
	 */
	public void pickcolor(){
		Intent intent= new Intent(this,ColorPickerActivity.class);
		intent.putExtra("extramsgint0", mColor);
		intent.putExtra("defaultColor", 4934475);
		startActivityForResult(intent,Defs.REQUEST_CODE_COLOR_PICKER_FOR_ICON);
	}
	
	public void ok(){
		// If nothing was picked, -1/-1 is returned, the same section and row values cancel uses.
		if(mSection==-2 && mRow==-2){
			mSection=-1;
			mRow=-1;
		}
		Intent rmsg = new Intent();
		rmsg.putExtra("extramsgint0", mSection);
		rmsg.putExtra("extramsgint1", mRow);
		rmsg.putExtra("extramsgint2", mColor);
        setResult(Defs.RESULT_CODE_OK, rmsg);
		finish();
	}
	
	/**
	 * Returns -1, -1 and INVALID_COLOR under the same result code as ok.
	 */
	public void cancel(){
		mSection=-1;
		mRow=-1;
		mColor=Defs.INVALID_COLOR;
		Intent rmsg = new Intent();
		rmsg.putExtra("extramsgint0", mSection);
		rmsg.putExtra("extramsgint1", mRow);
		rmsg.putExtra("extramsgint2", mColor);
        setResult(Defs.RESULT_CODE_OK, rmsg);
		finish();
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        if(requestCode==Defs.REQUEST_CODE_COLOR_PICKER_FOR_ICON){
	        	// A missing result or INVALID_COLOR keeps the old colour; a valid one replaces it,
	        	// and the list is redrawn.
	        	if(data!=null){
	        		int c=data.getIntExtra("extramsgint0",Defs.INVALID_COLOR);
	        		if(c!=Defs.INVALID_COLOR){
	        			mColor=c;
	        			
	        			this.myadpater.notifyDataSetChanged();
	        		}
	        		
	        	}
	        }
	 }
	
	
	
	/**
	 * Backed by an empty String list for the superclass; getCount and getView work from listData
	 * instead.
	 */
	public class IconListArrayAdapter extends ArrayAdapter<String> implements InterfaceCall{

		
		ArrayList<ArrayList<Integer>> listData;
		Context context;
		public IconListArrayAdapter(Context context,
				ArrayList<ArrayList<Integer>> listData) {
			
			super(context, R.layout.list_item_click_remove, R.id.text, new ArrayList<String>());
			// In a type-1 entry, indices 7 and 8 are the fourth cell's section and row. The first
			// entry's fourth cell starts as a copy of its second cell, and call() later overwrites
			// it with the current pick.
			if(listData!=null && listData.size()!=0){
				ArrayList<Integer> temp=listData.get(0);
				
				temp.set(7, temp.get(3));
				temp.set(8, temp.get(4));
			}
			this.listData=listData;
			this.context=context;
		}
		
		
		@Override
		public int getCount() {
			return listData.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ArrayList<Integer> data=this.listData.get(position);
			// Recycled row views keep their SelectIconRow in the tag, so each call resets its data
			// and selection for this position.
			View rowView=convertView;
			//set current state
			if(rowView == null) {	
				// listview row
				rowView=((Activity) context).getLayoutInflater().inflate(R.layout.select_icon_header, parent, false);
				
				SelectIconRow item=new SelectIconRow(context,null,data,this,mSelected);
				((RelativeLayout)rowView).addView(item);
				rowView.setTag(item);

			}
			SelectIconRow temp=(SelectIconRow) rowView.getTag();
			temp.setRowData(data);
			// -1 is passed as the colour.
			temp.setSelectedRow(mSection, mRow, -1);
			return rowView;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// ListView item clicks are disabled; picks arrive through call() instead.
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public void call(Intent data) {
			if(data!=null){
				// Missing extras default to section 0, row 0.
				mSection=data.getIntExtra("extramsgint0", 0);
				mRow=data.getIntExtra("extramsgint1", 0);
				if(listData!=null && listData.size()!=0){
					listData.get(0).set(7, mSection);
					listData.get(0).set(8, mRow);
				}
				myadpater.notifyDataSetChanged();
				
			}
			
		}
		
	}

}
