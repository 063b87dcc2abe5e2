/*
 * Collects a text value whose meaning depends on the TYPE string extra, then validates and applies
 * it. onCreate uses that type to choose the title, hint and keyboard, and prefills the field from
 * the VALUE extra. The action bar's confirm button calls finishInput, which branches on the same
 * type. Depending on the type, it returns the text to the caller through setResult, saves it
 * through SaveUserInf or a server request, or stores it in a settings manager. The type field is
 * set once in onCreate and read by both methods.
 */
package ac.activity;

import ac.common.ACCheck;
import ac.common.Constant;
import ac.common.HomeSettingManager;
import ac.common.PreferenceManager;
import ac.common.network.DataProvider;
import ac.common.network.SaveUserInf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.sytezo.d3a.R;
import com.example.lixue.testrxjava.manager.ConfigureManager;

import java.util.Map;

public class InputActivity extends BaseActivity {

	/**
	 * input2 is made visible only for TYPE_CHILD_LOCK_LOCK, because that branch of finishInput
	 * passes both fields to checkPassword.
	 */
	private EditText input,input2;
	/**
	 * Key of the intent extra that must hold one of the TYPE_ constants below; it selects both the
	 * screen setup and the save path.
	 */
	public static final String TYPE = "type";

	public static final String TYPE_NEW_HOME = "new_home";
	public static final String TYPE_SAVE_NICKNAME = "save_nickname";
	public static final String TYPE_EMAIL = "save_email";
	public static final String TYPE_HOME_NAME = "home_name";
	public static final String TYPE_TIMER_NAME = "timer_name";

	/**
	 * Key of the optional intent extra whose text is placed in the field when the screen opens.
	 */
	public static final String VALUE = "value";

