/*
 * Edits a profile's name, address and port in three fields, and saves them only when all three
 * pass checkinput(). show() stores the profile index in a private static field and shows a new
 * instance. build() prefills the fields from the setting manager for that index. On valid input
 * the values are saved first, then the listener receives Defs.REQUEST_CODE_INPUT_PROFILE and the
 * dialog is dismissed. On invalid input a toast appears and the dialog stays open.
 */
package com.sytezo;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.d3a.defs.Defs;
import com.d3a.defs.LS;
import com.d3a.defs.Settings;
import com.sytezo.d3a.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DialogInputProfile extends SimpleDialogFragment {

    private static int mProfileID;
    public static String TAG = "profile_input";
    private EditText usr;
    private EditText pwd;
    private EditText port;


    public static void show(FragmentActivity act, int l) {

        mProfileID = l;


        new DialogInputProfile().show(act.getSupportFragmentManager(), TAG);

    }

    /**
     * Returns true only when the name and address are non-empty and the port text parses as an int
     * that Settings.portIsValid accepts. "", "80a" or "99999999999" (beyond int range) make
     * parseInt throw, and the empty catch falls through to false.
     */
    private boolean checkinput()
    {
        if ( (usr.getText().toString().length()==0)||(pwd.getText().toString().length()==0) ) return false;
        if (port.getText().toString().length()==0)return false;

        try {
            int n=Integer.parseInt(port.getText().toString());
            return (Settings.portIsValid(n));
        }
            catch (Exception e){
        }

        return false;
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(Defs.PROFILE_NAME_ADDRESS);
        View myContentView = LayoutInflater.from(getActivity()).inflate(R.layout.new_input_profile_item, null);

        builder.setView(myContentView);

        usr = (EditText) myContentView.findViewById(R.id.usr);
        // As the hints and the save call show, pwd holds the profile address and port holds the
        // port number.
        pwd = (EditText) myContentView.findViewById(R.id.pwd);
        port = (EditText) myContentView.findViewById(R.id.port);


        usr.setTypeface(MyApp.currentTypeface());
        pwd.setTypeface(MyApp.currentTypeface());
        port.setTypeface(MyApp.currentTypeface());


        usr.setHint(LS.dialogStr[28]);
        pwd.setHint(LS.dialogStr[31]);
        port.setHint(LS.settingStr[32]);


        getDialog().getWindow().setSoftInputMode(4);//just to pop up a keyboard so that I dont need to touch edittext to start typing in it

        usr.setText (MyApp.settingmanager().getProfileNameAt(mProfileID));
        pwd.setText (MyApp.settingmanager().getProfileAddressAt(mProfileID));
        // String concatenation turns the stored int port into decimal text for the field.
        port.setText (""+MyApp.settingmanager().getProfilePortAt(mProfileID));

        builder.setPositiveButton(Defs.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Invalid input does not dismiss the dialog, so the user can correct the fields.
                if(checkinput()==false)
                {
                    Defs.toast(Defs.PROFILE_NAME_ADDRESS_INVALID);
                }

                else {
                    // The port is passed as the raw text already checked by checkinput(), in the
                    // order name, address, port, index.
                    MyApp.settingmanager().setProfileNameAddressAt(usr.getText().toString(),
                            pwd.getText().toString(), port.getText().toString(), mProfileID);

                    ISimpleDialogListener l = getDialogListener();
                    if (l != null) l.onPositiveButtonClicked(Defs.REQUEST_CODE_INPUT_PROFILE);

                    dismiss();
                }

            }
        });


        builder.setNegativeButton(Defs.CANCEL, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ISimpleDialogListener l = getDialogListener();
                if (l != null) l.onNegativeButtonClicked(Defs.REQUEST_CODE_INPUT_PROFILE);

                dismiss();
            }
        });


        return builder;
    }


}
