/*
 * Edits one timer, chosen by the int extra "extramsgint0". onCreate marks that timer as being
 * edited in the scene manager and loads its time into a 24-hour picker, while ui() fills text rows
 * for the name, repeat days and device count. Tapping a row opens the input, repeat or
 * scene-editing screen, and onActivityResult updates only the row that screen changed. Either
 * action bar button calls save() and then finishes, and onDestroy clears the editing state that
 * onCreate set.
 */
package ac.activity;

import ac.common.ACSettingManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.d3a.defs.Defs;
import com.sytezo.MyApp;
import com.sytezo.SceneEditingActivity;
import com.sytezo.d3a.R;
import com.dd.plist.NSDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerEditActivity extends BaseActivity implements  View.OnClickListener{

	/**
	 * The request codes are distinct, so onActivityResult can tell which child screen returned.
	 */
	public final static int REQUEST_EDIT_NAME = 10086;
	public final static int REQUEST_EDIT_REPEAT = 10086 + 2;
	public final static int REQUEST_EDIT_DEVICE = 10086 + 3;
	private int mTimerId;
	
	private TextView timerNameText;
	private TextView timerDeviceText;
	private TextView timerRepeatText;
	private TimePicker timePicker;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_edit);
        
        // Defaults to index 0 when the extra is missing, and the same index is passed to both
        // child screens that edit this timer.
        mTimerId = getIntent().getIntExtra("extramsgint0", 0);
        MyApp.scenemanager().setEditing_timer(mTimerId);
        
        timerNameText = (TextView) getViewAndSetOnClickListener(R.id.timerName,this);
        
        timePicker = (TimePicker) findViewById(R.id.time_picker);  
        timePicker.setIs24HourView(true);
        // Only the hour and minute of the stored date are used, both here and in saveTime.
        Date dd = ACSettingManager.getPmng().getTimerTimeAtIndex(mTimerId).getDate();
        timePicker.setCurrentHour(dd.getHours()); 
        timePicker.setCurrentMinute(dd.getMinutes());  
        
        timerRepeatText = (TextView) getViewAndSetOnClickListener(R.id.timerRepeat,this);
        timerDeviceText = (TextView) getViewAndSetOnClickListener(R.id.timerDevice,this);

        ui();
        
        letSystemBarColorful();
        // Both buttons save before finishing, so leaving by either one keeps the picked time.
        addCustomActionBar(R.string.timerEditTitle,
        		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						save();
						finish();
					}
        		},
        		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						save();
						finish();
					}
				},
				"e635","e616"
        );
        
    }
    
    @Override
	protected void onResume() {
 		super.onResume();
 		// Runs on every resume so the rows match data that child screens may have changed.
 		ui();
  	}
	
	@Override
	protected void onDestroy() {
		// the timer's devices are edited only while this screen is open
		MyApp.scenemanager().setEditingState(false, false, mTimerId, false, 0);
		super.onDestroy();
	}

	public void save(){
		// The picker time is stored first so the timer data persisted next includes it.
		saveTime();
		MyApp.scenemanager().saveDataToPlist();
		ACSettingManager.getPmng().saveTimersToPlistNewAndUploadToServer(this,true);
	}
	
	public void saveTime(){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");  
        // Zero-pads to match the HH:mm pattern, e.g. hour 7 and minute 5 become "07:05".
        String timeString = String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        try{
        	// The parsed Date carries only hour and minute, and its date fields take the parser's
        	// defaults.
        	Date dd = simpleDateFormat.parse(timeString);
        	ACSettingManager.getPmng().setTimerTime(new NSDate(dd), mTimerId);
        }catch(ParseException  e){
        	
        }
	}
    
	public void ui(){
		timerNameText.setText(ACSettingManager.getPmng().getTimerNameAtIndex(mTimerId));
		timerRepeatText.setText(ACSettingManager.getPmng().getTimerRepeatStringAtIndex(mTimerId));
		// Shows the scene manager's count of selected controls as a bare number.
		timerDeviceText.setText(""+MyApp.scenemanager().getAllSelectedControlCount());
	}
	
	@Override
	public void onClick(View v) {
		 // Each case lists two view ids that open the same screen.
		 switch (v.getId()) {
         case R.id.timerName:
		 case R.id.rowName:	 
			 shortStartActivityForResult(InputActivity.class, REQUEST_EDIT_NAME, "type", "home_name",
		                "value", ACSettingManager.getPmng().getTimerNameAtIndex(mTimerId));
			 break;
		 case R.id.timerRepeat:
		 case R.id.rowRepeat:
			 // The repeat screen gets the timer index and stores the week flags itself, so on
			 // return this screen only rereads the repeat text.
			 Intent intent_tr = new Intent(this,TimerRepeatActivity.class);
			 intent_tr.putExtra("extramsgint0", mTimerId);
			 startActivityForResult(intent_tr, REQUEST_EDIT_REPEAT);
			 break;
		 case R.id.timerDevice:
		 case R.id.rowDevices:
			 Intent intent_d = new Intent(this,SceneEditingActivity.class);
			 intent_d.putExtra("extramsgint0", mTimerId);
			 intent_d.putExtra("extramsgtimerboolean", true);
		     startActivityForResult(intent_d, REQUEST_EDIT_DEVICE);
		     break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A result counts only if it equals Defs.RESULT_CODE_OK or RESULT_OK, e.g. RESULT_CANCELED
	    // fails both tests and returns without touching any row.
	    if(resultCode != Defs.RESULT_CODE_OK){
	    	if(resultCode != RESULT_OK){
	    		return;
	    	}
	    }
	    switch (requestCode) {
            case REQUEST_EDIT_NAME:
            	 // The new name arrives under the "home" key and is both stored in the timer data
            	 // and shown.
            	 String homeName = data.getStringExtra("home");
            	 ACSettingManager.getPmng().setTimerName(homeName, mTimerId);
                 timerNameText.setText(homeName);
            	 break;
            case REQUEST_EDIT_REPEAT:
            	 timerRepeatText.setText(ACSettingManager.getPmng().getTimerRepeatStringAtIndex(mTimerId));
            	 break;
            case REQUEST_EDIT_DEVICE:
            	 timerDeviceText.setText(""+MyApp.scenemanager().getAllSelectedControlCount());
            	 break;
        }
	}

	
	
}
