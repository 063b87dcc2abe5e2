/*
 * Registers a device with the server under a chosen or fixed name, then tries to fetch its restore
 * configuration before returning the device to the caller. onCreate reads the device as JSON from
 * the "device" extra, along with the "fixedName" flag. onClick validates the name and posts the
 * registration. On success it stores the device at the current home index and downloads the
 * restore file by chat id. If the download fails, the device is added to the current home and a
 * dialog offers to open CaptureActivity, whose RESULT_OK ends this screen in onActivityResult.
 */
package ac.activity;

import ac.common.ACCheck;
import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import ac.common.PreferenceManager;
import ac.common.network.DataProvider;
import ac.entity.Device;
import ac.zxing.activity.CaptureActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytezo.d3a.R;

import java.util.Map;

public class ChangeDeviceNameActivity extends BaseActivity implements
		OnClickListener {
	private EditText deviceNameEditText;
	private boolean fixedName;
	private Device device;
	/**
	 * Request code for starting CaptureActivity; onActivityResult ignores the code, so any
	 * RESULT_OK result closes the screen.
	 */
	private static int REQUEST_QRCODE = 1234;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_device);
		// Must be set before anything else, because onClick and every callback below read device;
		// the extra is parsed as a JSON string.
		device = Device.fromJsonString(getIntent().getStringExtra("device"));
		letSystemBarColorful();
		addCustomActionBar(R.string.add_device_activity_label,
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				}, null, null, null);
		getViewAndSetOnClickListener(R.id.addNewDevice, this);
		deviceNameEditText = (EditText) findViewById(R.id.changeDeviceActivityName);
		// When fixedName is true, the field shows "10008+" plus the chat id and is locked.
		// Otherwise the listener registered through setOnclickListenerOnTextViewDrawable clears
		// the tapped EditText.
		fixedName = getIntent().getBooleanExtra("fixedName", false);
		if (fixedName) {
			deviceNameEditText.setText("10008+"
					+ device.getInfo().getChat_id());
			deviceNameEditText.setEnabled(false);
			deviceNameEditText.setFocusable(false);
			deviceNameEditText.setClickable(false);
		} else {
			setOnclickListenerOnTextViewDrawable(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v instanceof EditText) {
						((EditText) v).setText("");
					}
				}
			}, deviceNameEditText);
		}
	}

	@Override
	public void onClick(View view) {
		// The fixed form is the default, and the validated field text replaces it only when the
		// name is editable; for chat id 42 the default is "10008+42".
		String name = "10008+"
				+ device.getInfo().getChat_id();
		if (!fixedName) {
			// Given a limit of 16 and messages for the empty and too-long cases; a null result
			// stops the submission at the check below.
			name = ACCheck.checkLength(deviceNameEditText, this, 16,
					R.string.deviceNameEmptyInf,
					R.string.deviceNameEmptyTooLong);
		}
		if (name == null) {
			return;
		}
		Map<String, String> postParams = DataProvider.getBaseParams(
				"eliteall.register",
				"registerDevice", this);
		postParams.put("cust_class", "10008");
		postParams.put("device_id", device.getInfo().getChat_id().toString());
		postParams.put("introduce", HomeSettingManager.getCurrentHomeName());
		postParams.put("mac", device.getAuthCode());
		postParams.put("name", name);
		postParams.put("register_from", "1");
		postParams.put("ip", device.getInfo().getIp());
		postParams.put("comment", device.getInfo().getChat_id().toString());
		// The local Device takes the new name and current customer id before the request, so the
		// JSON later handed back to the caller carries both.
		device.getInfo().setName(name);
		device.getInfo().setCreator_cust_id(
				PreferenceManager.getCustID(ChangeDeviceNameActivity.this));
		// The progress dialog stays up through registration and the download that follows it. It
		// is dismissed on download success, on download failure, or on a request error.
		showProgressDialog();
		DataProvider.getInstance(ChangeDeviceNameActivity.this).addToRequestQueue(
				new DataProvider.CustomRequest<String>(
						"https://203.0.113.10/openapi/api.php", postParams, String.class,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// the gateway joins the current home, so its configuration keeps its own id
								HomeSettingManager.setDevice(HomeSettingManager.getHomeIndex(), device);
								// The restore file is looked up by the device's chat id, which is
								// passed as the last argument.
								ACSettingManager.downloadRestoreDeviceFileById(
										new ACSettingManager.DownloadTask.DownloadListener() {
											@Override
											public void onSuccess() {

												// Reloads the object returned by getPmng so the
												// downloaded file takes effect before the result is
												// returned.
												ACSettingManager
														.getPmng()
														.load();
												dismissProgressDialog();
												setResult(
														Activity.RESULT_OK,
														new Intent()
																.putExtra(
																		"device",
																		device.toString()));
												finish();
											};

											@Override
											public void onFail(String str) {
												// RESULT_OK is set even though the download failed,
												// so the caller still receives the registered device
												// whichever later path finishes this screen.
												dismissProgressDialog();
												setResult(
														Activity.RESULT_OK,
														new Intent()
																.putExtra(
																		"device",
																		device.toString()));
												// The dialog appears only after the device has been
												// added to the current home; if that call fails, the
												// screen simply finishes.
												HomeSettingManager
														.addDeviceToCurrentHomeAndGetChatGroupList(
																device,
																ChangeDeviceNameActivity.this,
																new HomeSettingManager.AsynHomeInfoListener() {

																	@Override
																	public void onSuccess() {
																		AlertDialog.Builder builder = new AlertDialog.Builder(
																				ChangeDeviceNameActivity.this);
																		builder.setTitle("扫二维码下载配置文件");
																		builder.setMessage("未检测到出厂配置文件，请您扫码下载");
																		builder.create();
																		// 设置取消按钮
																		builder.setNegativeButton(
																				"取消",
																				new DialogInterface.OnClickListener() {

																					@Override
																					public void onClick(
																							DialogInterface dialog,
																							int which) {
																						finish();
																					}
																				});
																		// 设置确定按钮
																		builder.setPositiveButton(
																				"确定",
																				new DialogInterface.OnClickListener() {
																					@Override
																					public void onClick(
																							DialogInterface dialog,
																							int which) {
																						Intent intent = new Intent(
																								ChangeDeviceNameActivity.this,
																								CaptureActivity.class);
																						intent.putExtra(
																								"type",
																								"type_config");
																						// Started for a result with type "type_config";
																						// onActivityResult closes this screen when the
																						// scanner returns RESULT_OK.
																						startActivityForResult(
																								intent,
																								REQUEST_QRCODE);
																					}
																				});
																		builder.show();

																	}

																	@Override
																	public void onFail() {
																		finish();
																	}
																});
											};
										},
										device.getInfo().getChat_id()
												.toString());
							}
						}, new DataProvider.BaseErrorListener(this) {
							@Override
							public void onErrorResponse(VolleyError error) {
								// The base listener's own error handling runs first, then the
								// progress dialog shown before the request is removed.
								super.onErrorResponse(error);
								dismissProgressDialog();
							};
						}, false, this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
}
