/*
 * Shows one device's details, which arrive as a JSON intent extra. From here the user can edit the
 * IP and position, show a QR code, open engineering debug, restore factory settings or delete the
 * device. After creation the local copy is replaced by the server's chat group list, and the
 * screen closes if the device is no longer found there. Admins get the edit rows wired to this
 * activity, while other users get a warning toast and have the QR code and debug entries hidden.
 * Edited values come back through onActivityResult and update both the labels and the in-memory
 * device.
 */
package ac.activity;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import ac.common.PreferenceManager;
import ac.common.network.DataProvider;
import ac.common.network.TCP.TCPSenderTao;
import ac.entity.Device;
import ac.exception.CommonError;
import ac.exception.SpcificMethodError;
import ac.json.DeleteDeviceResponse;
import ac.json.GetChatToken;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytezo.d3a.R;

import java.util.Map;

public class DeviceSettingActivity extends BaseActivity implements OnClickListener {

	/**
	 * These request codes only need to differ from each other. onActivityResult matches them to
	 * decide which field the returned text updates.
	 */
	private static final int REQUEST_POSITION = 807;// 位置编辑界面

	private static final int REQUEST_IP = 4324;// IP编辑界面

	private static final int REQUEST_NAME = 2343;// 名称编辑界面

	/**
	 * Parsed from the intent, then replaced by the server's copy once the group list loads. Every
	 * request reads its chat id.
	 */
	private Device device;

