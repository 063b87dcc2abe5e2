// Stand-in for android-styled-dialogs (eu.inmite.android.lib.dialogs): told when a simple dialog
// is cancelled (back key or a touch outside), with the dialog's request code.
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogCancelListener {

    void onCancelled(int requestCode);
}
