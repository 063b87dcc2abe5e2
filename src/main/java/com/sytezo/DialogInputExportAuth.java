/*
 * Collects a user name and a password and hands them to the post manager's exportAuth call. The
 * user field is prefilled from the default shared preferences key usr1, and the password field
 * always starts empty. On OK the listener gets Defs.REQUEST_CODE_USR_PWD, the typed user name is
 * saved under usr1, and only then is exportAuth called with both fields. Cancel only notifies the
 * listener and dismisses. No static state is kept, so show() needs just the activity.
 */
package com.sytezo;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.d3a.defs.Defs;
import com.d3a.defs.LS;
import com.sytezo.d3a.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DialogInputExportAuth extends SimpleDialogFragment {

    public static String TAG = "usr_pwd";
    private EditText usr;
    private EditText pwd;


    public static void show(FragmentActivity act
                           ) {



        new DialogInputExportAuth().show(act.getSupportFragmentManager(), TAG);

    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(Defs.SETTING_LOGIN_TO_AUTH_SYSTEM);
        View myContentView = LayoutInflater.from(getActivity()).inflate(R.layout.edit_text_item, null);

        builder.setView(myContentView);

        usr = (EditText) myContentView.findViewById(R.id.usr);
        pwd = (EditText) myContentView.findViewById(R.id.pwd);


        usr.setTypeface(MyApp.currentTypeface());
        pwd.setTypeface(MyApp.currentTypeface());


        usr.setHint(LS.dialogStr[30]);
        pwd.setHint(LS.dialogStr[26]);


        getDialog().getWindow().setSoftInputMode(4);//just to pop up a keyboard so that I dont need to touch edittext to start typing in it

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.context());

        // A missing key yields an empty string, so on first use the user field is empty.
        String u1=prefs.getString("usr1","");

       usr.setText(u1);
        // The password is never stored, so it has to be typed each time the dialog opens.
        pwd.setText("");



        builder.setPositiveButton(Defs.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ISimpleDialogListener l = getDialogListener();
                if (l != null) l.onPositiveButtonClicked(Defs.REQUEST_CODE_USR_PWD);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.context());
                SharedPreferences.Editor ed=prefs.edit();


                ed.putString("usr1", usr.getText().toString());
                // commit() writes synchronously, so the name is saved before exportAuth starts,
                // whatever that call then does.
                ed.commit();


                // The raw field texts are passed with no emptiness check, so empty strings can
                // reach exportAuth.
                MyApp.postmanager().exportAuth(usr.getText().toString(),pwd.getText().toString()  );

            }
        });



        builder.setNegativeButton(Defs.CANCEL, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ISimpleDialogListener l = getDialogListener();
                if (l != null) l.onNegativeButtonClicked(Defs.REQUEST_CODE_USR_PWD);

                dismiss();
            }
        });


        return builder;
    }




}