	private View qrcodeButton;
	private TextView deviceName;
	private TextView deviceIP;
	private TextView devicePosition;
	private View debugButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_setting);
		letSystemBarColorful();

		addCustomActionBar(R.string.deviceDetail, new OnClickListener() {
			public void onClick(View v) {
				finishSetting();
			}
		}, null, null, null);

		debugButton = getViewAndSetOnClickListener(R.id.deviceActivityEngineerDebugButton, this);
		getViewAndSetOnClickListener(R.id.deviceSettingRestoreFactorySetting, this);
		getViewAndSetOnClickListener(R.id.deleteDevice, this);

		// inflateUIContent must run before changeUIDependenceUser, because it assigns qrcodeButton
		// and the non-admin branch hides that button.
		device = Device.fromJsonString(getIntent().getStringExtra("device"));
		inflateUIContent();

		changeUIDependenceUser();

		// If the refreshed list no longer holds this chat id, the device was removed elsewhere and
		// the screen closes. On failure, the values from the intent stay on screen.
		HomeSettingManager.getChatGroupList(this, new HomeSettingManager.AsynHomeInfoListener() {
			@Override
			public void onSuccess() {
				DeviceSettingActivity.this.device = HomeSettingManager
						.getDeviceById(DeviceSettingActivity.this.device.getInfo().getChat_id());
				if (DeviceSettingActivity.this.device == null) {
					finish();
				} else {
					inflateUIContent();
				}

			}

			@Override
			public void onFail() {
			}
		});

	}

	private void changeUIDependenceUser() {
		// Only admins get this activity as the click listener for the IP and position rows, so
		// only their taps reach the child lock checks and the editor in onClick.
		if (HomeSettingManager.isAdmin(PreferenceManager.getCustID(this))) {
			// 功能
			getViewAndSetOnClickListener(R.id.deviceIPButton, this);
			getViewAndSetOnClickListener(R.id.devicePositionButton, this);

			// 拥有者
			TextView ownerLabel = (TextView) findViewById(R.id.ower_label);
			ownerLabel.setText(ownerLabel.getText().toString());
		} else {

			// 功能
			qrcodeButton.setVisibility(View.GONE);
			findViewById(R.id.qrcode_label).setVisibility(View.GONE);

			// 拥有者
			((TextView) findViewById(R.id.ower_label)).setText(getString(R.string.ower_label_user));

			// 修改IP，修改位置
			OnClickListener warnListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					showToast(getString(R.string.can_not_edit_device));
				}
			};
			getViewAndSetOnClickListener(R.id.deviceIPButton, warnListener);
			getViewAndSetOnClickListener(R.id.devicePositionButton, warnListener);
			debugButton.setVisibility(View.GONE);
			findViewById(R.id.debug_label).setVisibility(View.GONE);

		}

	}

	private void inflateUIContent() {
		deviceName = (TextView) findViewById(R.id.deviceName);
		deviceName.setText(device.getInfo().getName());

		deviceIP = (TextView) findViewById(R.id.deviceIP);
		deviceIP.setText(device.getInfo().getIp());

		// This runs again after the server refresh. Setting the same listener a second time leaves
		// a single listener.
		qrcodeButton = getViewAndSetOnClickListener(R.id.deviceQRCode, this);

		devicePosition = (TextView) findViewById(R.id.devicePosition);
		devicePosition.setText(device.getPosition());

	}

	private void showQRCode() {

		// toQRCodeString embeds the chat token returned for this device id into the string that
		// QRCodeActivity displays.
		Map<String, String> params = DataProvider.getBaseParams(
				"eliteall.chat",
				"getChatToken",
				this);

		params.put("device_id", device.getInfo().getChat_id().toString());
		DataProvider dp = DataProvider.getInstance(this);

		DataProvider.CustomRequest<GetChatToken>
				deviceInfoRequest = new DataProvider.CustomRequest<GetChatToken>(
				"https://203.0.113.10/eliteall/3187/hosts/openapi/api.php",
				params,
				GetChatToken.class,
				new Response.Listener<GetChatToken>() {
					public void onResponse(GetChatToken token) {
						shortStartActivity(QRCodeActivity.class,
								"device",
								device.toQRCodeString(token.t),
								"type",
								"type_device"

						);
					}
				},
				new DataProvider.BaseErrorListener(this),
				false,
				DeviceSettingActivity.this);
		dp.addToRequestQueue(deviceInfoRequest);
	}

	private void finishSetting() {
		finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.deviceQRCode:// 二维码
				showQRCode();
				break;
			case R.id.deviceIPButton:// IP
				// Each action except the QR code first checks the child lock. The current value
				// and device id go to InputActivity, whose result is read under input_content.
				if (HomeSettingManager.isChildLockOn()) {
					showToast(R.string.childLockInf);
				} else {
					shortStartActivityForResult(InputActivity.class,
							REQUEST_IP,
							"type",
							"deviceIP",
							"value",
							device.getInfo().getIp(),
							"deviceId",
							device.getInfo().getChat_id().toString());
				}
				break;
			case R.id.devicePositionButton:// 位置
				if (HomeSettingManager.isChildLockOn()) {
					showToast(R.string.childLockInf);
				} else {
					shortStartActivityForResult(InputActivity.class,
							REQUEST_POSITION,
							"type",
							"devicePosition",
							"value",
							device.getPosition(),
							"deviceId",
							device.getInfo().getChat_id().toString());
				}
				break;
			case R.id.deviceActivityEngineerDebugButton:// 工程调试
				if (HomeSettingManager.isChildLockOn()) {
					showToast(R.string.childLockInf);
				} else {
					shortStartActivity(CloudBackupAndEngineerDebugActivity.class,
							"type",
							"debug",
							"deviceId",
							device.getInfo().getChat_id().toString());
				}

				break;
			case R.id.deleteDevice:// 删除设备

				if (HomeSettingManager.isChildLockOn()) {
					showToast(R.string.childLockInf);
				} else {
					// Same module and method as the account cancel request, with device_id added
					// so the request refers to this device.
					Map<String, String> params = DataProvider.getBaseParams(
							"eliteall.register",
							"cancel",
							this);

					params.put("device_id", String.valueOf(device.getInfo().getChat_id()));
					showProgressDialog();
					DataProvider dpx = DataProvider.getInstance(this);
					DataProvider.CustomRequest<DeleteDeviceResponse>
							requestx = new DataProvider.CustomRequest<DeleteDeviceResponse>(
							"https://203.0.113.10/eliteall/3187/hosts/openapi/api.php",
							params,
							DeleteDeviceResponse.class,
							new Response.Listener<DeleteDeviceResponse>() {
								// On success the device is unbound, removed from the current
								// home's list and the TCP connection status refreshed, in that
								// order, before the screen closes.
								public void onResponse(DeleteDeviceResponse obj) {
									DataProvider.unbindMachineToNewServer(DeviceSettingActivity.this,
											device.getInfo().getChat_id().toString(),
											PreferenceManager.getCustIDString(DeviceSettingActivity.this));
									DeviceSettingActivity.this.dismissProgressDialog();
									HomeSettingManager.deleteDeviceFromCurrent();
									TCPSenderTao.refreshDeviceConnectStatus();
									finish();
								}
							},
							new DataProvider.BaseErrorListener(this) {

								@Override
								public void onErrorResponse(VolleyError error) {
									super.onErrorResponse(error);
									DeviceSettingActivity.this.dismissProgressDialog();
									// Both error types are matched on exact message text. A match
									// means the server no longer links this device, so it is also
									// removed locally, but the screen stays open.
									if (error instanceof CommonError) {

										if (error.getMessage().equals("no join"))// 该设备已被删除
											HomeSettingManager.deleteDeviceFromCurrent();

									} else if (error instanceof SpcificMethodError) {
										if (error.getMessage().equals("您没有当前硬件"))// 该设备已被删除
											HomeSettingManager.deleteDeviceFromCurrent();

									}

								}
							},
							false,
							this);
					dpx.addToRequestQueue(requestx);
				}

				break;
			case R.id.deviceSettingRestoreFactorySetting:// 恢复出厂设置
				//判断童锁，如果童锁锁定，则不能随便恢复出厂设置
				if (HomeSettingManager.isChildLockOn()){
					showToast(R.string.childLockInf);
					return;
				}
				new AlertDialog.Builder(DeviceSettingActivity.this)
						.setTitle(R.string.restoreFactorySettingDialogTitle)
						.setMessage(R.string.restoreFactorySettingDialogMessage)
						.setNegativeButton(R.string.restoreFactorySettingDialogNegativeButtonText,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int whichButton) {
										playTouchSound();
									}
								}).setPositiveButton(R.string.restoreFactorySettingDialogPositiveButtonText,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
														int whichButton) {
										playTouchSound();
										dialog.dismiss();

										//restore to factory setting
										showProgressDialog();
										// The progress dialog stays up until the download listener
										// reports back. After success, the object from getPmng()
										// is reloaded so the restored values are used.
										ACSettingManager.downloadRestoreCurrentDeviceFile(new ACSettingManager.DownloadTask.DownloadListener() {
											@Override
											public void onSuccess() {
												showToast("恢复出厂设置成功");
												DeviceSettingActivity.this.dismissProgressDialog();
												ACSettingManager.getPmng().load();
											}

											@Override
											public void onFail(String errorMsg) {
												showToast("恢复出厂设置失败，请联系您的经销商");
												DeviceSettingActivity.this.dismissProgressDialog();
											}
										});


									}
								}).show();

				break;
			default:
				// Any other view id routed to this listener shows a toast saying the handler is
				// undefined.
				showUndefineListenerToast();
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Only the IP and position codes change the screen, and any
		// other code does nothing.
		if (resultCode == RESULT_OK) {
			String newValue = data.getStringExtra("input_content");
			switch (requestCode) {
				case REQUEST_IP:// IP
					deviceIP.setText(newValue);
					device.getInfo().setIp(newValue);
					break;
				case REQUEST_POSITION:// 位置
					devicePosition.setText(newValue);
					device.setPosition(newValue);
					break;

				default:
					break;
			}

		}

	}

}
