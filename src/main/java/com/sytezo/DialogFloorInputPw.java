/*
 * Asks for a floor's password in a dialog and reports the result to the dialog listener. show
 * stores the floor index in the static mFloorID before showing the dialog, and build reads it for
 * the title and the check, so the value from the latest show call is the one used. Only the usr
 * field is shown, and its text is what the password check receives.
 */
package com.sytezo;

import ac.common.ACSettingManager;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.d3a.defs.Defs;
import com.d3a.defs.LS;
import com.sytezo.d3a.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DialogFloorInputPw  extends SimpleDialogFragment {
	private EditText usr;
	private EditText pwd;
	
	/**
	 * Static, so every instance of this dialog shares one value.
	 */
	public static int mFloorID;
	public static String TAG = "usr_pwd";
	
	public static void show(FragmentActivity activity,int floorid){
		mFloorID = floorid;
		
		DialogFloorInputPw dialog = new DialogFloorInputPw();
		dialog.show(activity.getSupportFragmentManager(),TAG);
	}
	
	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder){
		builder.setTitle(ACSettingManager.getPmng().getFloorFirstNameAtFloor(mFloorID));
		
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.set_pw,null);
		builder.setView(rootView);
		usr = (EditText)rootView.findViewById(R.id.usr);
		pwd = (EditText)rootView.findViewById(R.id.pwd);
		usr.setTypeface(MyApp.currentTypeface());
		pwd.setTypeface(MyApp.currentTypeface());
		usr.setHint(LS.dialogStr[26]);
		pwd.setHint(LS.dialogStr[27]);
		usr.setText("");
		pwd.setText("");
		pwd.setVisibility(View.GONE);
		// Opens the soft keyboard together with the dialog.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		builder.setPositiveButton(Defs.OK,new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String s0 = usr.getText().toString();
				// A right entry notifies the listener with REQUEST_CODE_FLOOR_PWD_ASK. A wrong one
				// shows a toast and leaves the dialog open for another try.
				if (ACSettingManager.getPmng().getFloorPwRightAtFloor(mFloorID,s0)){
				    ISimpleDialogListener listener = getDialogListener();
				    if(listener != null)
				    	listener.onPositiveButtonClicked(Defs.REQUEST_CODE_FLOOR_PWD_ASK);
				}else {
					Defs.toast(Defs.PW_INVALID);
				}
			}
		});
		builder.setNegativeButton(Defs.CANCEL, new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Cancel notifies the listener first, then closes the dialog.
				ISimpleDialogListener listener = getDialogListener();
				if(listener != null)
					listener.onNegativeButtonClicked(Defs.REQUEST_CODE_FLOOR_PWD_WRONG);
				
				DialogFloorInputPw.this.dismiss();
			}
		});
		
		return builder;
	}
}
