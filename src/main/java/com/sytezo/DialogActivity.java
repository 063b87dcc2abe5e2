/*
 * Hosts one settings dialog or picker, chosen by the integer dialog type in the launching Intent,
 * and reports the outcome to the caller. onCreate copies the ids, flags and RGB values from the
 * Intent extras into fields and presets an error result. inflateEverything then shows a
 * SimpleDialogFragment, one of the input dialogs or a list, or starts SelectIconActivity straight
 * away. Answers come back through the button and cancel callbacks, onListItemSelected, call, and
 * onActivityResult for the icon, color, gallery and crop activities. These write through
 * ACSettingManager.getPmng() or HomeSettingManager, and most paths end in didfinish. mControlType
 * is set while building the long-click list and read again when an item is chosen, and tempUri
 * carries the crop output file from launch to result.
 */
package com.sytezo;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import ac.common.PreferenceManager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.d3a.defs.BaseFragmentActivity;
import com.d3a.defs.Defs;
import com.d3a.defs.IconSelect;
import com.d3a.defs.LS;
import com.d3a.defs.QuickFile;
import com.d3a.defs.Settings;
import com.sytezo.d3a.R;
import com.videogo.openapi.EZOpenSDK;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.io.IOException;

/**
 * The dialog library reports button and cancel events through the first two interfaces, the list
 * dialogs report the chosen row through DialogListListener, and DialogInputRGB hands its values
 * back through InterfaceCall.call.
 */
