/*
 * Runs one screen in two modes, picked by the TYPE string extra: cloud backup and engineer debug.
 * In backup mode the download and upload rows call HomeSettingManager directly, with a progress
 * dialog shown until the listener answers. In debug mode those same rows open BackupOptActivity or
 * a QR capture screen instead, and a third row opens BackupOptActivity for upload. Any child
 * screen that returns RESULT_OK closes this one. The mode is kept in a static field written by
 * onCreate and read by onClick, so onCreate must run before any click is handled.
 */
package ac.activity;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import ac.common.network.DataProvider;
import ac.common.network.TCP.TCPSenderTao;
import ac.json.UploadConfigResponse;
import ac.zxing.activity.CaptureActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytezo.InterfacePost;
import com.sytezo.MyApp;
import com.sytezo.SettingListProject;
import com.sytezo.d3a.R;

import java.io.File;

public class CloudBackupAndEngineerDebugActivity extends BaseActivity
		implements View.OnClickListener, InterfacePost {
	/**
	 * Values of the TYPE extra; onClick treats exactly "backup" as backup mode and every other
	 * value as engineer mode.
	 */
	public static final String TYPE_COULD_BACKUP = "backup";
	public static final String TYPE_ENGINEER_DEBUG = "debug";
	public static final String TYPE = "type";
	/**
	 * Static, so it is shared by all instances and a newer instance overwrites the mode of an
	 * older one still on the back stack.
	 */
	private static String currentActivityType;
	/**
	 * Request codes for child screens; onActivityResult ignores them and checks only the result
	 * code.
	 */
	private static final int REQUEST_QRCODE = 10086;
	private final static int REQUEST_ENGINEER_UPLOAD_CONFIG = 1328;
	private final static int REQUEST_ENGINEER_THIRDROW_CONFIG = 1329;
	private final static int REQUEST_ENGINEER_DOWNLOAD_CONFIG = 104328;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_backup_and_engineer_debug);
		letSystemBarColorful();
		addCustomActionBar(R.string.couldBackupActivityTitle,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}, null, null, null);
		// The caller must put a TYPE extra, because getStringExtra returns null without it and the
		// equals call below would then throw.
		currentActivityType = getIntent().getStringExtra(TYPE);
		if (currentActivityType.equals(TYPE_ENGINEER_DEBUG)) {
			changeViewToEngineerDebug();

			// The third row gets a click listener only in debug mode, so its case in onClick is
			// reached only there.
			getViewAndSetOnClickListener(R.id.engineer_third_row_cell, this);
		} else {
			hideThirdRow();
		}
		// Runs in both modes, after the debug texts are set, so label1 and label2 stay hidden
		// whichever mode is shown.
		hideAllHeader();
		getViewAndSetOnClickListener(R.id.cloudBackupActivityDownloadLayout,
				this);
		getViewAndSetOnClickListener(R.id.cloudBackupActivityUploadLayout, this);
	}

	private void hideAllHeader() {
		findViewById(R.id.cloud_backup_and_engineer_debug_label1).setVisibility(
				View.GONE);
		findViewById(R.id.cloud_backup_and_engineer_debug_label2).setVisibility(
				View.GONE);
	}

	private void hideThirdRow() {
		findViewById(R.id.engineer_third_row_header).setVisibility(View.GONE);
		findViewById(R.id.engineer_third_row_cell).setVisibility(View.GONE);
	}

	private void changeViewToEngineerDebug() {
		setCustomerTitle(R.string.engineerDebugActivityTitle);
		changeTextViewText(R.id.cloud_backup_and_engineer_debug_label1,
				R.string.engineerDebugActivityLabel1);
		changeTextViewText(R.id.cloud_backup_and_engineer_debug_label11,
				R.string.engineerDebugActivityLabel11);
		changeTextViewText(R.id.cloud_backup_and_engineer_debug_label12,
				R.string.engineerDebugActivityLabel12);
		changeTextViewText(R.id.cloud_backup_and_engineer_debug_label2,
				R.string.engineerDebugActivityLabel2);
		changeTextViewText(R.id.cloud_backup_and_engineer_debug_label21,
				R.string.engineerDebugActivityLabel21);
		changeTextViewText(R.id.cloud_backup_and_engineer_debug_label22,
				R.string.engineerDebugActivityLabel22);
		changeImageViewSrc(R.id.cloud_backup_and_engineer_debug_Icon1,
				R.drawable.setting_fragment_home_icon);
		changeImageViewSrc(R.id.cloud_backup_and_engineer_debug_Icon2,
				R.drawable.setting_fragment_home_icon);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen without setting its own result, so the caller does not receive the
		// child's RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cloudBackupActivityDownloadLayout:
			if (currentActivityType.equals(TYPE_COULD_BACKUP)) {
				showProgressDialog(R.string.downloadWaitingMessage);
				HomeSettingManager.downloadConfig(
						CloudBackupAndEngineerDebugActivity.this,
						new ACSettingManager.DownloadTask.DownloadListener() {
							@Override
							public void onSuccess() {
								dismissProgressDialog();
								Toast.makeText(
										CloudBackupAndEngineerDebugActivity.this,
										R.string.downloadHomeConfigSuccess,
										Toast.LENGTH_SHORT).show();
								// Refreshes the device connection state after a new home config
								// has been downloaded, before the screen closes.
								TCPSenderTao.refreshDeviceConnectStatus();
								// Sets RESULT_OK before finish so the screen that started this one
								// can tell that the download succeeded.
								setResult(Activity.RESULT_OK);
								finish();
							}

							@Override
							public void onFail(String str) {
								dismissProgressDialog();
								// The listener reports "404" when no stored config exists; null
								// and every other string show the generic failure dialog.
								if (str != null && str.equals("404")) {
									showAlertDialog(R.string.downloadHomeConfigNone);
								} else {
									showAlertDialog(R.string.downloadHomeConfigFailed);
								}
							}
						});
			} else {
				// The two strings are handed to shortStartActivityForResult together with the
				// request code, which picks the download variant of BackupOptActivity.
				String keys[] = { "type", "download_configure" };
				shortStartActivityForResult(BackupOptActivity.class,
						REQUEST_ENGINEER_DOWNLOAD_CONFIG, keys);

			}
			break;
		case R.id.cloudBackupActivityUploadLayout:
			if (currentActivityType.equals(TYPE_COULD_BACKUP)) {
				showProgressDialog(R.string.backupWaitingMessage);
				HomeSettingManager.uploadConfig(
						CloudBackupAndEngineerDebugActivity.this,
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								showAlertDialog(R.string.uploadHomeConfigFailed);
								dismissProgressDialog();
							}
						}, new Response.Listener<UploadConfigResponse>() {
							@Override
							public void onResponse(UploadConfigResponse response) {
								setResult(Activity.RESULT_OK);
								showToast(R.string.uploadHomeConfigSuccess);
								// finish only schedules destruction, so dismissProgressDialog on
								// the next line still runs.
								finish();
								dismissProgressDialog();
							}
						});
			} else {
				Intent intent = new Intent(this, CaptureActivity.class);
				// Opens the QR scanner in config mode; if it returns RESULT_OK, onActivityResult
				// closes this screen.
				intent.putExtra("type", "type_config");
				startActivityForResult(intent, REQUEST_QRCODE);
			}
			break;
		case R.id.engineer_third_row_cell: {
			String keys[] = { "type", "upload_configure" };
			shortStartActivityForResult(BackupOptActivity.class,
					REQUEST_ENGINEER_UPLOAD_CONFIG, keys);

		}
			break;
		default:
			break;
		}
	}

	private void uploadDeviceConfig() {
		String configPath = HomeSettingManager.getCurrentProfileName();
		if (configPath == null) {
			showToast("请先下载文件");
			return;
		}
		final File file = new File(configPath);
		if (!file.exists()) {
			showToast("请先下载文件");
			return;
		}
		showProgressDialog();

		ACSettingManager.uploadDeviceSetting(
				this,
				HomeSettingManager.getCurrentDeviceId(),
				new DataProvider.BaseErrorListener(
						CloudBackupAndEngineerDebugActivity.this) {
					@Override
					public void onErrorResponse(
							com.android.volley.VolleyError error) {
						super.onErrorResponse(error);
						showToast("保存配制文件失败");
						dismissProgressDialog();
					}
				},
				new Response.Listener<UploadConfigResponse>() {

					@Override
					public void onResponse(UploadConfigResponse response) {
						dismissProgressDialog();
						showToast("保存配制文件成功");
						finish();
					}
				}, file);
	}

	@Override
	public void postDone(int n) {
	}

	@Override
	public void postStart() {
		// Runs when a post starts; only if the post manager reports success does it open the
		// project settings list with profile id 0.
		if (MyApp.postmanager().getSuc()) {
			Intent intent = new Intent(this, SettingListProject.class);
			intent.putExtra("extramsgprofileid", 0);
			startActivity(intent);
		}
	}

	private void print(String tag, String tag_classname, String toprint) {
	}

}
