/*
 * Edits the two name parts of one floor, prefilling them from the settings manager and writing
 * them back on OK. show() puts the floor id in a static field, so build() and the OK handler use
 * whatever id the last show() stored. OK notifies the listener with code 43 before
 * setFloorNameAtFloor runs. Cancel notifies with 43 and dismisses.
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

public class DialogInputFloorName extends SimpleDialogFragment {

    /**
     * Static floor id that is read at click time, not captured when the dialog is built.
     */
    public static int mFloorID;
    public static String TAG = "usr_pwd";
    private EditText usr;
    private EditText pwd;



    public static void show(FragmentActivity act, int l
                           ) {

        mFloorID = l;


        new DialogInputFloorName().show(act.getSupportFragmentManager(), TAG);

    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(Defs.FLOOR_NAME_EDIT);
        View myContentView = LayoutInflater.from(getActivity()).inflate(R.layout.edit_scene_name_item, null);

        builder.setView(myContentView);

        usr = (EditText) myContentView.findViewById(R.id.usr);
        pwd = (EditText) myContentView.findViewById(R.id.pwd);


        usr.setTypeface(MyApp.currentTypeface());
        pwd.setTypeface(MyApp.currentTypeface());

         // The hints are set before the text, so they stay visible only when a stored name part is
         // empty.
         usr.setHint(LS.dialogStr[28]);
        pwd.setHint(LS.dialogStr[29]);

        usr.setText(ACSettingManager.getPmng().getFloorFirstNameAtFloor(mFloorID));
        pwd.setText(ACSettingManager.getPmng().getFloorSecondNameAtFloor(mFloorID));


        getDialog().getWindow().setSoftInputMode(4);//just to pop up a keyboard so that I dont need to touch edittext to start typing in it




        builder.setPositiveButton(Defs.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ISimpleDialogListener l = getDialogListener();
                if (l != null) l.onPositiveButtonClicked(43);

             // No check is made: either part may be an empty string and is stored exactly as
             // typed.
             ACSettingManager.getPmng().setFloorNameAtFloor(mFloorID, usr.getText().toString(),pwd.getText().toString());

            }
        });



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
