/*
 * A camera tile for a room grid. It inflates a button layout, styles it from the settings of
 * control mCtrlId, and routes a short tap on the main button to a camera lookup and a long press
 * to a control dialog. For the CameraHk type, a tap checks the stored serial and the EZOpenSDK
 * access token, then runs GetCamerasInfoListTask in the background. Its result goes to
 * addCameraList, which either opens DetailCameraHkActivity with the matching camera or, on a miss,
 * starts GetSharedCamerasInfoListTask and searches again. The isLongPressed and pressed flags are
 * shared between listeners and decide which handler acts, and both tasks share the progress dialog
 * field, opening it in onPreExecute and closing it in onPostExecute.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.QuickFile;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;

import java.util.List;

public class NewRowCam extends LinearLayout{
	private static final String TAG = "NewRowCam";
	
	private int mCtrlId;
	private Context mContext;
	private Button mEditingButton;
	private Button mDeleteButton;
	private IconText mDeleteIcon;
	private int mFloorId;
	private int mRoomId;
	private InterfaceCall mCall = null;
	
	private RelativeLayout homeRoot;
	private Animation startAnimation;
	private Animation keepAnimation;
	private Animation stopAnimation;
	/**
	 * Set by the long-click listener and cleared by the next click or by a cancelled touch, so the
	 * click that follows a long press does not also run buttonPressed.
	 */
	private boolean isLongPressed = false;
	/**
	 * Null when no dialog is open; it is set by showProgressDialog and cleared by
	 * dismissProgressDialog.
	 */
	private ProgressDialog progressDialogWithMessage;
	
    // blocks repeated presses until the handler resets the flag
    private boolean pressed = false;
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * view. Any message it gets, here the delayed one queued by buttonPressed, clears pressed.
     */
    private final Handler mcheck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pressed = false;
		}
	};

	public NewRowCam(Context context) {
		this(context, null);
	}

	public NewRowCam(Context context, AttributeSet attrs) {
		// Delegates with control, floor and room id 0 and no callback, so a tile built through
		// this constructor styles itself from control 0's settings.
		this(context,attrs, 0, 0, 0, null);
	}

	public NewRowCam(Context context, AttributeSet attrs, int controlid, int floorid, int roomid, InterfaceCall call) {
		super(context, attrs);
		mCtrlId = controlid;
		mContext = context;
		mFloorId = floorid;
		mRoomId = roomid;
		mCall = call;
		
		// Inflating with this view as root attaches the layout's children to it, so the
		// findViewById calls in afterInflate can resolve them; afterInflate must run after this
		// call.
		LayoutInflater.from(context).inflate(R.layout.new_row_button, this);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(lparams);
		
		afterInflate();
	}
		
	public void afterInflate() {
		LinearLayout bg = (LinearLayout)findViewById(R.id.ctrlbg);
		// The stored color string must be a form that Color.parseColor accepts, such as "#RRGGBB";
		// an unparseable value throws IllegalArgumentException and the tile is not built.
		bg.setBackgroundColor(Color.parseColor(ACSettingManager.getPmng().getControlColor(mCtrlId)));

		homeRoot = (RelativeLayout) findViewById(R.id.homeroot);
		Relayout.scaleView(homeRoot);

		startAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_start);
		keepAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_keep);
		stopAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_105_stop);
		
		// When the grow-in animation started on touch down ends, keepAnimation takes over so the
		// tile stays scaled while held; stopAnimation on release or cancel replaces whichever one
		// is running.
		startAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				homeRoot.startAnimation(keepAnimation);
			}
		});

		RelativeLayout titleplace = (RelativeLayout) findViewById(R.id.titleplace);
		Relayout.scaleView(titleplace);
		NameRow nr = new NameRow(mContext);
		nr.settitlestring(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlId));
		nr.settitlecolor(Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mCtrlId)));
		titleplace.addView(nr);
		
		IconText icon = (IconText)findViewById(R.id.icontext);
		// The icon glyph is stored as a hex string and converted to an int code before it is set.
		int icode = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mCtrlId));
		icon.setIcon(icode);
		int color = Color.parseColor(ACSettingManager.getPmng().getControlIconColor(mCtrlId));
		icon.setColor(color);
		Relayout.scaleView(icon);
		
		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLongPressed){
					isLongPressed = false;
				}
				else{
					buttonPressed();
				}
			}
		});
		Relayout.scaleView(button);
		button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					homeRoot.startAnimation(startAnimation);
					break;
				case MotionEvent.ACTION_UP:
					homeRoot.startAnimation(stopAnimation);
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled touch produces no click, so the long-press flag is cleared here
					// instead of in the click listener.
					isLongPressed = false;
					homeRoot.startAnimation(stopAnimation);
					break;
				}
				// Returning false leaves the event unconsumed, so the button's own click and
				// long-click detection still run after these animations start.
				return false;
			}
		});
		button.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				isLongPressed = true;
				longPressed();
				// Returning false means the click is still delivered on release; the isLongPressed
				// flag set above turns that click into a no-op.
				return false;
			}
		});

		mEditingButton = (Button) findViewById(R.id.editingbutton);
		mEditingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editingPressed();
			}
		});
		
		mDeleteButton = (Button) findViewById(R.id.deletegbutton);
		Relayout.scaleView(mDeleteButton);
		mDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePressed();
			}
		});
		mDeleteIcon = (IconText) findViewById(R.id.deleteicon);
		mDeleteIcon.setIcon(0xe634);
		int dcolor = Defs.redColor();
		mDeleteIcon.setColor(dcolor);
		Relayout.scaleView(mDeleteIcon);

		new AniPress(mDeleteButton, mDeleteIcon, Defs.AniType.Scale120);
		new AniPress(mEditingButton, bg, Defs.AniType.Scale95);

		// Both edit controls start hidden; after this only editingPressed and deletePressed change
		// their visibility.
		editingui();
	}

	private void buttonPressed(){
		// A tap within 5000 ms of an accepted tap is ignored; the delayed message sent to mcheck
		// clears the flag.
		if (pressed)
		return;
	  	pressed = true;
	  	mcheck.sendEmptyMessageDelayed(0, 5000);
		MyApp.settingmanager().playClick();
		
		Defs.ControlType type = ACSettingManager.getPmng().getControlTypeAtIndex(mCtrlId);
		
		if (type == Defs.ControlType.CameraRtsp){
			// RTSP cameras take no action here
		}
		else if (type == Defs.ControlType.CameraHk){
			// Without the phone-state permission the SDK is not initialised and mCall is notified
			// with null instead; with no callback, the tap does nothing more.
			if (MyApp.hasPermissionReadPhoneState()){
				MyApp.initEZ();
				hkTask();
			}
			else{
				if (mCall != null){
					mCall.call(null);
				}				
			}
		}
		else{
			Defs.toast("\u672a\u77e5\u63a7\u4ef6\u7c7b\u578b");
		}
	}
	
	private void hkTask(){
		String url = ACSettingManager.getPmng().getControlCameraHkUrl(mCtrlId);
		// An empty stored serial ends the tap with a toast before any SDK call.
		if (url.length() == 0){
			Defs.toast("\u60a8\u672a\u914d\u7f6e\u6444\u50cf\u5934\u5e8f\u5217\u53f7");
			return;
		}

		String acctoken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
		// A non-empty token goes on to fetch the device list; an empty one opens the login page
		// instead.
		if (acctoken.length() > 0){
			getCameraInfoList();
		}
		else{
			MyApp.openLoginPage(mContext);
		}
	}		

	private void editingPressed(){
		MyApp.settingmanager().playClick();
		
		mEditingButton.setVisibility(GONE);
		mDeleteButton.setVisibility(VISIBLE);
		mDeleteIcon.setVisibility(VISIBLE);
		
		// Marks this control as selected in the scene manager while the delete button shows;
		// deletePressed reverses both the selection and the visibility.
		MyApp.scenemanager().setSelected(mCtrlId, true);
	}
	private void deletePressed(){
		MyApp.settingmanager().playClick();
		
		mEditingButton.setVisibility(VISIBLE);
		mDeleteButton.setVisibility(GONE);
		mDeleteIcon.setVisibility(GONE);
		
		MyApp.scenemanager().setSelected(mCtrlId, false);
	}
	private void editingui(){
		mEditingButton.setVisibility(GONE);
		
		mDeleteButton.setVisibility(GONE);
		mDeleteIcon.setVisibility(GONE);
	}
	
	private void longPressed(){
		boolean islock = HomeSettingManager.isChildLockOn();
		if (islock) {
			((BaseActivity) mContext).showToast(R.string.childLockInf);
			return;
		}
		MyApp.settingmanager().playClick();
		Intent intent = new Intent(mContext, DialogActivity.class);
		// The dialog type and control id travel as extras so the dialog knows which control was
		// long-pressed.
		intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK);
		intent.putExtra("extramsgcontrolid", mCtrlId);
		mContext.startActivity(intent);
	}
		
	/**
	 * 显示等待Dialog
	 * 
	 */
	public void showProgressDialog(String waitMsg) {
		// The message is set after show(). Because cancelable is false, back presses do not close
		// the dialog, and only dismissProgressDialog does.
		progressDialogWithMessage = new ProgressDialog(mContext, 0);
		progressDialogWithMessage.show();
		progressDialogWithMessage.setMessage(waitMsg);
		progressDialogWithMessage.setCancelable(false);
	}

	/**
	 * 取消等待Dialog
	 * 
	 */
	public void dismissProgressDialog() {
		// The null check makes a repeat call, or a call with no dialog open, do nothing.
		if (progressDialogWithMessage != null) {
			progressDialogWithMessage.dismiss();
			progressDialogWithMessage = null;
		}
	}

	private class GetCamerasInfoListTask extends AsyncTask<Void, Void, List<EZDeviceInfo>> {

		/**
		 * Non-zero marks a failed fetch. It is written in doInBackground and read in
		 * onPostExecute, which AsyncTask runs on the UI thread after the background work finishes.
		 */
		private int mErrorCode = 0;

		public GetCamerasInfoListTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("");
		}

		@Override
		protected List<EZDeviceInfo> doInBackground(Void... url) {
			if(!ConnectionDetector.isNetworkAvailable(mContext)) {
				// no network available
				this.mErrorCode = 120006;
				return null;
			}
			try {
				// Runs off the UI thread because the SDK call goes to the network; a BaseException
				// becomes its error code and a null result.
				List<EZDeviceInfo> arrayList = EZOpenSDK.getInstance().getDeviceList(0, 99);
				return arrayList;
			} catch (BaseException e) {
				this.mErrorCode = e.getErrorCode();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<EZDeviceInfo> result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			// Each null return in doInBackground also sets mErrorCode, and each list return leaves
			// it 0, so a failure is reported rather than searched.
			if(result != null) {
				addCameraList(result, true);
			} 
			if(this.mErrorCode != 0) {
				this.onError(this.mErrorCode);
			} 
		}

		protected void onError(int errorCode) {
			// The listed codes open the login page directly; any other code first shows a toast
			// with the code appended and then opens the login page as well.
			switch(errorCode) {
			// these codes only reopen the login page
			case 110002:
			case 110003:
			case 120004:
			case 400902:
				MyApp.openLoginPage(mContext);
				break;
			default:
				Defs.toast("\u83b7\u53d6\u8bbe\u5907\u5217\u8868\u5931\u8d25("+errorCode +")");
				MyApp.openLoginPage(mContext);
				break;
			}
		}
	}
	/**
	 * Same flow as GetCamerasInfoListTask, but it reads the shared device list and passes
	 * isMyCamera as false, so a miss ends with a toast instead of another query.
	 */
	private class GetSharedCamerasInfoListTask extends AsyncTask<Void, Void, List<EZDeviceInfo>> {

		private int mErrorCode = 0;

		public GetSharedCamerasInfoListTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("");
		}

		@Override
		protected List<EZDeviceInfo> doInBackground(Void... url) {
			if(!ConnectionDetector.isNetworkAvailable(mContext)) {
				// no network available
				this.mErrorCode = 120006;
				return null;
			}
			try {
				List<EZDeviceInfo> arrayList = EZOpenSDK.getInstance().getSharedDeviceList(0, 99);
				return arrayList;
			} catch (BaseException e) {
				this.mErrorCode = e.getErrorCode();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<EZDeviceInfo> result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if(result != null) {
				addCameraList(result, false);
			} 
			if(this.mErrorCode != 0) {
				this.onError(this.mErrorCode);
			} 
		}

		protected void onError(int errorCode) {
			// Unlike the own-device task, unlisted codes here only show a toast, and 400902 is not
			// among the listed codes.
			switch(errorCode) {
			// these codes reopen the login page, others only show a toast
			case 120004:
			case 110002:
			case 110003:
				MyApp.openLoginPage(mContext);
				break;
			default:
				Defs.toast("\u83b7\u53d6\u8bbe\u5907\u5217\u8868\u5931\u8d25");
				break;
			}
		}
	}
	
	/**
	 * Linear scan over every device and each of its cameras. The first match in list order wins,
	 * and is_found stops the outer loop after the inner break.
	 */
	private void addCameraList(List<EZDeviceInfo> deviceList, boolean isMyCamera) {
		String serialnum = ACSettingManager.getPmng().getControlCameraHkUrl(mCtrlId);

		List<EZCameraInfo> cameralist;
		EZCameraInfo m_CameraInfo;
		EZDeviceInfo m_DeviceInfo;
		boolean is_found = false;
		
		m_CameraInfo = null;
		m_DeviceInfo = null;
		EZDeviceInfo deviceInfo;
		for(int i = 0; i < deviceList.size(); i++) {
			deviceInfo = deviceList.get(i);
			cameralist = deviceInfo.getCameraInfoList();
			for(int j = 0; j < cameralist.size(); j++) {
				EZCameraInfo cameraInfo = cameralist.get(j);
				// Accepts either the bare device serial or "serial:cameraNo", so a stored value of
				// "ABC:1" matches only camera 1 of device ABC, while "ABC" matches its first
				// camera in list order. The profile's serial comes lower-cased, so case is ignored.
				if (cameraInfo.getDeviceSerial().equalsIgnoreCase(serialnum) || serialnum.equalsIgnoreCase(cameraInfo.getDeviceSerial() + ":" + cameraInfo.getCameraNo())){
					m_CameraInfo = cameraInfo;
					m_DeviceInfo = deviceInfo;
					is_found = true;
					break;
				}
			}
			if (is_found){
				break;
			}
		}

		// The matched camera and its device are passed to the detail screen along with the
		// control, floor and room ids.
		if (is_found){
			Intent intent = new Intent(mContext, DetailCameraHkActivity.class);
			intent.putExtra("extramsgint0", mCtrlId);
			intent.putExtra("extramsgint1", mFloorId);
			intent.putExtra("extramsgint2", mRoomId);
			intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", m_CameraInfo);
			intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", m_DeviceInfo);
			mContext.startActivity(intent);
			return;
		}

		// not among own devices: search the shared devices next
		if(isMyCamera) {
			GetSharedCamerasInfoListTask m_asyncTask = new GetSharedCamerasInfoListTask();
			m_asyncTask.execute(new Void[0]);
		}
		else{
			Defs.toast("\u60a8\u7684\u6d77\u5eb7\u8d26\u53f7\u4e2d\uff0c\u672a\u627e\u5230\u5e8f\u5217\u53f7\u4e3a " + serialnum + " \u7684\u6444\u50cf\u5934\u3002\u60a8\u53ef\u4ee5\u5728APP\"\u8424\u77f3\u4e91\u89c6\u9891\"\u4e2d\u6dfb\u52a0\u6444\u50cf\u5934\uff0c\u6216\u5c06\u6b64\u6444\u50cf\u5934\u5171\u4eab\u5230\u5f53\u524d\u8d26\u53f7\u3002");
		}
	}
	
	private void getCameraInfoList() {
		// A new task is created on each call because an AsyncTask instance can be executed only
		// once.
		GetCamerasInfoListTask m_asyncTask = new GetCamerasInfoListTask();
		m_asyncTask.execute(new Void[0]);
	}
}