	public static final String TYPE_CHILD_LOCK_OPEN = "childLockOff";
	public static final String TYPE_CHILD_LOCK_LOCK = "childLockOn";
	public static final String TYPE_DEVICE_NAME = "deviceName";
	public static final String TYPE_DEVICE_IP = "deviceIP";
	public static final String TYPE_DEVICE_POSITION ="devicePosition";
	public static final String TYPE_OUT_DOOR_IP ="outdoorIp";
	public static final String TYPE_IN_DOOR_ADDRESS ="indoorAddress";

	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_home);

		// Each branch below calls type.equals, so starting this activity without the TYPE extra
		// throws a NullPointerException here.
		type = getIntent().getStringExtra(TYPE);

		input = (EditText) findViewById(R.id.inputText);
       input2= (EditText) findViewById(R.id.inputText2);
		int actionBarLabelResid =R.string.settingFragmentOutdoorIP;
        int hintResid;
		// Each branch chooses a title and a hint, and some also change the keyboard. The device
		// and address types use one string for both title and hint, and an unrecognised type gets
		// 0 for both.
		if(type.equals(TYPE_NEW_HOME)){
			actionBarLabelResid = R.string.add_home_activity_label;
			hintResid = R.string.add_home_activity_hint;
		}else if(type.equals(TYPE_SAVE_NICKNAME)){
			actionBarLabelResid = R.string.save_nickname;
			hintResid = R.string.save_nickname_hint;
		}else if(type.equals(TYPE_EMAIL)){
			actionBarLabelResid = R.string.save_email;
			hintResid = R.string.save_email_hint;
			input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_CLASS_TEXT);
		}else if(type.equals(TYPE_HOME_NAME)){
			actionBarLabelResid = R.string.changeHomeName;
			hintResid = R.string.input_home_name_hint;
		}else if(type.equals(TYPE_TIMER_NAME)){
			actionBarLabelResid = R.string.changeTimerName;
			hintResid = R.string.input_timer_name_hint;
		}else if (type.equals(TYPE_CHILD_LOCK_OPEN)) {

			input.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_NUMBER);
			hintResid = R.string.childLockPasswordTitleHint;
			actionBarLabelResid = R.string.childLockPasswordTitle;
		}else if(type.equals(TYPE_CHILD_LOCK_LOCK)){
			input.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_NUMBER);
			// A second field is shown only when setting a lock, since the confirm step reads both
			// fields.
			input2.setVisibility(View.VISIBLE);
			hintResid = R.string.childLockPasswordTitleHint;
			actionBarLabelResid = R.string.childLockPasswordTitle;
            
		}else if(type.equals(TYPE_DEVICE_NAME)){
			String deviceName = getIntent().getStringExtra("content");
			hintResid = actionBarLabelResid = R.string.settingFragmentDeviceNameLabel;
		}else if(type.equals(TYPE_DEVICE_IP)){
			String deviceIp = getIntent().getStringExtra("content");
			input.setInputType(InputType.TYPE_CLASS_PHONE);
			hintResid = actionBarLabelResid = R.string.settingFragmentIPLabel;
		}else if(type.equals(TYPE_DEVICE_POSITION)){
			String devicePosition = getIntent().getStringExtra("content");
			hintResid = actionBarLabelResid = R.string.settingFragmentDevicePosition;
		}else if(type.equals(TYPE_OUT_DOOR_IP)){
			input.setInputType(InputType.TYPE_CLASS_PHONE);
			hintResid = actionBarLabelResid = R.string.settingFragmentOutdoorIP;
		}else if(type.equals(TYPE_IN_DOOR_ADDRESS)){
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			hintResid = actionBarLabelResid = R.string.settingFragmentIndoorAddress;
		}else{
			hintResid = actionBarLabelResid = 0;
		}

		// If VALUE is absent the field starts empty. Setting the selection to the length puts the
		// cursor after the last character, so a prefilled "Home" of length 4 leaves the cursor at
		// position 4.
		input.setText(getIntent().getStringExtra(VALUE));
		int length = input.length();
		input.setSelection(length);
		// Tapping the field's drawable clears the text.
		setOnclickListenerOnTextViewDrawable(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				input.setText("");
			}
		}, input);
		input.setHint(hintResid);
		
		letSystemBarColorful();
		// The left button finishes without calling setResult, so the caller receives
		// RESULT_CANCELED. The right button runs finishInput.
		addCustomActionBar(actionBarLabelResid, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishInput();
			}
		}, null, "e616");
	}

	/**
	 * 点击右上角的√时进行一些数据检查，然后向服务器请求数据

	 */
	private void finishInput(){
    	// Each ACCheck call returns null when the input fails its check; the method then returns
    	// and the screen stays open for correction.
    	if(type.equals(TYPE_NEW_HOME)){
    		// A new home name is limited to 16 characters and is only handed back to the caller
    		// under the key "home"; nothing is sent to a server here.
    		final String home = ACCheck.checkLength(input, this, 
    				16, R.string.homeNameEmptyToastInf, R.string.homeNameEmptyTooLong);
    		if(home==null)return;
    		setResult(Activity.RESULT_OK,new Intent().putExtra("home", home));
    		finish();
    	}else if(type.equals(TYPE_SAVE_NICKNAME)){
    		final String nickname = ACCheck.checkLength(input, this, 
    				16, R.string.nickNameEmptyToastInf, R.string.nickNameEmptyTooLong);
    		if(nickname==null)return;
    		// The nickname is sent under the field "cust_name". The local copy is written and the
    		// screen closed only in onSuccess, so on failure the user sees a toast and can retry.
    		new SaveUserInf(this, new SaveUserInf.savedListener() {
				
				@Override
				public void onSuccess(Context c) {
					PreferenceManager.saveNickName(InputActivity.this, nickname);
					finish();
				}
				
				@Override
				public void onFail(Context c) {
					showToast("修改昵称失败");
				}
			}).save("cust_name", nickname);
    	}else if(type.equals(TYPE_EMAIL)){
    		final String email = ACCheck.checkEmail(input, this);
    		if(email==null)return;
    		new SaveUserInf(this, new SaveUserInf.savedListener() {
				
				@Override
				public void onSuccess(Context c) {
					// The email is written to the per-user preference file named by
					// Constant.MY_PREFERENCE_NAME, opened with mode 0 (MODE_PRIVATE).
					PreferenceManager.saveEmail(InputActivity.this.getSharedPreferences(Constant.MY_PREFERENCE_NAME, 0), email);
					finish();
				}
				
				@Override
				public void onFail(Context c) {
					showToast("修改email失败");
				}
			}).save("email", email);
    	}else if(type.equals(TYPE_HOME_NAME)||
    			type.equals(TYPE_TIMER_NAME)){
    		// Timer names reuse the home-name length limit, toasts and result key "home", so the
    		// caller reads both from the same extra.
    		String home = ACCheck.checkLength(input, this, 
    				16, R.string.homeNameEmptyToastInf, R.string.homeNameEmptyTooLong);
    		if(home==null)return;
    		setResult(Activity.RESULT_OK,new Intent().putExtra("home", home));
    		finish();
    	}else if(type.equals(TYPE_CHILD_LOCK_OPEN)){
    		// Unlocking only requires a non-empty code, while locking checks both fields through
    		// checkPassword before the code is returned.
    		String password = ACCheck.checkEmpty(input, this, R.string.childPasswordEmptyInf);
    		if(password==null)return;
    		setResult(Activity.RESULT_OK, new Intent().putExtra("childLockPassword", password));
    		finish();
        }else if(type.equals(TYPE_CHILD_LOCK_LOCK)){
        	String password = ACCheck.checkPassword(input, input2, this);
        	if(password==null)return;
        	setResult(Activity.RESULT_OK, new Intent().putExtra("childLockPassword", password));
    		finish();
        }else if(type.equals(TYPE_DEVICE_NAME)){
        	final String inputContent = ACCheck.checkEmpty(input, this, R.string.deviceNameEmptyInf);
        	if(inputContent==null)return;
        	// The device name is sent with method setChatInfoByField, field "name" and the device
        	// id from the "deviceId" extra. The result and HomeSettingManager are updated only in
        	// the response listener; errors go to BaseErrorListener and the screen stays open.
        	Map<String, String> params = DataProvider.getBaseParams("eliteall.chat", 
    				"setChatInfoByField", this);
    		params.put("value", inputContent);
    		params.put("field", "name");
    		params.put("chat_id", (getIntent().getStringExtra("deviceId")));
    		DataProvider.CustomRequest<String> request = new DataProvider.CustomRequest<String>("https://203.0.113.10/service/3187/hosts/openapi/api.php", 
	    			params, String.class, new Response.Listener<String>() {
	    				@Override
	    				public void onResponse(String arg0) {
	    					setResult(Activity.RESULT_OK, new Intent().putExtra("input_content", inputContent));
	    					HomeSettingManager.setCurrentDeviceName(inputContent);
	    					finish();
	    				}
	    			}, new DataProvider.BaseErrorListener(this), true, this);
    		DataProvider.getInstance(this).addToRequestQueue(request);
        }else if(type.equals(TYPE_DEVICE_IP)){
        	// Same request as for the name, but validated by checkIP and sent with field "ip".
        	final String inputContent = ACCheck.checkIP(input, this);
        	if(inputContent==null)return;
        	Map<String, String> params = DataProvider.getBaseParams("eliteall.chat", 
    				"setChatInfoByField", this);
    		params.put("value", inputContent);
    		params.put("field", "ip");
    		params.put("chat_id", (getIntent().getStringExtra("deviceId")));
    		DataProvider.CustomRequest<String> request = new DataProvider.CustomRequest<String>("https://203.0.113.10/service/3187/hosts/openapi/api.php", 
	    			params, String.class, new Response.Listener<String>() {
	    				@Override
	    				public void onResponse(String arg0) {
	    					setResult(Activity.RESULT_OK, new Intent().putExtra("input_content", inputContent));
	    					HomeSettingManager.setCurrentDeviceIp(inputContent);
	    					finish();
	    				}
	    			}, new DataProvider.BaseErrorListener(this), true, this);
    		DataProvider.getInstance(this).addToRequestQueue(request);
        }else if(type.equals(TYPE_DEVICE_POSITION)){
        	// The position is stored locally and returned without any server request.
        	String inputContent = ACCheck.checkEmpty(input, this, R.string.devicePositionEmpty);
        	if(inputContent==null)return;
        	HomeSettingManager.setCurrentDevicePosition(inputContent);
        	setResult(Activity.RESULT_OK, new Intent().putExtra("input_content", inputContent));
        	finish();
        }else if(type.equals(TYPE_OUT_DOOR_IP)){
        	// The outdoor IP and indoor address are stored in ConfigureManager without setResult,
        	// so the caller sees RESULT_CANCELED even after a successful save.
        	String ip = ACCheck.checkIP(input, this);
        	if(ip==null)return;
        	ConfigureManager.setOutDoorIP(ip);
        	finish();
        }else if(type.equals(TYPE_IN_DOOR_ADDRESS)){
        	String address = ACCheck.checkIndoorAddress(input, this);
        	if(address==null)return;
        	ConfigureManager.setDeviceName(address);
        	finish();
        }
	}
}
