/*
 * Toggles the weekdays on which one timer repeats. The seven flags are read from the settings
 * manager into weekFlags and shown as seven icons, visible for a selected day. Each tap flips one
 * flag, redraws the icons and writes all seven flags straight back, so there is no separate save
 * step. The back button only returns Defs.RESULT_CODE_OK, so the caller rereads its repeat text.
 */
package ac.activity;

import ac.common.ACSettingManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.d3a.defs.Defs;
import com.sytezo.IconText;
import com.sytezo.d3a.R;
import com.dd.plist.NSArray;
import com.dd.plist.NSNumber;

import java.util.ArrayList;

public class TimerRepeatActivity extends BaseActivity implements View.OnClickListener{
    
	private IconText weekIcon1;
	private IconText weekIcon2;
	private IconText weekIcon3;
	private IconText weekIcon4;
	private IconText weekIcon5;
	private IconText weekIcon6;
	private IconText weekIcon7;
	
	private int mTimerId;
	/**
	 * Indexes 0 to 6 match rows l1 to l7 and icons i1 to i7 in the same order.
	 */
	private boolean weekFlags[] = new boolean[7];
	/**
	 * Filled by inflateViews in weekday order, and entries are cast back to IconText when read.
	 */
	private ArrayList<Object> iconArr = new ArrayList<Object>();
   
	public void onClick(View eview){
		switch(eview.getId()){
		case R.id.l1:
			clicked(0);
			break;
		case R.id.l2:
			clicked(1);
			break;
		case R.id.l3:
			clicked(2);
			break;
		case R.id.l4:
			clicked(3);
			break;
		case R.id.l5:
			clicked(4);
			break;
		case R.id.l6:
			clicked(5);
			break;
		case R.id.l7:
			clicked(6);
			break;
		}
	}
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_repeat);
        
        mTimerId = getIntent().getIntExtra("extramsgint0", 0);
        
        letSystemBarColorful();
        addCustomActionBar(R.string.timerEditRepeat,
        		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent resultIntent = new Intent();
						TimerRepeatActivity.this.setResult(Defs.RESULT_CODE_OK, resultIntent);
						finish();
					}
        		},
        		null,null,null
        );
        
        // inflateViews and initWeekFlags must run before refreshIcons, which reads both iconArr
        // and weekFlags.
        inflateViews();
        initWeekFlags();
        refreshIcons();
    }
    
    private void inflateViews(){
    	weekIcon1 = (IconText) findViewById(R.id.i1);
    	weekIcon2 = (IconText) findViewById(R.id.i2);
    	weekIcon3 = (IconText) findViewById(R.id.i3);
    	weekIcon4 = (IconText) findViewById(R.id.i4);
    	weekIcon5 = (IconText) findViewById(R.id.i5);
    	weekIcon6 = (IconText) findViewById(R.id.i6);
    	weekIcon7 = (IconText) findViewById(R.id.i7);
    	
    	iconArr.add(weekIcon1);
    	iconArr.add(weekIcon2);
    	iconArr.add(weekIcon3);
    	iconArr.add(weekIcon4);
    	iconArr.add(weekIcon5);
    	iconArr.add(weekIcon6);
    	iconArr.add(weekIcon7);
    }
    
    private void initWeekFlags(){
    	NSArray flags = ACSettingManager.getPmng().getTimerWeekFlagsAtIndex(mTimerId);
        for(int ii=0;ii<7;ii++){
        	// Any value above 0 counts as selected, e.g. 2 gives true and 0 gives false. The
        	// stored array must hold at least seven NSNumber entries.
        	NSNumber n = (NSNumber)flags.objectAtIndex(ii);
        	weekFlags[ii] = (n.intValue() > 0);
        }
    }
    
    private void refreshIcons(){
    	for(int ii=0;ii<7;ii++){
    		((IconText)iconArr.get(ii)).setVisibility(weekFlags[ii]?View.VISIBLE:View.INVISIBLE);
    	}
    }
    
    private void clicked(int index){
    	weekFlags[index] = !weekFlags[index];
    	refreshIcons();
    	saveWeekflags();
    }
    
    private void saveWeekflags(){
    	NSArray temp = new NSArray(7);
        for(int ii=0;ii<7;ii++){
        	// Flags are written back as 1 or 0, so a stored value such as 2 becomes 1 once any day
        	// is tapped.
        	temp.setValue(ii, weekFlags[ii]?new NSNumber(1):new NSNumber(0));
        } 
        ACSettingManager.getPmng().setTimerWeekFlags(temp, mTimerId);
    }

}