public class DialogActivity extends BaseFragmentActivity
    implements ISimpleDialogListener,
			ISimpleDialogCancelListener,	DialogListListener, InterfaceCall{// Every dialog has the answer and cancel callback
	
	/**
	 * Read from the launching Intent and used only to open the profile input dialog.
	 */
	private int mProfileID;
	/**
	 * Scene index used to read and write scene icon and color, and passed to sendSceneCommands; it
	 * defaults to 0 when the extra is missing.
	 */
	private int mSceneID = 0;
	private int mFloorID = 0;// use mFloorID to pass floor id
	private int mRoomID = 0;// use mRoomID to pass room id
	/**
	 * When true, scene icon and color go through the camera variants of the getters and setters,
	 * keyed by mSceneID, this flag and mCameraButtonIndex.
	 */
	private boolean mIsCamera = false;
	private int mCameraButtonIndex = 0;
	/**
	 * Passed unchanged to sendSceneCommands when the scene reconfirm dialog is accepted.
	 */
	private boolean mIsSceneButton = false;
	/**
	 * Compared with the Defs.DIAGLOG_TYPE_* constants in inflateEverything, onListItemSelected and
	 * didfinish. The same list position means different things under different types, so this
	 * field decides how a chosen row is handled.
	 */
	private int mDialogType = 0;// 0: scene command, 1: account setting, 2: project exporting, 3:profile edit
								// 17: 修改设备
	
	private int mControlID = 0;
	/**
	 * For the blind (DButton) icon edit, 0 selects the left button and 1 the right, and other
	 * values read and write nothing. For MButton it is passed as the button index.
	 */
	private int mButtonID = 0;
	/**
	 * Set only in the control long-click branch of inflateEverything. onListItemSelected reads it
	 * for positions 2 and 4, so it stays null under every other dialog type.
	 */
	private Defs.ControlType mControlType;
	private String deviceId;
	/**
	 * Crop output file. It is created just before the crop activity is launched and read when the
	 * matching *_CROP result returns, so it must survive as a field across that round trip.
	 */
	private Uri tempUri;
	
	//调用接口
	@Override
	public void call(Intent data) {
		// Receives the values from DialogInputRGB and keeps them for didfinish. It also sets an OK
		// result carrying the dialog's own Intent, which didfinish later replaces with a fresh
		// Intent holding red, green and blue.
		red = data.getIntExtra("extramsgint0", 0);
		green = data.getIntExtra("extramsgint1", 0);
		blue = data.getIntExtra("extramsgint2", 0);
		setResult(Defs.RESULT_CODE_OK,data);
	}

	/**
	 * Seeded from the launching Intent extras, updated by call and returned by didfinish only when
	 * the dialog type is the RGB input.
	 */
	private int red=0;
	private int green=0;
	private int blue=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		deviceId = getIntent().getStringExtra("deviceId");
		super.onCreate(savedInstanceState);
		mSceneID = getIntent().getIntExtra("extramsgsceneid", 0);
		mCameraButtonIndex = getIntent().getIntExtra("extramsgcamerabuttonid", 0);
		mIsSceneButton = getIntent().getBooleanExtra("extramsgboolean", false);
		mIsCamera = getIntent().getBooleanExtra("extramsgcameraboolean", false);
		mFloorID = getIntent().getIntExtra("extramsgfloorid", 0);
		mRoomID = getIntent().getIntExtra("extramsgroomid", 0);
		mProfileID = getIntent().getIntExtra("extramsgprofileid", 0);
		mControlID = getIntent().getIntExtra("extramsgcontrolid", 0);
		mButtonID = getIntent().getIntExtra("extramsgbuttonid", 0);
		mDialogType = getIntent().getIntExtra("extramsgdialogtype", 0);
		red=getIntent().getIntExtra("extramsgint0", 0);
		green=getIntent().getIntExtra("extramsgint1", 0);
		blue=getIntent().getIntExtra("extramsgint2", 0);
		// Presetting the error result means any exit that never reaches setResult again, such as
		// the back key or the CameraHk logout path, reports failure to the caller.
		setResult(Defs.RESULT_CODE_ERR,null);//后退键返回值resultCode设置为61
		this.setContentView(R.layout.activity_dialog);
		
		// Runs after the layout is set, so the fragments and activities it launches have this
		// activity's content as their host.
		this.inflateEverything();
	}
	
	private void inflateEverything()
	{
		setTheme(R.style.DefaultLightTheme);
		// Localized labels held in LS. The order of labels in each list built below must match the
		// position checks in onListItemSelected for the same dialog type.
		String[] dialogStr = LS.dialogStr;
		// The request code set here routes the OK press to sendSceneCommands in
		// onPositiveButtonClicked.
		if(mDialogType ==Defs.DIAGLOG_TYPE_SCENE_RECONFIRM)
		{
		    SimpleDialogFragment.createBuilder(this.getBaseContext(), this.getSupportFragmentManager())
		    .setTitle(Defs.SCENE_WILL_GO_TITLE)
		    .setMessage(Defs.SCENE_WILL_GO_MESSAGE)
		    .setPositiveButtonText(Defs.OK)
		    .setNegativeButtonText(Defs.CANCEL)
		    .setRequestCode(Defs.REQUEST_CODE_SCENE_RECONFIRM)
		    .setTag("custom-tag")
		    .show();
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_USR_PWD)// account settings
		{
			DialogInputUsrPwd.show(this);
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_EXPORT_PROJECT_RESULT)// project exporting
		{
			// The success or failure texts are chosen from the post manager's last result. Both
			// variants have only a close button, and with REQUEST_CODE_INVALID the press ends in
			// didfinish.
			boolean result = MyApp.postmanager().getSuc();
			String title = result ? Defs.EXPORT_PROJECT_SUC_TITLE : Defs.EXPORT_PROJECT_FAIL_TITLE;
			String message = result ? Defs.EXPORT_PROJECT_SUC_MSG : Defs.EXPORT_PROJECT_FAIL_MSG;
			SimpleDialogFragment.createBuilder(this.getBaseContext(), this.getSupportFragmentManager())
			.setTitle(title)
			.setMessage(message)
			.setNegativeButtonText(Defs.CLOSE)
			.setRequestCode(Defs.REQUEST_CODE_INVALID)
			.setTag("custom-tag")
			.show();
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_PROFILE_INPUT)// profile edit
		{
			DialogInputProfile.show(this, mProfileID);
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_USR_PWD_AUTH)// Export Project Authorization
		{
			DialogInputExportAuth.show(this);
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_EDIT_URL_USR_PWD){// 修改rtsp
			DialogInputRtsp.show(this,mControlID);
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_SHOW_AUTH_RESULT)// Export Auth result
		{
			// The success texts need both the post result and the auth state to be true. With the
			// non-short-circuit & operator, both getters are called every time.
			boolean result = MyApp.postmanager().getSuc() & MyApp.authmanager().getAuthState();
			String title = result ? Defs.EXPORT_AUTH_SUC_TITLE : Defs.EXPORT_AUTH_FAIL_TITLE;
			String message = result ? Defs.EXPORT_AUTH_SUC_MSG : Defs.EXPORT_AUTH_FAIL_MSG;
			SimpleDialogFragment.createBuilder(this.getBaseContext(), this.getSupportFragmentManager())
			.setTitle(title)
			.setMessage(message)
			.setNegativeButtonText(Defs.CLOSE)
			.setRequestCode(Defs.REQUEST_CODE_INVALID)
			.setTag("custom-tag")
			.show();
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_LIST_SCENE)// scene setting
		{
				DialogListScene.show(this, dialogStr[0], 
					new String[]{dialogStr[1], dialogStr[2]});
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_LIST_SCENE_0)
		{
			DialogInputSceneName.show(this, mSceneID, mIsCamera, mCameraButtonIndex);	
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_LIST_SCENE_1)
		{
			// There is no dialog for this type. The icon picker opens directly and starts from the
			// current color, parsed from its stored hex string, and the current icon. The pick is
			// saved in onActivityResult under REQUEST_CODE_SELECT_ICON_FOR_SCENE.
			Intent intent = new Intent(this, SelectIconActivity.class);
			int color;
			int icon;
			if (mIsCamera)
			{
				// Color.parseColor throws IllegalArgumentException on a malformed string, so the
				// stored color must be in a form it accepts, such as "#RRGGBB".
				color = Color.parseColor(ACSettingManager.getPmng().getSceneCameraColor(mSceneID, mIsCamera, mCameraButtonIndex));
				icon = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getSceneCameraIcon(mSceneID, mIsCamera, mCameraButtonIndex));
			}
			else
			{
				color = Color.parseColor(ACSettingManager.getPmng().getSceneIconColorAtIndex(mSceneID));
				icon = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getSceneIconAtIndex(mSceneID));
			}
			intent.putExtra("extramsgint0", color);
			intent.putExtra("extramsgint1", icon);
			startActivityForResult(intent, Defs.REQUEST_CODE_SELECT_ICON_FOR_SCENE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		// 修改布帘图标
		else if (mDialogType ==Defs.DIAGLOG_TYPE_EDIT_ICON_DBUTTON){
			Intent intent = new Intent(this,SelectIconActivity.class);
			// Only buttons 0 and 1 get their current color and icon put into the Intent; for any
			// other mButtonID the picker opens with no starting extras.
			if (mButtonID ==0){
				String colorStr = ACSettingManager.getPmng().getBlindColorLeft(mControlID);
				if (colorStr.equals("#000000")){
				}
				int color = Color.parseColor(colorStr);
				intent.putExtra("extramsgint0",color);
				String iconStr = ACSettingManager.getPmng().getBlindIconLeft(mControlID);
				int icon = QuickFile.cvtHexStringToInt(iconStr);
				intent.putExtra("extramsgint1", icon);
			}else if (mButtonID ==1){
				String colorStr = ACSettingManager.getPmng().getBlindColorRight(mControlID);
				if (colorStr.equals("#000000")){
				}
				int color = Color.parseColor(colorStr);
				intent.putExtra("extramsgint0",color);
				String iconStr = ACSettingManager.getPmng().getBlindIconRight(mControlID);
				int icon = QuickFile.cvtHexStringToInt(iconStr);
				intent.putExtra("extramsgint1", icon);
			}
			
			startActivityForResult(intent, Defs.REQUEST_CODE_EDIT_ICON_DBUTTON);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		// 修改m2按钮图标
		else if (mDialogType ==Defs.DIAGLOG_TYPE_EDIT_ICON_MBUTTON){
			Intent intent = new Intent(this,SelectIconActivity.class);
			// Color and icon are looked up per button of the control, keyed by mControlID and
			// mButtonID. The result is saved under REQUEST_CODE_EDIT_ICON_MBUTTON.
			String colorStr = ACSettingManager.getPmng().getButtonColorForMButton(mControlID,mButtonID);
			if (colorStr.equals("#000000")){
			}
			int color = Color.parseColor(colorStr);
			intent.putExtra("extramsgint0",color);
			String iconStr = ACSettingManager.getPmng().getButtonIconForMButton(mControlID,mButtonID);
			int icon = QuickFile.cvtHexStringToInt(iconStr);
			intent.putExtra("extramsgint1", icon);
			
			
			startActivityForResult(intent, Defs.REQUEST_CODE_EDIT_ICON_MBUTTON);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_LIST_FLOOR)// floor setting
		{
			String floorBg = ACSettingManager.getPmng().getFloorBgAtFloor(mFloorID);
			// A background counts as present only when the stored string is non-null and
			// non-empty.
			boolean hasFloorBg = (floorBg==null||floorBg.length()==0)?false:true;
			boolean floorPwEnabled = ACSettingManager.getPmng().getFloorPwEnabledAtFloor(mFloorID);
			// The list has six rows when a background exists, or five without one. Position 5,
			// delete background, can therefore be chosen only when there is something to delete.
			// The password row's label toggles between close and set, but both lead to position 2.
			String[] listItems = new String[6];
			String pw;
			if (floorPwEnabled)
				pw = Defs.PW_CLOSE;
			else 
				pw = Defs.PW_SET;
			if (hasFloorBg)
				listItems = new String[]{dialogStr[1], dialogStr[2], pw, dialogStr[14], dialogStr[4], dialogStr[5]};
			else
				listItems = new String[]{dialogStr[1], dialogStr[2], pw, dialogStr[14], dialogStr[4]};
			
			DialogListScene.show(this, dialogStr[3], listItems);
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_LIST_FOR_PROFILE_SELECT)// profile choosing
		{
			// The chosen row index is passed directly to setProfileAvailableIndex, so the order of
			// the name array must match the profile indexes.
			DialogListScene.show(this, dialogStr[16], MyApp.settingmanager().getProfileAvailableNameArray());
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_LIST_ROOM)// room setting
		{
			String roomBg = ACSettingManager.getPmng().getRoomBgAtFloor(mFloorID, mRoomID);
			boolean hasRoomBg = (roomBg==null||roomBg.length()==0)?false:true;
			// There are five rows with a background and four without. Position 4, delete
			// background, exists only when one is stored.
			String[] listItems = new String[5];
			if (hasRoomBg)
				listItems = new String[]{dialogStr[1], dialogStr[2], dialogStr[14], dialogStr[4], dialogStr[5]};
			else
				listItems = new String[]{dialogStr[1], dialogStr[2], dialogStr[14], dialogStr[4]};
			DialogListScene.show(this, dialogStr[6], listItems);
		}
		// 用户删除按钮
		else if (mDialogType == 13) 
		{
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_LIST_MAIN_BG)// background choosing, middle one and bottom one
		{
			// onListItemSelected compares the position with the length of SETTING_BG_NAME_ARRAY.
			// With one built-in name, row 0 applies SETTING_BG_FILE_ARRAY[0] and row 1 opens the
			// gallery.
			DialogListScene.show(this, dialogStr[8], new String[]{Defs.SETTING_BG_NAME_ARRAY[0],dialogStr[4]});
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_LIST_LANGUAGE)// language choosing: 0 Chinese, 1 English
		{
			// The row index itself is stored as the language type by
			// PreferenceManager.setLanguageType.
			DialogListScene.show(this, dialogStr[9], new String[]{LS.settingStr[20], "English"});
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_ENTER_FLOOR_WITH_PW)// password to open floor, nest folder remove its items
		{
			DialogFloorInputPw.show(this, mFloorID);
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_FACTORY_CONFIRM)// about setting, restore factory setting
		{

			// The OK press is routed by REQUEST_CODE_RESTORE_FACTORY_CONFIRM to restoreToFactory;
			// cancel only closes.
			SimpleDialogFragment.createBuilder(this.getBaseContext(), this.getSupportFragmentManager())
			.setTitle(Defs.SETTING_WILL_RESTORE_FACTORY_TITLE)
			.setMessage(Defs.SETTING_WILL_RESTORE_FACTORY_MSG)
			.setPositiveButtonText(Defs.OK)
			.setNegativeButtonText(Defs.CANCEL)
			.setRequestCode(Defs.REQUEST_CODE_RESTORE_FACTORY_CONFIRM)
			.setTag("custom-tag")
			.show();
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_NETWORK_STATE)// network connection state
		{
			// Three states pick the message: Wi-Fi connected, mobile connected, or not connected.
			// If the network is up but neither Wi-Fi nor mobile reports connected, the message
			// stays the empty string.
			boolean netConn = MyApp.isNetworkConnected();
			boolean wifiConn = MyApp.isWifiConnected();
			boolean mobileConn = MyApp.isMobileConnected();
			String title = Settings.settingHeaderText(1);
			String message = "";
			if (netConn)
			{
				if (wifiConn)
					message = dialogStr[10];
				else if (mobileConn)
					message = dialogStr[11];
			}
			else
			{
				message = dialogStr[12];
			}
			
			SimpleDialogFragment.createBuilder(this.getBaseContext(), this.getSupportFragmentManager())
			.setTitle(title)
			.setMessage(message)
			.setNegativeButtonText(Defs.CLOSE)
			.setRequestCode(Defs.REQUEST_CODE_INVALID)
			.setTag("custom-tag")
			.show();
			
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_ROOM_HELP)// room setting, help description
		{
			String title = Defs.ROOM_HELP_INFO;
			String message = Defs.ROOM_HELP_DETAIL;
			SimpleDialogFragment.createBuilder(this.getBaseContext(), this.getSupportFragmentManager())
			.setTitle(title)
			.setMessage(message)
			.setNegativeButtonText(Defs.CLOSE)
			.setRequestCode(Defs.REQUEST_CODE_INVALID)
			.setTag("custom-tag")
			.show();
			
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK)// for control item function list
		{
			// The type is stored so onListItemSelected can tell what rows 2 and 4 mean. Rows are
			// always ordered rename, name color, icon or icon color, background color, then one
			// extra action that depends on the type.
			mControlType = ACSettingManager.getPmng().getControlTypeAtIndex(mControlID);
			// Label controls get only rename and name color, so positions 2 and above never arrive
			// for them.
			if (mControlType == Defs.ControlType.Label )
			{
				DialogListScene.show(this, dialogStr[13], 
						new String[]{dialogStr[1], dialogStr[35]});
			}
			else if( mControlType == Defs.ControlType.Value 
					|| mControlType == Defs.ControlType.StandAC
					|| mControlType == Defs.ControlType.StandHeat
					|| mControlType == Defs.ControlType.SimpleAC)
			{
				// For these types row 2 uses a different label, and onListItemSelected opens the
				// color picker for the icon color instead of the icon selector.
				DialogListScene.show(this, dialogStr[13], 
						new String[]{dialogStr[1], dialogStr[35], dialogStr[34],dialogStr[14]});
			}
			else if( mControlType == Defs.ControlType.Button
					||mControlType == Defs.ControlType.Switch
					||mControlType == Defs.ControlType.Slider
					||mControlType == Defs.ControlType.SimpleHeat
					||mControlType == Defs.ControlType.ColorPicker)
			{
				DialogListScene.show(this, dialogStr[13], 
						new String[]{dialogStr[1], dialogStr[35], dialogStr[2], dialogStr[14]});
			}
			else if (mControlType == Defs.ControlType.CameraRtsp)
			{
				DialogListScene.show(this, dialogStr[13],
						new String[]{dialogStr[1], dialogStr[35], dialogStr[2], dialogStr[14]});
			}
			else if(mControlType == Defs.ControlType.CameraHk)
			{
				// The fifth row here leads to the EZOpenSDK logout in onListItemSelected.
				DialogListScene.show(this, dialogStr[13],
						new String[]{dialogStr[1], dialogStr[35], dialogStr[2], dialogStr[14],dialogStr[38]});
			}
			else if( mControlType == Defs.ControlType.DButton)
			{
				DialogListScene.show(this, dialogStr[13], 
						new String[]{dialogStr[1], dialogStr[35], dialogStr[2], dialogStr[14],dialogStr[36]});
			}
			else if( mControlType == Defs.ControlType.MButton)
			{
				// The fifth row, button detail editing, is offered only when the control has
				// between 2 and 6 buttons. For example, with 1 or 7 buttons the list stops at
				// background color.
				int buttonNum =ACSettingManager.getPmng().getButtonNumForMButton(mControlID);//按钮个数
				if (buttonNum>=2&&buttonNum<=6){
					DialogListScene.show(this, dialogStr[13], 
							new String[]{dialogStr[1], dialogStr[35], dialogStr[2], dialogStr[14],dialogStr[36]});
				}else{
					DialogListScene.show(this, dialogStr[13], 
							new String[]{dialogStr[1], dialogStr[35], dialogStr[2], dialogStr[14]});
				}
			}
			else if( mControlType == Defs.ControlType.Scene)
			{
				// The fifth row opens SceneEditingActivity to view the scene's commands.
				DialogListScene.show(this, dialogStr[13], 
						new String[]{dialogStr[1], dialogStr[35], dialogStr[2], dialogStr[14], dialogStr[15]});
			}
			else
			{
				// Any other control type shows no list and ends at once with the OK result from
				// didfinish.
				Defs.vlog("unexpected ctrltype with longclick");
				this.didfinish();
			}
		}
		else if(mDialogType == Defs.DIAGLOG_TYPE_INPUT_RGB){
			// The current values are the starting point, and this activity is passed as the
			// InterfaceCall that receives the new ones.
			DialogInputRGB.show(this,red,green,blue,this);
		}
	}
	@Override
	public void onCancelled(int requestCode) {
		MyApp.settingmanager().playClick();
		this.didfinish();
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		MyApp.settingmanager().playClick();
		// The dialog is identified by the request code given to its builder. Unknown codes,
		// including REQUEST_CODE_INVALID, just close.
		if(requestCode == Defs.REQUEST_CODE_SCENE_RECONFIRM)
		{
			ACSettingManager.getPmng().sendSceneCommands(mSceneID, mIsSceneButton, mIsCamera, mCameraButtonIndex);

			this.didfinish();
		}
		else if(requestCode == Defs.REQUEST_CODE_FLOOR_PWD_ASK)//点击是，清空当前楼层图标
		{
			// This branch calls finish directly instead of didfinish, so the floor-id result set
			// here is not replaced by didfinish's OK result.
			Intent intent=new Intent();
			intent.putExtra("extramsgfloorid", mFloorID);
			setResult(Defs.RESULT_CODE_FLOOR_PW_IS_RIGHT, intent);
			this.finish();
		}
		else if (requestCode == Defs.REQUEST_CODE_RESTORE_FACTORY_CONFIRM)// factory restore
		{
			MyApp.settingmanager().restoreToFactory();
			this.didfinish();
		}
		else
			this.didfinish();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		// Every negative press ends through didfinish, whatever the request code.
		MyApp.settingmanager().playClick();
		if(requestCode == Defs.REQUEST_CODE_FLOOR_PWD_WRONG)
		{
			Intent intent=new Intent();
			intent.putExtra("extramsgfloorid", mFloorID);
			setResult(Defs.RESULT_CODE_FLOOR_PW_IS_RIGHT, intent);
		}
		this.didfinish();
	}
	
	
	/*********************  For DialogListListener  *********************/
	@Override
	public void onListItemSelected(int position) {
		// The first branch is on the dialog type that built the list and the second is on the row
		// position. Labels and positions must be kept aligned with inflateEverything.
		MyApp.settingmanager().playClick();
		
		if(mDialogType == Defs.DIAGLOG_TYPE_LIST_FLOOR)// floor configuration
		{
			if(position == 0)
			{
				// The new name is saved by the name dialog itself; this activity stays open behind
				// it.
				DialogInputFloorName.show(this, mFloorID);// location will update after click ok
			}
			else if (position == 1)
			{
				Intent intent = new Intent(this, SelectIconActivity.class);
				
				// This launches the icon picker the same way as the scene branch, but the result
				// is saved under REQUEST_CODE_SELECT_ICON_FOR_FLOOR.
				int color = Color.parseColor(ACSettingManager.getPmng().getFloorIconColorAtFloor(mFloorID));
				int icon = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getFloorIconAtFloor(mFloorID));
				intent.putExtra("extramsgint0", color);
				intent.putExtra("extramsgint1", icon);
				startActivityForResult(intent, Defs.REQUEST_CODE_SELECT_ICON_FOR_FLOOR);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			else if(position == 2)// for password to open floor folder
			{
				DialogFloorSetPw.show(this, mFloorID);
			}
			else if(position == 3)// theme color selection for yellow one
			{
				// The current floor color is passed as extramsgint0 and a fixed default as
				// defaultColor. The result is saved under REQUEST_CODE_COLOR_PICKER_FOR_FLOOR_BG.
				Intent intent = new Intent(this, ColorPickerActivity.class);
				int color = Color.parseColor(ACSettingManager.getPmng().getFloorColorAtFloor(mFloorID));
				int defaultColor = 0xe8e8e8;
				intent.putExtra("extramsgint0", color);
				intent.putExtra("defaultColor", defaultColor);
				startActivityForResult(intent, Defs.REQUEST_CODE_COLOR_PICKER_FOR_FLOOR_BG);				
			}
				
			else if (position == 4)
			{
				// This picks an image from the gallery. onActivityResult rejects GIF files and
				// sends anything else on to a crop step.
				Intent eintent = new Intent(Intent.ACTION_PICK, null);
		        eintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		        startActivityForResult(eintent, Defs.REQUEST_CODE_PHOTO_GALLERY_FOR_FLOOR);
			}
			else if (position == 5)// delete background
			{
				// Clearing the stored background to the empty string makes hasFloorBg false next
				// time, so the list drops back to five rows.
				ACSettingManager.getPmng().setFloorBgAtFloor(mFloorID, "");
				this.didfinish();
			}
			// This runs after every floor row, including rows that only opened another dialog or
			// activity and have not changed anything yet.
			MyApp.setFloorRefresh();
		}
		else if(mDialogType == Defs.DIAGLOG_TYPE_LIST_FOR_PROFILE_SELECT)// for profile choosing
		{
			// The floor refresh is flagged before the new profile index is stored, and then the
			// activity closes.
			MyApp.setFloorRefresh();
			MyApp.settingmanager().setProfileAvailableIndex(position);
			this.didfinish();
		}
		else if(mDialogType == Defs.DIAGLOG_TYPE_LIST_ROOM)// for room configuration
		{
			if(position == 0)
			{
				// The room name dialog receives both the floor and room ids because rooms are
				// addressed per floor.
				DialogInputRoomName.show(this, mFloorID, mRoomID);
			}
			else if (position == 1)
			{
				Intent intent = new Intent(this, SelectIconActivity.class);
				int color = Color.parseColor(ACSettingManager.getPmng().getRoomIconColorAtFloor(mFloorID, mRoomID));
				int icon = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getRoomIconAtFloor(mFloorID, mRoomID));
				intent.putExtra("extramsgint0", color);
				intent.putExtra("extramsgint1", icon);
				startActivityForResult(intent, Defs.REQUEST_CODE_SELECT_ICON_FOR_ROOM);//image
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			else if (position == 2)// color picker
			{
				Intent intent = new Intent(this, ColorPickerActivity.class);
				// This mirrors the floor color picker, except the result is saved under
				// REQUEST_CODE_COLOR_PICKER_FOR_ROOM_BG with both ids.
				int color = Color.parseColor(ACSettingManager.getPmng().getRoomColorAtFloor(mFloorID, mRoomID));//得到当前房间的颜色
				int defaultColor = 0xe8e8e8;
				intent.putExtra("extramsgint0", color);
				intent.putExtra("defaultColor", defaultColor);
				startActivityForResult(intent, Defs.REQUEST_CODE_COLOR_PICKER_FOR_ROOM_BG);
			}
			else if (position == 3)// choose background image
			{
				Intent eintent = new Intent(Intent.ACTION_PICK, null);
		        eintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		        startActivityForResult(eintent, Defs.REQUEST_CODE_PHOTO_GALLERY_FOR_ROOM);
			}
			else if (position == 4)// deletebacground
			{
				ACSettingManager.getPmng().setRoomBgAtFloor(mFloorID, mRoomID, "");
				this.didfinish();
			}
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_LIST_MAIN_BG)// for background choosing
		{
			// The row at index SETTING_BG_NAME_ARRAY.length opens the gallery. A lower row applies
			// the built-in file at that same index in SETTING_BG_FILE_ARRAY.
			if (position == Defs.SETTING_BG_NAME_ARRAY.length)
			{
				Intent eintent = new Intent(Intent.ACTION_PICK, null);
		        eintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		        startActivityForResult(eintent, Defs.REQUEST_CODE_PHOTO_GALLERY_FOR_MAIN_BG);
			} 
			else 
			{
				HomeSettingManager.setCurrentHomeBackground(Defs.SETTING_BG_FILE_ARRAY[position]);
				this.didfinish();
			}
		}
		// 用户删除按钮
		else if (mDialogType == 13) // view scene command device
		{
			this.didfinish();
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_LIST_LANGUAGE) // language choosing
		{
			// The choice is stored first and then the string tables in LS, Defs and Settings are
			// rebuilt, so labels read after this use the new language.
			PreferenceManager.setLanguageType(this, position);
			LS.initAllStrings();
			Defs.refreshLanguage();
			Settings.refreshLanguage();
			this.didfinish();
		}
		else if (mDialogType == Defs.DIAGLOG_TYPE_CONTROL_LONGCLICK)
		{
			// Positions follow the row order built for DIAGLOG_TYPE_CONTROL_LONGCLICK in
			// inflateEverything.
			if (position == 0)// button rename
			{
				DialogInputControlName.show(this, mControlID);
			}
			else if (position == 1)// name color
			{
				Intent intent = new Intent(this, ColorPickerActivity.class);
				int curColor = Color.parseColor(ACSettingManager.getPmng().getControlNameColor(mControlID));
				// The current name color is passed as extramsgint0; the result is saved under
				// REQUEST_CODE_COLOR_PICKER_FOR_CONTROL_NAME.
				int defaultColor = 0x4B4B4B;
				intent.putExtra("extramsgint0", curColor);
				intent.putExtra("defaultColor", defaultColor);
				startActivityForResult(intent, Defs.REQUEST_CODE_COLOR_PICKER_FOR_CONTROL_NAME);
			}
			else if (position == 2)// icon choice
			{
				// These types have no icon to choose, so row 2 edits only the icon color through
				// the color picker.
				if (mControlType == Defs.ControlType.Value
				|| mControlType == Defs.ControlType.StandHeat
				|| mControlType == Defs.ControlType.StandAC
				|| mControlType == Defs.ControlType.SimpleAC)// color choice
				{
					Intent intent = new Intent(this, ColorPickerActivity.class);
					int curColor = Color.parseColor(ACSettingManager.getPmng().getControlIconColor(mControlID));
					int defaultColor = 0x4B4B4B;
					intent.putExtra("extramsgint0", curColor);
					intent.putExtra("defaultColor", defaultColor);
					startActivityForResult(intent, Defs.REQUEST_CODE_COLOR_PICKER_FOR_CONTROL_ICON);
				}
				else
				{
					Intent intent = new Intent(this, SelectIconActivity.class);
					int color = Color.parseColor(ACSettingManager.getPmng().getControlIconColor(mControlID));
					// The off-state icon is the starting selection. The pick is saved through
					// setControlIcon and setControlIconColor.
					int icon = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getControlIconOffState(mControlID));
					intent.putExtra("extramsgint0", color);
					intent.putExtra("extramsgint1", icon);
					startActivityForResult(intent, Defs.REQUEST_CODE_SELECT_ICON_FOR_CONTROL);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
			
			else if (position == 3)// background color
			{
				Intent intent = new Intent(this, ColorPickerActivity.class);
				int color = Color.parseColor(ACSettingManager.getPmng().getControlColor(mControlID));
				int defaultColor = 0xe8e8e8;
				intent.putExtra("extramsgint0", color);
				intent.putExtra("defaultColor", defaultColor);
				startActivityForResult(intent, Defs.REQUEST_CODE_COLOR_PICKER_FOR_CONTROL_BG);
			}
			// 情景模式配置需求
			else if (position == 4)// scene device
			{
				// Only the Scene, DButton, MButton and CameraHk lists have a fifth row. The
				// CameraHk branch logs out and calls finish directly, so the caller gets the error
				// result preset in onCreate.
				if (mControlType == Defs.ControlType.Scene)// view command
				{
					Intent intent = new Intent(this, SceneEditingActivity.class);
					// it will decide whether displaying set button or not
					intent.putExtra("extramsgint0", mControlID);
					intent.putExtra("extramsgboolean", true);
					startActivityForResult(intent, Defs.REQUEST_CODE_SCENEEDIT_DONE);
				}else if (mControlType == Defs.ControlType.DButton) {
					Intent intent = new Intent(this, DetailDButtonActivity.class);
					// it will decide whether displaying set button or not
					intent.putExtra("extramsgint0", mControlID);
					intent.putExtra("extramsgboolean", false);
					startActivityForResult(intent, Defs.REQUEST_CODE_EDIT_BUTTON_FOR_D_M_BUTTON);
				}else if (mControlType == Defs.ControlType.MButton) {
					Intent intent = new Intent(this, DetailM2ButtonActivity.class);
					// it will decide whether displaying set button or not
					intent.putExtra("extramsgint0", mControlID);
					intent.putExtra("extramsgboolean", false);
					startActivityForResult(intent, Defs.REQUEST_CODE_EDIT_BUTTON_FOR_D_M_BUTTON);
				}else if (mControlType == Defs.ControlType.CameraHk) {
					//注销登录
					MyApp.initEZ();
					EZOpenSDK.getInstance().logout();
					finish();
				}
			}
			else
			{
				this.didfinish();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A null Intent (for example, when the sub-activity is backed out of) skips every save and
		// goes straight to didfinish. Gallery branches that launch a crop return early and keep
		// this activity open.
		super.onActivityResult(requestCode, resultCode, data);
		
		if (data != null)
		{
			if (requestCode == Defs.REQUEST_CODE_SELECT_ICON_FOR_SCENE)// scene icon setting
			{
				// 获取返回值icon
				int color = data.getIntExtra("extramsgint0", 0);
				int icon = data.getIntExtra("extramsgint1", 0);
				int defColor = data.getIntExtra("extramsgint2", Defs.INVALID_COLOR);
				// A write happens only if at least one of color or icon is not -1. The pair is
				// combined by IconSelect.getIcon and formatted with "%4x", which pads to four
				// characters with spaces; for example, 0x1a becomes "  1a".
				if(color != -1 || icon != -1)
				{// valid setting
					String hex = String.format("%4x", IconSelect.getIcon(color, icon));
					if (mIsCamera)
						ACSettingManager.getPmng().setSceneCameraIcon(mSceneID, mIsCamera, mCameraButtonIndex, hex);
					else
						ACSettingManager.getPmng().setSceneIconAtIndex(mSceneID, hex);
				}
				
				// defColor falls back to INVALID_COLOR when the picker did not send extramsgint2,
				// and only a real value is stored as a hex string.
				if(defColor != Defs.INVALID_COLOR)
				{
					String hexColor = QuickFile.colorToHexString(defColor);
					if (mIsCamera)
						ACSettingManager.getPmng().setSceneCameraColor(mSceneID, mIsCamera, mCameraButtonIndex, hexColor);
					else
						ACSettingManager.getPmng().setSceneIconColorAtIndex(mSceneID, hexColor);
				}
				
				this.didfinish();
			}
			else if(requestCode == Defs.REQUEST_CODE_SELECT_ICON_FOR_FLOOR)// Floor's icon setting
			{
				int color = data.getIntExtra("extramsgint0", 0);
				int icon = data.getIntExtra("extramsgint1", 0);
				int defColor = data.getIntExtra("extramsgint2", Defs.INVALID_COLOR);
				// Same rules as the scene branch, with the icon and color stored for the floor.
				if(color != -1 || icon != -1)
				{// valid setting
					ACSettingManager.getPmng().setFloorIconAtFloor(mFloorID, String.format("%4x", IconSelect.getIcon(color, icon)));
				}
				
				if(defColor != Defs.INVALID_COLOR)
				{
					ACSettingManager.getPmng().setFloorIconColorAtFloor(mFloorID, QuickFile.colorToHexString(defColor));
				}
				
				this.didfinish();
			}
			else if(requestCode == Defs.REQUEST_CODE_SELECT_ICON_FOR_ROOM)// Room Icon setting
			{
				int color = data.getIntExtra("extramsgint0", 0);
				int icon = data.getIntExtra("extramsgint1", 0);
				int defColor = data.getIntExtra("extramsgint2", Defs.INVALID_COLOR);
				// Same rules as the scene branch, stored for the room identified by mFloorID and
				// mRoomID.
				if(color != -1 || icon != -1)
				{// valid setting
					ACSettingManager.getPmng().setRoomIconAtFloor(mFloorID, mRoomID, String.format("%4x", IconSelect.getIcon(color, icon)));
				}
				
				if(defColor != Defs.INVALID_COLOR)
				{
					ACSettingManager.getPmng().setRoomIconColorAtFloor(mFloorID, mRoomID, QuickFile.colorToHexString(defColor));
				}
				
				this.didfinish();
			}
			else if(requestCode == Defs.REQUEST_CODE_SELECT_ICON_FOR_CONTROL)// control icon choice
			{
				int color = data.getIntExtra("extramsgint0", 0);
				int icon = data.getIntExtra("extramsgint1", 0);
				int defColor = data.getIntExtra("extramsgint2", Defs.INVALID_COLOR);
				if(color != -1 || icon != -1)
				{// valid setting
					ACSettingManager.getPmng().setControlIcon(mControlID, String.format("%4x", IconSelect.getIcon(color, icon)));
				}
				
				if(defColor != Defs.INVALID_COLOR)
				{
					ACSettingManager.getPmng().setControlIconColor(mControlID, QuickFile.colorToHexString(defColor));
				}
				this.didfinish();
			}
			// 修改布帘按钮图标
			else if(requestCode == Defs.REQUEST_CODE_EDIT_ICON_DBUTTON)// control icon choice
			{
				int color = data.getIntExtra("extramsgint0", 0);
				int icon = data.getIntExtra("extramsgint1", 0);
				int defColor = data.getIntExtra("extramsgint2", Defs.INVALID_COLOR);
				// The icon and color land on the left or right blind button according to
				// mButtonID. For any other value the result is dropped but the activity still
				// finishes.
				if(color != -1 || icon != -1)
				{// valid setting
					String hex = String.format("%4x", IconSelect.getIcon(color, icon));
					if (mButtonID ==0){
						ACSettingManager.getPmng().setBlindIconLeft(mControlID,hex);// 设置左侧按钮图标
					}else if(mButtonID==1){
						ACSettingManager.getPmng().setBlindIconRight(mControlID,hex);// 设置右侧按钮图标
					}
				}
				
				if(defColor != Defs.INVALID_COLOR)
				{
					if (mButtonID ==0){
						ACSettingManager.getPmng().setBlindColorLeft(mControlID,QuickFile.colorToHexString(defColor));
					}else if (mButtonID==1){
						ACSettingManager.getPmng().setBlindColorRight(mControlID,QuickFile.colorToHexString(defColor));
					}
				}
				this.didfinish();
			}
			// 修改M2按钮图标
			else if(requestCode == Defs.REQUEST_CODE_EDIT_ICON_MBUTTON)// control icon choice
			{
				int color = data.getIntExtra("extramsgint0", 0);
				int icon = data.getIntExtra("extramsgint1", 0);
				int defColor = data.getIntExtra("extramsgint2", Defs.INVALID_COLOR);
				// The chosen icon and color are stored for the button mButtonID of the control.
				if(color != -1 || icon != -1)
				{// valid setting
					String hex = String.format("%4x", IconSelect.getIcon(color, icon));
					ACSettingManager.getPmng().setButtonIconForMButton(mControlID,mButtonID,hex);
				}
				if(defColor != Defs.INVALID_COLOR)
				{
					ACSettingManager.getPmng().setButtonColorForMButton(mControlID,mButtonID,QuickFile.colorToHexString(defColor));
				}
				this.didfinish();
			}
			else if(requestCode == Defs.REQUEST_CODE_COLOR_PICKER_FOR_FLOOR_BG)// floor color choice
			{
				int color = data.getIntExtra("extramsgint0", 0);
				// The color picker returns its choice in extramsgint0; INVALID_COLOR leaves the
				// stored floor color unchanged.
				if(color != Defs.INVALID_COLOR)
				{// value setting
					ACSettingManager.getPmng().setFloorColorAtFloor(mFloorID, QuickFile.colorToHexString(color));
				}
				this.didfinish();
			}
			else if(requestCode == Defs.REQUEST_CODE_COLOR_PICKER_FOR_ROOM_BG)// room color choice
			{
				int color = data.getIntExtra("extramsgint0", 0);
				if(color != Defs.INVALID_COLOR)
				{// value setting
					ACSettingManager.getPmng().setRoomColorAtFloor(mFloorID, mRoomID, QuickFile.colorToHexString(color));
				}
				this.didfinish();
			}
			else if (requestCode == Defs.REQUEST_CODE_COLOR_PICKER_FOR_CONTROL_BG)// control background color
			{
				int color = data.getIntExtra("extramsgint0", 0);
				if(color != Defs.INVALID_COLOR)
				{// valid setting
					ACSettingManager.getPmng().setControlColor(mControlID, QuickFile.colorToHexString(color));
				}
				this.didfinish();
			}
			else if (requestCode == Defs.REQUEST_CODE_COLOR_PICKER_FOR_CONTROL_NAME)// control name color
			{
				int color = data.getIntExtra("extramsgint0", 0);
				if(color != Defs.INVALID_COLOR)
				{// valid setting
					ACSettingManager.getPmng().setControlNameColor(mControlID, QuickFile.colorToHexString(color));
				}
				this.didfinish();
			}
			else if (requestCode == Defs.REQUEST_CODE_COLOR_PICKER_FOR_CONTROL_ICON)
			{
				int color = data.getIntExtra("extramsgint0", 0);
				if(color != Defs.INVALID_COLOR)
				{// valid setting
					ACSettingManager.getPmng().setControlIconColor(mControlID, QuickFile.colorToHexString(color));
					
				}
				//back to control info
				this.didfinish();

			}
			else if (requestCode == Defs.REQUEST_CODE_EDIT_BUTTON_FOR_D_M_BUTTON)// button detail editing
			{
				this.didfinish();
			}
			else if (requestCode == Defs.REQUEST_CODE_SCENEEDIT_DONE)// view scene command device
			{
				this.didfinish();
			}
			else if ( requestCode == Defs.REQUEST_CODE_PHOTO_GALLERY_FOR_MAIN_BG)
			{
				// GIFs are validated and set as the home background without cropping. Any other
				// image, or a URI whose path cannot be resolved, goes to the crop step.
				String path = QuickFile.getRealPathFromURI(data.getData());
				if((path != null) && path.endsWith(".gif"))
				{
					// If the GIF check fails, the activity finishes without changing the
					// background.
					if (QuickFile.checkUriImageFile(data.getData()) == false)
					{
						this.didfinish();
						return;
					}
					HomeSettingManager.setGifHomeBackground(data.getData());
				}
				else
				{
					// The crop result is written to the temp file passed as "output" rather than
					// returned in the Intent, because "return-data" is false. The aspect and
					// output sizes both use the main background dimensions.
					Intent intent = new Intent("com.android.camera.action.CROP");
		            intent.setDataAndType(data.getData(), "image/*");
		            intent.putExtra("crop", "true");
		            intent.putExtra("aspectX", Defs.default_main_bg_width);
		            intent.putExtra("aspectY", Defs.default_main_bg_height);// 必须和content的宽度比例一致
		            intent.putExtra("outputX", Defs.default_main_bg_width);
		            intent.putExtra("outputY", Defs.default_main_bg_height);
		            intent.putExtra("return-data", false);
		            intent.putExtra("noFaceDetection", true);
		            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					try {
						// A new temp file is created in the external cache directory on each pick.
						// Its Uri is kept in tempUri for the _CROP result.
						tempUri = Uri.fromFile(File.createTempFile("temp", ".jpg", this.getExternalCacheDir()));
					} catch (IOException e) {
						e.printStackTrace();
					}
		            intent.putExtra("output", tempUri);
		            startActivityForResult(intent, Defs.REQUEST_CODE_PHOTO_GALLERY_FOR_MAIN_BG_CROP);
		            // Returning here keeps the activity alive until the crop result arrives.
		            return;
				}
				this.didfinish();
			}
			else if(requestCode == Defs.REQUEST_CODE_PHOTO_GALLERY_FOR_MAIN_BG_CROP)
			{
				// This is reached only when the crop activity returns a non-null Intent. The image
				// itself is read from tempUri, not from that Intent.
				HomeSettingManager.setCurrentHomeBackground(tempUri);
				this.didfinish();
			}
			// film choice 
			else if ( requestCode == Defs.REQUEST_CODE_PHOTO_GALLERY_FOR_FLOOR)
			{
				String path = QuickFile.getRealPathFromURI(data.getData());
				// Floor images do not accept GIFs; a toast is shown and the activity closes
				// without a change.
				if((path != null) && path.endsWith(".gif"))
				{
					Toast t = Toast.makeText(this, "不支持gif格式的图片", Toast.LENGTH_SHORT);
					t.show();
					didfinish();
					return;
				}
				else
				{
					Intent intent = new Intent("com.android.camera.action.CROP");
		            intent.setDataAndType(data.getData(), "image/*");
		            intent.putExtra("crop", "true");
		            // Floor images are cropped to a fixed 312 by 264, which is both the aspect
		            // ratio and the output size.
		            intent.putExtra("aspectX", 312);
		            intent.putExtra("aspectY", 264);
		            intent.putExtra("outputX", 312);
		            intent.putExtra("outputY", 264);
		            intent.putExtra("return-data", false);
		            intent.putExtra("noFaceDetection", true);
					try {
						tempUri = Uri.fromFile(File.createTempFile("temp", ".jpg", this.getExternalCacheDir()));
					} catch (IOException e) {
						e.printStackTrace();
					}
		            intent.putExtra("output", tempUri);
		            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					
		            startActivityForResult(intent, Defs.REQUEST_CODE_PHOTO_GALLERY_FOR_FLOOR_CROP);
					return;
				}
			}
			else if(requestCode == Defs.REQUEST_CODE_PHOTO_GALLERY_FOR_FLOOR_CROP)
			{
				// The cropped file in tempUri is stored as the image for mFloorID.
				HomeSettingManager.setFloorImage(mFloorID, tempUri);
				this.didfinish();
			}
			// film choice 
			else if ( requestCode == Defs.REQUEST_CODE_PHOTO_GALLERY_FOR_ROOM)
			{
				// Room image picking follows the floor flow: GIFs are refused, and other images
				// are cropped to 312 by 264 into a temp file.
				String path = QuickFile.getRealPathFromURI(data.getData());
				if((path != null) && path.endsWith(".gif"))
				{
					Toast t = Toast.makeText(this, "不支持gif格式的图片", Toast.LENGTH_SHORT);
					t.show();
					didfinish();
					return;
				}
				else
				{
					Intent intent = new Intent("com.android.camera.action.CROP");
		            intent.setDataAndType(data.getData(), "image/*");
		            intent.putExtra("crop", "true");
		            intent.putExtra("aspectX", 312);
		            intent.putExtra("aspectY", 264);
		            intent.putExtra("outputX", 312);
		            intent.putExtra("outputY", 264);
		            intent.putExtra("return-data", false);
		            intent.putExtra("noFaceDetection", true);
					try {
						tempUri = Uri.fromFile(File.createTempFile("temp", ".jpg", this.getExternalCacheDir()));
					} catch (IOException e) {
						e.printStackTrace();
					}
		            intent.putExtra("output", tempUri);
		            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					
		            startActivityForResult(intent, Defs.REQUEST_CODE_PHOTO_GALLERY_FOR_ROOM_CROP);
					return;
				}
			}
			else if(requestCode == Defs.REQUEST_CODE_PHOTO_GALLERY_FOR_ROOM_CROP)
			{
				// The cropped file is stored as the image of the room identified by mFloorID and
				// mRoomID.
				HomeSettingManager.setRoomImage(mFloorID, mRoomID, tempUri);
				this.didfinish();
			}
			else
			{
				// Any request code not listed above just closes with the OK result.
				this.didfinish();
			}
		}
		else
		{
			this.didfinish();
		}
	}
	/**
	 * The result code is always RESULT_CODE_OK. For the RGB type the Intent carries the current
	 * red, green and blue; otherwise extramsgint0 is 1. Either way, any result set earlier is
	 * replaced and the activity finishes.
	 */
	private void didfinish()
	{
		if(mDialogType!=Defs.DIAGLOG_TYPE_INPUT_RGB){
			Intent intent=new Intent();
			intent.putExtra("extramsgint0", 1);
			setResult(Defs.RESULT_CODE_OK, intent);
		}else{
			Intent intent=new Intent();
			intent.putExtra("extramsgint0", red);
			intent.putExtra("extramsgint1", green);
			intent.putExtra("extramsgint2", blue);
			setResult(Defs.RESULT_CODE_OK, intent);
		}
		this.finish();
	}
}
