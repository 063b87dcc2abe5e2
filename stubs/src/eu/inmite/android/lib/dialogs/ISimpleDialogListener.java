// Stand-in for android-styled-dialogs (eu.inmite.android.lib.dialogs): told which button of a
// simple dialog was pressed, with the dialog's request code.
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);
}
