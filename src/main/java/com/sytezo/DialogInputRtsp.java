/*
 * Shows a dialog for editing the RTSP address, user and password stored for one control. show
 * records the control index in a static field and then displays a new instance. build reads that
 * index for the title, loads the three saved values into the inflated fields and wires the
 * buttons. OK normalises the typed address, writes all three values back through the settings
 * manager and then notifies the dialog listener; Cancel only notifies and dismisses.
 */
package com.sytezo;

import ac.common.ACSettingManager;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;

import com.d3a.defs.Defs;
import com.d3a.defs.LS;
import com.sytezo.d3a.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DialogInputRtsp extends SimpleDialogFragment {

	private EditText url,usr,pwd;
    public static String TAG = "usr_pwd";
    /**
     * Static, so all instances share it and it outlives any one of them; show must set it before
     * build runs, and a later show overwrites it.
     */
    private static int mControlID;
	
    public static void show(FragmentActivity context, int controlID) {
    	mControlID = controlID;
        new DialogInputRtsp().show(context.getSupportFragmentManager(), DialogInputRtsp.TAG);
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(ACSettingManager.getPmng().getControlFirstNameAtIndex(mControlID));
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.edit_rtsp, null);  
        builder.setView(dialogView);  

        url = (EditText) dialogView.findViewById(R.id.url);
        usr = (EditText) dialogView.findViewById(R.id.usr);
        pwd = (EditText) dialogView.findViewById(R.id.pwd);
        
        url.setTypeface(MyApp.currentTypeface());
        usr.setTypeface(MyApp.currentTypeface());
        pwd.setTypeface(MyApp.currentTypeface());
        
        url.setHint(LS.dialogStr[32]);
        usr.setHint(LS.dialogStr[30]);
        pwd.setHint(LS.dialogStr[26]);
        
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);       

        String urp[] = ACSettingManager.getPmng().getRtspUrlAdminPwd(mControlID);
        url.setText("rtsp://"+urp[0]);
        usr.setText(urp[1]);
        pwd.setText(urp[2]);
             
        
        
    	builder.setPositiveButton(Defs.OK, new OnClickListener() {
            @Override
            public void onClick(View view) {
            	String raw = url.getText().toString();
            	if(raw.length()>0){
	            	String[] addr = raw.split("://");
	            	String resultStr = null;
	            	if(addr.length==2){
	            		if(addr[0].equalsIgnoreCase("rtsp")){
	            			resultStr = addr[1];
	            		}else{
	            			Defs.toast(Defs.RTSP_INVALID_ADDRESS);
	            		}
	            	}else if(addr.length==1){
	            		resultStr = addr[0];
	            	}
	            	// Settings are written and the listener is called only when a non-empty
	            	// address remains.
	            	if(resultStr!=null&&resultStr.length()>0){
	            		ACSettingManager.getPmng().setRtspUrlAdminPwd(mControlID, resultStr, usr.getText().toString(), pwd.getText().toString());
	            		ISimpleDialogListener d = getDialogListener();
		                if (d != null) {
		                    d.onPositiveButtonClicked(Defs.REQUEST_CODE_INVALID);
		                }
	            	}
            	}else{
            		Defs.toast(Defs.RTSP_INVALID_ADDRESS);
            	}
            }
        });
        
    	builder.setNegativeButton(Defs.CANCEL, new OnClickListener() {
            @Override
            public void onClick(View view) {
                ISimpleDialogListener d = getDialogListener();
                if (d != null) {
                    d.onNegativeButtonClicked(Defs.REQUEST_CODE_INVALID);
                }
                DialogInputRtsp.this.dismiss();
            }
        });
    	
		return builder;
    }
}
