/*
 * Lets the user whose phone number is stored in preferences request an SMS verification code, then
 * submit it to open a cloud service for that number. The phone field is filled from preferences
 * and disabled, so every request uses the stored number. The get-code button's tag is a shared
 * flag: disableButton sets it false and schedules a message 60 seconds later, which the handler
 * turns back into enableButton. onClick reads that flag to choose between requesting a code and
 * showing a wait toast. Submitting checks the code first; on success it requests an access token
 * and closes.
 */
package ac.activity;

import ac.common.ACCheck;
import ac.common.PreferenceManager;
import ac.network.EzHttpClient;
import ac.network.EzResponse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.d3a.defs.Defs;
import com.sytezo.MyApp;
import com.sytezo.d3a.R;

public class OpenYsActivity extends BaseActivity implements View.OnClickListener {

	private EditText mobilePhoneEditText, verficationCodeEditText,
			passwordFirstEdtiText, passwordSecondEditText;
	private CheckBox isAgreeCheckBox;
	private String mobilePhoneNumberReceiveVerification = "";
	private Button getVerficationCodeButton;

	private Handler handler;
	/**
	 * What-code of the delayed message that re-enables the get-code button; the handler acts only
	 * on this value.
	 */
	private static final int ENABLE_BUTTON = 10086;
	private boolean isFindPassword;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openys);
		letSystemBarColorful();
		addCustomActionBar(R.string.open_ys_activity_label, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		}, null, "e616");
		mobilePhoneEditText = (EditText) findViewById(R.id.register_activity_phone_number_edit_text);
		mobilePhoneEditText.setText(PreferenceManager.getPhone(MyApp
				.context()));
		mobilePhoneEditText.setEnabled(false);
		verficationCodeEditText = (EditText) findViewById(R.id.register_activity_verification_code_edit_text);

		setOnclickListenerOnTextViewDrawable(this, verficationCodeEditText);

		getVerficationCodeButton = (Button) getViewAndSetOnClickListener(
				R.id.registerActivityGetVerficationCode, this);

		// Created before any click can reach disableButton, which posts to it; messages with other
		// codes are consumed with no effect.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == ENABLE_BUTTON) {
					enableButton(getVerficationCodeButton);
				}
				return true;
			}
		});

	}

	private void submit() {

		String regVeriCode = ACCheck.checkVerificationCode(
				verficationCodeEditText, this);

		// A null or empty result means the check rejected the input, so submit stops before any
		// network call.
		if (null == regVeriCode || 0 == regVeriCode.length()) {
			return;
		}

		EzHttpClient.openYsService(PreferenceManager.getPhone(MyApp.context()), regVeriCode,new EzHttpClient.ResponseHandler() {
			
			@Override
			public void onSuccess(EzResponse response) {
				Defs.toast("成功开通萤石云服务");
				// No handler is passed, so this screen does not react to the token request's
				// outcome and finishes right away.
				EzHttpClient.getAccessToken(PreferenceManager.getPhone(MyApp.context()), null);
				finish();
			}
			
			@Override
			public void onFailure(EzResponse response) {
				if(response!=null)
				Defs.toast(response.getMsg());
			}
		});

	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.registerActivityGetVerficationCode:
			Object tag = getVerficationCodeButton.getTag();
			// A null tag counts as enabled, so the first tap is allowed before any request has set
			// the flag.
			if ((tag == null || (Boolean) tag)) {
				getVerfivationCode();
			} else {
				Toast.makeText(OpenYsActivity.this,
						R.string.register_toast_verification, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.register_activity_verification_code_edit_text:
			// Reached through the text field's drawable listener; tapping it clears the typed
			// code.
			if (clickedView instanceof EditText) {
				((EditText) clickedView).setText("");
			}
			break;
		default:
			showUndefineListenerToast();
			break;
		}
	}

	private void getVerfivationCode() {
		disableButton(getVerficationCodeButton);
		EzHttpClient.getSmsCode(PreferenceManager.getPhone(MyApp.context()), new EzHttpClient.ResponseHandler() {
			
			@Override
			public void onSuccess(EzResponse response) {
				Defs.toast("验证码已发送");
			}
			
			@Override
			public void onFailure(EzResponse response) {
				// Re-enables at once on failure so the user can retry without waiting; the pending
				// delayed message still fires later and sets the same state.
				enableButton(getVerficationCodeButton);
				if (response!= null)
					Defs.toast(response.getMsg());
				
			}
		});
	}

	private void disableButton(Button button) {
		button.setTag(false);
		button.setTextColor(getResources().getColor(R.color.text_color_gray));
		// The tag, not setEnabled, blocks repeats, so the button stays tappable during the 60000
		// ms cooldown and shows a toast instead.
		handler.sendEmptyMessageDelayed(ENABLE_BUTTON, 60000);
	}

	private void enableButton(Button button) {
		button.setTag(true);
		button.setTextColor(getResources().getColor(
				R.color.register_activity_get_verification_code_button_text_color));
	}
}
