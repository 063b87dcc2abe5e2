/*
 * Changes the account's mobile number in two steps: request a verification code for the typed
 * number, then submit that code with the same number. getVerfivationCode sends the code request
 * and records the number the code went to. submitChangePhone refuses to submit unless the field
 * still holds that recorded number. The get-code button is throttled by a Boolean tag and a
 * Handler message that re-enables it after 60 seconds. On success, the new number goes back to the
 * caller with RESULT_OK.
 */
package ac.activity;

import ac.common.ACCheck;
import ac.common.network.DataProvider;
import ac.json.GetVerificationCodeResponseCode;
import ac.json.RegisterResponseData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytezo.d3a.R;

import java.util.Map;

public class ChangePhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mobilePhoneEditText;
	private EditText verficationCodeEditText;
	private EditText passwordFirstEdtiText;
	private Button getVerficationCodeButton;
	/**
	 * Holds the number the last verification code was sent to; it is set only when the server
	 * reports that number is not already registered.
	 */
	private String mobilePhoneNumberReceiveVerification = "";
	private Handler handler;
	/**
	 * The message code the handler watches for to re-enable the get-code button.
	 */
	private static final int ENABLE_BUTTON = 10086;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		letSystemBarColorful();

		addCustomActionBar(R.string.changePhoneActivityLabel,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						submitChangePhone();
					}
				}, null, "e616");
		mobilePhoneEditText = (EditText) findViewById(R.id.register_activity_phone_number_edit_text);
		verficationCodeEditText = (EditText) findViewById(R.id.register_activity_verification_code_edit_text);
		passwordFirstEdtiText = (EditText) findViewById(R.id.registerActivityPasswordEditText);
		setOnclickListenerOnTextViewDrawable(this, mobilePhoneEditText,
				verficationCodeEditText, passwordFirstEdtiText);
		getVerficationCodeButton = (Button) getViewAndSetOnClickListener(
				R.id.registerActivityGetVerficationCode, this);
		// The callback returns true for every message, so all messages are consumed here, but only
		// ENABLE_BUTTON has an effect.
		handler = new Handler(new android.os.Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				if (message.what == ENABLE_BUTTON) {
					enableButton(getVerficationCodeButton);
				}
				return true;
			}
		});
	}

	/**
	 * Validation runs in order: password, phone, match with the sent-to number, then code. It
	 * returns at the first failure, so no request goes out.
	 */
	private void submitChangePhone() {
		String password = ACCheck.checkOldPassword(passwordFirstEdtiText, this);
		if (password == null) {
			return;
		}
		final String mobilePhone = ACCheck.checkMobilePhone(mobilePhoneEditText, this);
		if (mobilePhone == null) {
			return;
		}
		// If the user edits the number after a code was sent, submission is blocked until a new
		// code is requested for the edited number.
		if (!mobilePhone.equals(mobilePhoneNumberReceiveVerification)) {
			Toast.makeText(this, R.string.MobileNumberIsChange,
					Toast.LENGTH_SHORT).show();
			return;
		}
		String verficationCode = ACCheck.checkVerificationCode(
				verficationCodeEditText, this);
		if (verficationCode == null) {
			return;
		}
		Map<String, String> postParams = DataProvider.getBaseParams(
				"eliteall.customer",
				"modifyMobile", this);
		postParams.put("mobile_phone", mobilePhone);
		postParams.put("phone_validate_code", verficationCode);
		DataProvider.getInstance(this).addToRequestQueue(
				new DataProvider.CustomRequest(
						"https://203.0.113.10/openapi/api.php", postParams,
						RegisterResponseData.class,
						new Response.Listener<RegisterResponseData>() {
							@Override
							public void onResponse(RegisterResponseData response) {
								// The new number is returned to the caller in the "phone" extra.
								setResult(Activity.RESULT_OK, new Intent().putExtra("phone", mobilePhone));
								finish();
							}
						}, new DataProvider.BaseErrorListener(this), true,
						this));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_activity_phone_number_edit_text:
		case R.id.register_activity_verification_code_edit_text:
		case R.id.registerActivityPasswordEditText:
		case R.id.registerActivityConfirmPasswordEditText: {
			if (view instanceof EditText) {
				((EditText) view).setText("");
			}
			break;
		}
		case R.id.registerActivityGetVerficationCode: {
			// A null tag means the button was never disabled, so the first tap is allowed. A false
			// tag means a request is pending or the 60-second wait has not run out.
			Object tag = getVerficationCodeButton.getTag();
			if (tag == null || (boolean) tag) {
				getVerfivationCode();
				break;
			} else {
				Toast.makeText(this, R.string.register_toast_verification,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
		default:
			showUndefineListenerToast();
			break;
		}
	}

	/**
	 * The validated phone number is held in verificationCode and sent as mobile_phone. When the
	 * server's is_exist is not 1, it is also recorded as the number a code was sent to.
	 */
	private void getVerfivationCode() {
		final String verificationCode = ACCheck.checkMobilePhone(
				mobilePhoneEditText, this);
		if (verificationCode == null) {
			return;
		}
		Map<String, String> postParams = DataProvider.getBaseParams(
				"eliteall.register",
				"sendRegMobileValidateCode");
		postParams.put("mobile_phone", verificationCode);

		// Disabled before the request goes out, so repeated taps cannot send several codes.
		disableButton(getVerficationCodeButton);
		DataProvider.getInstance(this).addToRequestQueue(
				new DataProvider.CustomRequest<GetVerificationCodeResponseCode>(
						"https://203.0.113.10/openapi/api.php", postParams,
						GetVerificationCodeResponseCode.class,
						new Response.Listener<GetVerificationCodeResponseCode>() {
							@Override
							public void onResponse(
									GetVerificationCodeResponseCode response) {
								// An is_exist of 1 means the number is already taken, so the
								// button is re-enabled at once instead of waiting for the timer.
								if (response.getIs_exist() == 1) {
									Toast.makeText(ChangePhoneActivity.this,
											R.string.phoneNumAlradyExist,
											Toast.LENGTH_SHORT).show();
									enableButton(getVerficationCodeButton);
								} else {
									mobilePhoneNumberReceiveVerification = verificationCode;
									Toast.makeText(ChangePhoneActivity.this,
											R.string.verificationSent,
											Toast.LENGTH_SHORT).show();
								}
							}
						}, new DataProvider.BaseErrorListener(this) {
							@Override
							public void onErrorResponse(VolleyError error) {
								super.onErrorResponse(error);
								// A failed request also re-enables the button, so the user can
								// retry without waiting.
								enableButton(getVerficationCodeButton);
							}
						}, false, this));
	}

	private void disableButton(Button button) {
		button.setTag(false);
		button.setTextColor(getResources().getColor(R.color.text_color_gray));
		// This re-enable message stays queued even if enableButton runs earlier; for a tap at t=0,
		// the button is usable again by t=60 s at the latest.
		handler.sendEmptyMessageDelayed(ENABLE_BUTTON, 60000);
	}

	private void enableButton(Button button) {
		button.setTag(true);
		button.setTextColor(getResources().getColor(
				R.color.register_activity_get_verification_code_button_text_color));
	}
}
