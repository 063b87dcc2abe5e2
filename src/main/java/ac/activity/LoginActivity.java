/*
 * Signs a user in with a phone number and password, and offers entry points to registration and
 * password recovery. login validates both fields and posts a login request; its success handler
 * stores the user id, password and profile, then waits for ACSettingManager.init before moving on.
 * loginSuc starts a TCP login on a background thread and opens the home screen, or opens the
 * personal settings screen when the saved profile is incomplete. Registration returns through
 * onActivityResult, which refills the phone number.
 */
package ac.activity;

import ac.common.ACCheck;
import ac.common.ACSettingManager;
import ac.common.Constant;
import ac.common.PreferenceManager;
import ac.common.network.DataProvider;
import ac.common.network.TCP.TCPSenderTao;
import ac.entity.Customer;
import ac.json.LoginResponseData;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytezo.MyApp;
import com.sytezo.d3a.R;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText userNameEditText;
	private EditText passwordEditText;
	/**
	 * Request code matched in onActivityResult so that only a result from registration refills the
	 * user name.
	 */
	private static final int ADD_NEW_USER = 4324;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference name is derived from the stored current user id. It is set again after a
		// successful login, once the new id has been stored.
		Constant.setMyPreferenceName(PreferenceManager.getCurrentUserId(this)
				.toString());
		setContentView(R.layout.activity_login);
		userNameEditText = (EditText) findViewById(R.id.login_activity_username);
		userNameEditText.setText(PreferenceManager.getPhone(this));
		passwordEditText = (EditText) findViewById(R.id.login_activity_password);
		passwordEditText.setText("");

		String intentFrom = getIntent().getStringExtra("activity_from");
		if (intentFrom != null) {
			intentFrom.equals("RegisterActivity");
		}
		boolean isOffLine = getIntent()
				.getBooleanExtra("isOffLine", false);
		// When opened because the session went offline, a non-cancelable dialog is shown. Its
		// message comes from the "dialogInf" extra, and 0 selects the default offline message.
		// Pressing confirm just closes it.
		if (isOffLine) {
			int offlineMessage = getIntent().getIntExtra("dialogInf",
					0);
			if (offlineMessage == 0) {
				offlineMessage = R.string.offlineMessage;
			}
			new AlertDialog.Builder(this).setCancelable(false)
					.setMessage(offlineMessage)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}
		getViewAndSetOnClickListener(R.id.login_activity_add_new_user_button,
				this);
		getViewAndSetOnClickListener(R.id.find_password, this);
		// A single listener serves both fields; the instanceof check lets it clear whichever
		// TextView was tapped.
		setOnclickListenerOnTextViewDrawable(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				if (clickedView instanceof TextView) {
					((TextView) clickedView).setText("");
				}
			}
		}, passwordEditText, userNameEditText);

		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// 2 is EditorInfo.IME_ACTION_GO. Returning true only for that action leaves other
				// keyboard actions to their default handling.
				if (actionId == 2) {
					login();
					handled = true;
				}
				return handled;
			}
		});
		

		getViewAndSetOnClickListener(R.id.login_activity_login_button,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						login();
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * The user name is checked before the password, so an empty user name stops the attempt before
	 * the password is checked. The progress dialog shown here is dismissed on a request error or
	 * when settings initialisation finishes either way.
	 */
	private void login() {
		final String username = ACCheck.checkEmpty(userNameEditText, this,
				R.string.phoneNumberEmptyInf);
		if (username == null)
			return;
		final String password = ACCheck.checkEmpty(passwordEditText, this,
				R.string.passwordEmptyInf);
		if (password == null)
			return;
		Map<String, String> params = DataProvider.getBaseParams(
				"eliteall.login", "login");
		params.put("user_name", username);
		params.put("password", password);
		showProgressDialog();
		DataProvider.CustomRequest<LoginResponseData> request = new DataProvider.CustomRequest<LoginResponseData>(
				"https://203.0.113.10/service/3187/hosts/openapi/api.php", params, LoginResponseData.class,
				new Response.Listener<LoginResponseData>() {

					@Override
					public void onResponse(LoginResponseData arg0) {
						// The new user id must be stored before the preference name is rebuilt
						// from it, so that saveUserInf below writes into the new user's preference
						// store.
						PreferenceManager.setCurrentUser(LoginActivity.this,
								arg0.getUser().getCust_id());
						MyApp.savePassword(password);
						Constant.setMyPreferenceName(PreferenceManager
								.getCurrentUserId(LoginActivity.this)
								.toString());
						Customer user = arg0.getUser();
						// The phone saved with the profile is the typed user name, which onCreate
						// and onActivityResult later read back through getPhone.
						user.setPhone(username);
						PreferenceManager.saveUserInf(user, LoginActivity.this);
						ACSettingManager.init(LoginActivity.this,
								new ACSettingManager.DownloadTask.DownloadListener() {

									@Override
									public void onSuccess() {
										dismissProgressDialog();
										loginSuc();
									}

									@Override
									public void onFail(String errorMsg) {
										// When settings fail to load, the dialog closes and the
										// user stays on the login screen.
										dismissProgressDialog();
									}
								});
					}
				}, new DataProvider.BaseErrorListener(this) {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						super.onErrorResponse(arg0);
						// The base listener handles the error first, then the progress dialog is
						// closed.
						dismissProgressDialog();
					}
				}, this);
		DataProvider.getInstance(getApplicationContext()).addToRequestQueue(
				request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the phone number just registered goes into the user name field
		if (requestCode == ADD_NEW_USER && resultCode == RESULT_OK) {
			userNameEditText.setText(PreferenceManager.getPhone(this));
		}
	}

	private void autoLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TCPSenderTao.loginToTCPServer();
			}
		}).start();
		shortStartActivity(HomeActivity.class);

	}

	/**
	 * The TCP login runs on its own thread so this method returns at once and navigation is not
	 * held up.
	 */
	private void loginSuc() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				TCPSenderTao.loginToTCPServer();
			}
		}).start();
		// With a complete profile the home screen opens and this activity is not finished here.
		// Otherwise the personal settings screen opens with "isFirst" set to "yes", and this
		// activity finishes.
		if (PreferenceManager.getUserInf(this).infComplete()) {
			shortStartActivity(HomeActivity.class);
		} else {
			String[] extraInf = { "isFirst", "yes" };
			shortStartActivity(PersonalSettingActivity.class, extraInf);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Registration is started for a result so that the new phone number can be filled in.
		// Password recovery opens the same activity with "is_find_password" set to "yes" and
		// expects no result.
		switch (v.getId()) {
		case R.id.login_activity_add_new_user_button:
			shortStartActivityForResult(RegisterActivity.class, ADD_NEW_USER);
			break;
		case R.id.find_password:
			String[] extra = { "is_find_password",
					"yes" };
			shortStartActivity(RegisterActivity.class, extra);
			break;
		}
	}

	private void getToken() {
	}

}
