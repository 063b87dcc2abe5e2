// Stand-in for the Ezviz SDK demo's VerifyCodeInput (com.videogo.ui.util): a dialog that asks for
// a device's verify code and hands it to the listener.
package com.videogo.ui.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

public class VerifyCodeInput {

    public interface VerifyCodeInputListener {
        void onInputVerifyCode(String verifyCode);
    }

    public static Dialog VerifyCodeInputDialog(Context context, final VerifyCodeInputListener listener) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new AlertDialog.Builder(context)
                .setTitle("Verify code")
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onInputVerifyCode(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
