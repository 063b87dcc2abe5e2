/*
 * Runs one of five credential-gated backup actions chosen by the "type" extra: cloud upload or
 * download of the home configuration, engineer download of a project file, engineer upload of the
 * current device configuration, or generation of a configuration QR code. The two cloud modes
 * compare the typed credentials with the locally stored ones and then call HomeSettingManager
 * directly. The three engineer modes send a login through the shared post manager and continue in
 * postDone once it reports back. Later steps open a project list or QR screen for a result, and
 * onActivityResult turns their success into this screen's RESULT_OK.
 */
package ac.activity;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import ac.common.PreferenceManager;
import ac.common.network.DataProvider;
import ac.common.network.TCP.TCPSenderTao;
import ac.entity.Device;
import ac.entity.Home;
import ac.json.UploadConfigResponse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.d3a.defs.Defs;
import com.sytezo.InterfacePost;
import com.sytezo.MyApp;
import com.sytezo.SettingListProject;
import com.sytezo.d3a.R;

import java.io.File;

public class BackupOptActivity extends BaseActivity implements OnClickListener,InterfacePost
{
	/**
	 * Values of the PARAMETER_NAME extra; any value not matching the first four selects QR code
	 * generation.
	 */
	public  final static String COULD_UPLOAD_BACKUP = "upload_backup";
	public  final static String COULD_DOWNLOAD_BACKUP = "download_backup";
	public  final static String ENGINEER_DOWNLOAD_CONFIGURE = "download_configure";
	public  final static String ENGINEER_UPLOAD_CONFIGURE = "upload_configure";
	public  final static String ENGINEER_GEN_QRCODE = "engineer_gen_qrcode";
	public static final String PARAMETER_NAME = "type";
	private static final int REQUEST_FOR_PROJECT_FILE = 2134;
	private static final int REQUEST_FOR_GEN_QRCODE = 2135;
	private EditText password;
	private EditText userName;
	/**
	 * Mode read once in onCreate and compared again in onClick and postDone.
	 */
	private String type;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_opt);
		password = (EditText) findViewById(R.id.backupOptPassword);
		userName = (EditText) findViewById(R.id.backupOptUsername);
		 letSystemBarColorful();
		Intent intent = getIntent();
		type = intent.getStringExtra(PARAMETER_NAME);
		// Defaults used unless a branch overrides them. The upload-configure and QR modes set no
		// button string, so they keep the download-configure button text.
		int addCustomActionId = R.string.backupOptActivityUpload;
		int submitButtonRes = R.string.downloadConfigureButtonText;
		if (type.equals(COULD_UPLOAD_BACKUP))
		{
			addCustomActionId = R.string.backupOptActivityUpload;
			submitButtonRes = R.string.backupOptActivityButtonTextUpload;
		}
		else if (type.equals(COULD_DOWNLOAD_BACKUP))
		{
			addCustomActionId = R.string.backupOptActivityDownload;
			submitButtonRes = R.string.backupOptActivityButtonTextDownload;
		}
		else if (type.equals(ENGINEER_DOWNLOAD_CONFIGURE))
		{
			addCustomActionId = R.string.downloadConfigureLabel;
			submitButtonRes = R.string.downloadConfigureButtonText;

			findViewById(R.id.downConfigureLabel).setVisibility(View.VISIBLE);
			// Engineer modes prefill the username that postDone stored after the last successful
			// login.
			userName.setText(Defs.getFromSP("savedusername"));
			userName.setSelection(userName.getSelectionStart());
		}
		else if (type.equals(ENGINEER_UPLOAD_CONFIGURE))
		{
			addCustomActionId = R.string.uploadConfigureLabel;
			userName.setText(Defs.getFromSP("savedusername"));
			userName.setSelection(userName.getSelectionStart());
			findViewById(R.id.downConfigureLabel).setVisibility(View.VISIBLE);
		}
		else
		{
			addCustomActionId = R.string.engineerThirdRowText3;
			// prefill the saved username
			userName.setText(Defs.getFromSP("savedusername"));
			userName.setSelection(userName.getSelectionStart());
			findViewById(R.id.downConfigureLabel).setVisibility(View.VISIBLE);
		}
		addCustomActionBar(addCustomActionId,new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BackupOptActivity.this.finish();
			}
		}, null, null,null);
		((Button)getViewAndSetOnClickListener(R.id.backupOptSubmit, this)).setText(submitButtonRes);
		// Tapping the right-hand drawable area of either field clears that field's text.
		setOnclickListenerOnTextViewDrawable(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v instanceof TextView) {
					((TextView)v).setText("");
				}
			}
		}, password,userName);
		
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.backupOptSubmit)
		{
			if (type.equals(COULD_UPLOAD_BACKUP))
			{ // upload to clound 
				// Cloud modes contact no login service here. The typed name and password must
				// equal the ones PreferenceManager stored, otherwise only a failure toast is
				// shown.
				if (checkUsernameAndPassword()) 
				{
					showProgressDialog();
					HomeSettingManager.uploadConfig(this, new Response.ErrorListener(){

						@Override
						public void onErrorResponse(VolleyError error)
						{
							Toast.makeText(BackupOptActivity.this, R.string.uploadHomeConfigFailed, Toast.LENGTH_SHORT).show();
							dismissProgressDialog();
						}},new Response.Listener<UploadConfigResponse>(){
						@Override
						public void onResponse(UploadConfigResponse response)
						{
							setResult(RESULT_OK);
							BackupOptActivity.this.finish();
							dismissProgressDialog();
						}});
				}
				else
				{
					Toast.makeText(this, R.string.loginFail, Toast.LENGTH_SHORT).show();
				}
			}
			else if (type.equals(COULD_DOWNLOAD_BACKUP))
			{ // download from clound
				if (checkUsernameAndPassword())
				{
					showProgressDialog();
					HomeSettingManager.downloadConfig(this, new ACSettingManager.DownloadTask.DownloadListener()
					{
						@Override
						public void onSuccess()
						{
							dismissProgressDialog();
							Toast.makeText(BackupOptActivity.this, R.string.downloadHomeConfigSuccess, Toast.LENGTH_SHORT).show();
							// Device connection status is refreshed before the screen reports
							// success and closes.
							TCPSenderTao.refreshDeviceConnectStatus();
							setResult(RESULT_OK);
							BackupOptActivity.this.finish();
						}
						@Override
						public void onFail(String errorCode)
						{
							dismissProgressDialog();
							// A "404" (not found) code gets the no-backup message; a null code or
							// any other code falls back to the generic failure text.
							if (errorCode!=null && errorCode.equals("404"))
							{
								Toast.makeText(BackupOptActivity.this, R.string.downloadHomeConfigNone, Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(BackupOptActivity.this, R.string.downloadHomeConfigFailed, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				else
				{
					Toast.makeText(this, R.string.loginFail, Toast.LENGTH_SHORT).show();
				}
			}
			else if (type.equals(ENGINEER_DOWNLOAD_CONFIGURE))
			{ // download from server
				showProgressDialog();
				// The post manager is shared app-wide, so this activity registers itself as the
				// callback before each login, and postDone runs when the request finishes. All
				// three engineer branches are identical here and differ only afterwards, in
				// postDone.
				MyApp.postmanager().setPost(this);
				MyApp.postmanager().postLogin(userName.getText().toString(), password.getText().toString());
			}
			else if (type.equals(ENGINEER_UPLOAD_CONFIGURE))
			{ // upload to server
				showProgressDialog();
				MyApp.postmanager().setPost(this);
				MyApp.postmanager().postLogin(userName.getText().toString(), password.getText().toString());
			}
			else
			{ // gen qrcode
				showProgressDialog();
				MyApp.postmanager().setPost(this);
				MyApp.postmanager().postLogin(userName.getText().toString(), password.getText().toString());
			}
		}
	}
	
	/**
	 * True only when both typed values exactly equal the stored credentials; the comparison is
	 * case-sensitive and untrimmed.
	 */
	private boolean checkUsernameAndPassword()
	{
		if (password.getText().toString().equals(PreferenceManager.getPassword(this))
				&& userName.getText().toString().equals(PreferenceManager.getUsername(this)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void postStart()
	{
	}

	/**
	 * Called by the post manager once the login from onClick completes; the id argument is not
	 * used.
	 */
	@Override
	public void postDone(int id)
	{
		dismissProgressDialog();
		// On a failed login a login-failure toast is shown and the screen stays open, so the user
		// can retry.
		if (!MyApp.postmanager().getSuc())
		{
			showToast("登录失败");
			return;
		}

		// Only a successful engineer login stores the username for prefilling next time.
		Defs.saveToSP("savedusername", userName.getText().toString());
		if (type.equals(ENGINEER_DOWNLOAD_CONFIGURE))
		{
			Intent intent = new Intent(this, SettingListProject.class);
			// The project list is opened for a result; onActivityResult treats its RESULT_OK as a
			// finished download.
			startActivityForResult(intent, REQUEST_FOR_PROJECT_FILE);
		}
		else if (type.equals(ENGINEER_UPLOAD_CONFIGURE)) {
			
			// Upload needs a profile file already saved locally. A null name or a path with no
			// file both show a "download the file first" prompt and stop.
			String fileName = HomeSettingManager.getCurrentProfileName();
			if (fileName == null) {
				showToast("请先下载文件");
				return;
			}
			File uploadFile = new File(fileName);
			if (!uploadFile.exists()) {
				showToast("请先下载文件");
				return;
			}
			// The upload runs asynchronously with its own dialog and toasts. showConfigQRCode is
			// called right away, without waiting for the upload result.
			showProgressDialog();
			ACSettingManager.uploadDeviceSetting(this,HomeSettingManager.getCurrentDeviceId(), new DataProvider.BaseErrorListener(this){
				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					dismissProgressDialog();
				}
			}, new Response.Listener<UploadConfigResponse>() {
				@Override
				public void onResponse(UploadConfigResponse response) {
					dismissProgressDialog();
					showToast("上传配置文件成功！");
				}
			}, uploadFile);
			
			showConfigQRCode();
		}
		else
		{
			showConfigQRCode();
		}
	}

	/**
	 * Opens the QR code screen with the current device encoded for configuration. If there is no
	 * current home or no current device, nothing happens and this screen stays open.
	 */
	private void showConfigQRCode() {
		Home currentHome = HomeSettingManager.getCurrentHomeJavaObject();
		if (currentHome!=null) {
			Device currentDevice = currentHome.getCurrentDevice();
			if (currentDevice!=null) {
				Intent intent = new Intent(this,QRCodeActivity.class);
				intent.putExtra("device", currentDevice.toQRCodeString(""));
				intent.putExtra("type", "type_config");
				startActivityForResult(intent, REQUEST_FOR_GEN_QRCODE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the project list or the QR screen closes this screen with
		// RESULT_OK; the project list case also shows a download-success toast.
		if (resultCode==RESULT_OK)
		{
			if (requestCode==REQUEST_FOR_PROJECT_FILE)
			{
				showToast("下载成功");
				setResult(RESULT_OK);
				finish();
			}
			else if (requestCode==REQUEST_FOR_GEN_QRCODE)
			{
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
