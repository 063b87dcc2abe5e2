/*
 * Edits the two name parts of one control in a two-field dialog prefilled from the settings
 * manager. show() stores the control index in a static field and displays a new instance, and
 * build() reads that field, so show() must run first. OK notifies the listener with code 43 and
 * then writes both fields back without any check. Cancel notifies with the same code and
 * dismisses.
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

public class DialogInputControlName extends SimpleDialogFragment {

    /**
     * Control index read by build() and again by the OK handler at click time, so the save goes to
     * whatever index the last show() stored.
     */
    public static int mControlID;
    public static String TAG = "usr_pwd";
    private EditText usr;
    private EditText pwd;



    public static void show(FragmentActivity act, int l
                           ) {

        mControlID = l;


        new DialogInputControlName().show(act.getSupportFragmentManager(), TAG);

    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(Defs.CONTROL_NAME_EDIT);
        View myContentView = LayoutInflater.from(getActivity()).inflate(R.layout.edit_control_name_item, null);

        builder.setView(myContentView);

        usr = (EditText) myContentView.findViewById(R.id.usr);
        // The field named pwd holds the second name part here, not a password.
        pwd = (EditText) myContentView.findViewById(R.id.pwd);


        usr.setTypeface(MyApp.currentTypeface());
        pwd.setTypeface(MyApp.currentTypeface());

        getDialog().getWindow().setSoftInputMode(4);//just to pop up a keyboard so that I dont need to touch edittext to start typing in it


        // Prefilled with the current first and second names, so OK on an unchanged dialog writes
        // the same values back.
        usr.setText(ACSettingManager.getPmng().getControlFirstNameAtIndex(mControlID));
        pwd.setText(ACSettingManager.getPmng().getControlSecondNameAtIndex(mControlID));

        usr.setHint(LS.dialogStr[28]);
        pwd.setHint(LS.dialogStr[29]);


        builder.setPositiveButton(Defs.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ISimpleDialogListener l = getDialogListener();
                // The listener hears of the save before setControlNameAtIndex runs. Empty text is
                // passed on as an empty name, since nothing is validated.
                if (l != null) l.onPositiveButtonClicked(43);

             ACSettingManager.getPmng().setControlNameAtIndex(mControlID,usr.getText().toString(),pwd.getText().toString());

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
