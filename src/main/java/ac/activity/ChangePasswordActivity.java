/*
 * Lets the signed-in user change their password; the action bar's right button runs
 * changePassword, which validates the fields and posts a modifyPassword request. On success, the
 * new password is stored through MyApp.savePassword and the screen closes, and tapping a field's
 * registered drawable clears that field.
 */
package ac.activity;

import ac.common.ACCheck;
import ac.common.network.DataProvider;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.android.volley.Response;
import com.sytezo.MyApp;
import com.sytezo.d3a.R;

import java.util.Map;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText passwordFirstEdtiText;
	private EditText passwordSecondEdtiText;
	private EditText passwordoldEdtiText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		letSystemBarColorful();

		addCustomActionBar(R.string.change_password_activity_label,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						changePassword();
					}
				}, null, "e616");
		passwordFirstEdtiText = (EditText) findViewById(R.id.registerActivityPasswordEditText);
		passwordSecondEdtiText = (EditText) findViewById(R.id.registerActivityConfirmPasswordEditText);
		passwordoldEdtiText = (EditText) findViewById(R.id.oldPasswordEditText);
		setOnclickListenerOnTextViewDrawable(this, passwordSecondEdtiText,
				passwordoldEdtiText, passwordFirstEdtiText);
	}

	/**
	 * The checks run in order: the new password pair, then the old password, then inequality. The
	 * method returns at the first failing check, so no request is sent.
	 */
	private void changePassword() {
		String password = ACCheck.checkPassword(passwordFirstEdtiText,
				passwordSecondEdtiText, this);
		if (password == null) {
			return;
		}
		String passwordOld = ACCheck.checkOldPassword(passwordoldEdtiText, this);
		if (passwordOld == null) {
			return;
		}
		// An unchanged password is refused locally with a toast instead of being sent to the
		// server.
		if (password.equals(passwordOld)) {
			showToast(getString(R.string.oldPassWordEqualNewPassword));
			return;
		}
		Map<String, String> postParams = DataProvider
				.getBaseParams("eliteall.login",
						"modifyPassword", this);
		postParams.put("new_password", password);
		// Both new_password and confirm_password get the single value returned by checkPassword.
		postParams.put("confirm_password", password);
		postParams.put("old_password", passwordOld);
		DataProvider.getInstance(this).addToRequestQueue(
				new DataProvider.CustomRequest<String>("https://203.0.113.10/openapi/api.php",
						postParams, String.class,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// The locally stored password is replaced only after the server
								// accepts the change, so a failed request leaves it untouched.
								MyApp.savePassword(password);
								finish();
							}
						}, new DataProvider.BaseErrorListener(this), true,
						this));
	}

	@Override
	public void onClick(View view) {
		// Only the three password fields are expected here, via the listener set in onCreate; any
		// other id shows the undefined-listener toast.
		int id = view.getId();
		switch (id) {
		case R.id.oldPasswordEditText:
		case R.id.registerActivityPasswordEditText:
		case R.id.registerActivityConfirmPasswordEditText: {
			if (view instanceof EditText) {
				((EditText) view).setText("");
			}
			break;
		}
		default:
			showUndefineListenerToast();
			break;
		}
	}
}
