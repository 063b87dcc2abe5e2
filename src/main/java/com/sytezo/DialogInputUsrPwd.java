/*
 * Shows a login dialog that asks for a user name and password and passes them to the login
 * request. The user name last accepted is kept in the default shared preferences under "usr2" and
 * filled in on open, while the password field always starts empty. OK notifies the dialog listener
 * with the user/password request code, saves the user name and then posts the login. Cancel
 * notifies with the same code and dismisses.
 */
package com.sytezo;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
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

public class DialogInputUsrPwd extends SimpleDialogFragment {

	private EditText usr,pwd;
    public static String TAG = "usr_pwd";
	
    public static void show(FragmentActivity context) {
        new DialogInputUsrPwd().show(context.getSupportFragmentManager(), DialogInputUsrPwd.TAG);
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(Defs.SETTING_LOGIN_TO_CONFIGURE_SYSTEM);
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.edit_text_item, null);  
        builder.setView(dialogView);  

        usr = (EditText) dialogView.findViewById(R.id.usr);
        pwd = (EditText) dialogView.findViewById(R.id.pwd);
        usr.setTypeface(MyApp.currentTypeface());
        pwd.setTypeface(MyApp.currentTypeface());
        
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);       
        

        
        usr.setHint(LS.dialogStr[30]);
        pwd.setHint(LS.dialogStr[26]);

        SharedPreferences storage = PreferenceManager.getDefaultSharedPreferences(MyApp.context());
        String usrr = storage.getString("usr2", "");
        usr.setText(usrr);
        // Only the user name is remembered; the password is never stored here and must be typed
        // each time.
        pwd.setText(""); 	    

        builder.setPositiveButton(Defs.OK, new OnClickListener() {
            @Override
            public void onClick(View view) {
                ISimpleDialogListener d = getDialogListener();
                if (d != null) {
                    d.onPositiveButtonClicked(Defs.REQUEST_CODE_USR_PWD);
                }
                
                SharedPreferences storage = PreferenceManager.getDefaultSharedPreferences(MyApp.context());
                Editor editor = storage.edit();
                editor.putString("usr2", usr.getText().toString());
                // apply writes the preference in the background and reports no failure, but the
                // new value is visible in memory at once.
                editor.apply();
                
                // Both texts are read again at click time, so the login uses whatever the fields
                // hold then.
                MyApp.postmanager().postLogin(usr.getText().toString(), pwd.getText().toString());
            }
        });
        
        builder.setNegativeButton(Defs.CANCEL, new OnClickListener() {
            @Override
            public void onClick(View view) {
                ISimpleDialogListener d = getDialogListener();
                if (d != null) {
                    d.onNegativeButtonClicked(Defs.REQUEST_CODE_USR_PWD);
                }
                DialogInputUsrPwd.this.dismiss();
            }
        });
    	
		return builder;
    }
    
    
}
