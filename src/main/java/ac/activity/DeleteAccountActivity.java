/*
 * Shows a screen that confirms cancelling the user's account. Cancel closes it, and the delete
 * button sends a cancel request to the server. Once the server succeeds, the screen unbinds each
 * device in the current home, clears stored preferences except a few flags, stops the TCP socket
 * thread and heartbeat, and opens the login screen.
 */
package ac.activity;

import ac.common.HomeSettingManager;
import ac.common.PreferenceManager;
import ac.common.network.DataProvider;
import ac.common.network.TCP.TCPSenderTao;
import ac.entity.Device;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.sytezo.d3a.R;

import java.util.Map;

/**
 * 停用用户信息界面
 *
 */
public class DeleteAccountActivity extends BaseActivity
		implements View.OnClickListener {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_account);

		letSystemBarColorful();
		
		addCustomActionBar(R.string.delete_account_activity_label,
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				}, null, null, null);

		// Both buttons use onClick below, which picks the action by view id.
		getViewAndSetOnClickListener(R.id.cancel, this);
		getViewAndSetOnClickListener(R.id.deleteAccount, this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				finish();
				break;
			case R.id.deleteAccount:
				delete();
				break;

			default:
				break;
		}
	}

	// 删除用户
	private void delete() {
		// No extra fields are added to the base params here, while device deletion adds device_id
		// to the same module and method.
		Map<String, String> params = DataProvider.getBaseParams(
				"eliteall.register",
				"cancel",
				DeleteAccountActivity.this);
		DataProvider dp = DataProvider.getInstance(this);

		DataProvider.CustomRequest<String> requestCacleAccount = new DataProvider.CustomRequest<String>(
				"https://203.0.113.10/eliteall/3187/hosts/openapi/api.php",
				params,
				String.class,
				new Response.Listener<String>() {
					public void onResponse(String obj) {
						try {
							// 解绑当前家庭下的所有设备
							for (Device device : HomeSettingManager.getCurrentHomeJavaObject().getDevicelist()) {
								DataProvider
										.unbindMachineToNewServer(
												DeleteAccountActivity.this,
												device.getInfo().getChat_id().toString(),
												PreferenceManager
														.getCustIDString(DeleteAccountActivity.this));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						// the account is gone: log out as the personal settings do
						PreferenceManager.clearAllExpceptPhoneSoundAndFirstUseFlag(DeleteAccountActivity.this);
						// The socket is stopped and login started before this screen is finished,
						// so pressing back does not return to an account that was already
						// cancelled.
						TCPSenderTao.close_Socket_ReceivingThread_Heartbeat();
						shortStartActivity(LoginActivity.class);
						finish();

					}
				},
				new DataProvider.BaseErrorListener(this),
				false,
				DeleteAccountActivity.this);
		dp.addToRequestQueue(requestCacleAccount);

	}
}
