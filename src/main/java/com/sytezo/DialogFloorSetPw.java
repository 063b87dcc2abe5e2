/*
 * Shows a two-field dialog that either sets or clears the password of one floor, with the mode
 * fixed when show() runs. show() stores the floor id and whether a floor password is already
 * enabled in static fields, then displays a new instance, so build() depends on show() having run
 * first. In clear mode only the first field is shown, and the typed text must match the stored
 * password before the password is set to an empty string. In set mode both fields must be
 * non-empty and equal before the first is stored. Both buttons report request code 43 to the
 * dialog listener.
 */
package com.sytezo;

import ac.common.ACSettingManager;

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

public class DialogFloorSetPw extends SimpleDialogFragment {

    /**
     * Floor whose password is edited; it is static so the instance created in show() can read it
     * in build() and at click time without fragment arguments.
     */
    public static int mFloorID;
    public static String TAG = "usr_pwd";
    private EditText usr;
    private EditText pwd;

    /**
     * True when the floor already had a password at show() time; this selects clear mode (title
     * PW_CLOSE, second field hidden) over set mode (title PW_SET).
     */
    public static boolean enabled;


    public static void show(FragmentActivity act, int l) {

        mFloorID = l;
        enabled=ACSettingManager.getPmng().getFloorPwEnabledAtFloor(mFloorID);

        new DialogFloorSetPw().show(act.getSupportFragmentManager(), TAG);

    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(enabled?Defs.PW_CLOSE:Defs.PW_SET);
        View myContentView = LayoutInflater.from(getActivity()).inflate(R.layout.set_pw, null);

        builder.setView(myContentView);

        usr = (EditText) myContentView.findViewById(R.id.usr);
        pwd = (EditText) myContentView.findViewById(R.id.pwd);


        usr.setTypeface(MyApp.currentTypeface());
        pwd.setTypeface(MyApp.currentTypeface());



        // Both fields start empty on every build, so no earlier entry is prefilled.
        usr.setText("");
        pwd.setText("");

        usr.setHint(LS.dialogStr[26]);
        pwd.setHint(LS.dialogStr[27]);

        // Clear mode needs one entry only, so the second field is removed from the layout with
        // GONE rather than just made invisible.
        pwd.setVisibility(enabled?View.GONE:View.VISIBLE);

        getDialog().getWindow().setSoftInputMode(4);//just to pop up a keyboard so that I dont need to touch edittext to start typing in it




        builder.setPositiveButton(Defs.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                               // The branch follows the mode captured in show(), not the floor's
                               // state at the moment of the click.
                               if (enabled)
                               {
                                   String u = usr.getText().toString();

                                   // The typed text is checked against the floor's stored
                                   // password. Only on a match is the listener told and the
                                   // password replaced by an empty string. The listener runs
                                   // before the store changes, so it still sees the old password.
                                   boolean me=ACSettingManager.getPmng().getFloorPwRightAtFloor(mFloorID, u);

                                   if (me) {
                                       ISimpleDialogListener l = getDialogListener();
                                       if (l != null) l.onPositiveButtonClicked(43);
                                       ACSettingManager.getPmng().setFloorPwAtFloor(mFloorID,"");
                                   }
                                   else
                                   {
                                       Defs.toast(Defs.PW_INVALID);
                                   }

                               }


                else {

                                   String u = usr.getText().toString();
                                   String p = pwd.getText().toString();

                                   // Set mode treats the second field as a confirmation. For
                                   // example "abc" and "abc" pass, while "abc" and "abd", or
                                   // either field empty, show PW_INVALID and leave the stored
                                   // password unchanged.
                                   if(   (u==null)||(p==null)||(u.length()==0)||(p.length()==0)||(u.equals(p)==false)  )
                                   {
                                       Defs.toast(Defs.PW_INVALID);
                                   }
                                   else {
                                       ISimpleDialogListener l = getDialogListener();
                                       if (l != null) l.onPositiveButtonClicked(43);
                                       ACSettingManager.getPmng().setFloorPwAtFloor(mFloorID,u);

                                   }

                               }

            }
        });



        // Cancel reports code 43 and closes the dialog without touching the stored password.
        builder.setNegativeButton(Defs.CANCEL, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ISimpleDialogListener l = getDialogListener();
                if (l != null) l.onNegativeButtonClicked(43);

                dismiss();
            }
        });


        return builder;
    }


}
