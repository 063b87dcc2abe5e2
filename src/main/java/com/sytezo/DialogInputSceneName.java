/*
 * Shows a dialog for editing two text values of a scene: either a camera button's name and
 * comment, or the scene's first and second names. show copies the scene id, camera flag and button
 * id into public static fields that build and both click handlers read later, so they must be set
 * before the dialog builds and are replaced by the next show. build fills the two fields from the
 * settings manager. OK writes them back through the matching setter and dismisses, Cancel only
 * dismisses, and both report request code 43 to the dialog listener.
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

public class DialogInputSceneName extends SimpleDialogFragment {

	private EditText usr,pwd;
    public static String TAG = "usr_pwd";

    public static int mSceneID;
	public static boolean mIsCamera;
	public static int mButtonId;
    public static void show(FragmentActivity context,int sceneID,boolean isCamera,int buttonId) {
    	mSceneID = sceneID;
    	mIsCamera = isCamera;
    	mButtonId = buttonId;
        new DialogInputSceneName().show(context.getSupportFragmentManager(), DialogInputSceneName.TAG);
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(Defs.SCENE_NAME_EDIT);
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.edit_scene_name_item, null);  
        builder.setView(dialogView);  

        usr = (EditText) dialogView.findViewById(R.id.usr);
        pwd = (EditText) dialogView.findViewById(R.id.pwd);
        usr.setTypeface(MyApp.currentTypeface());
        pwd.setTypeface(MyApp.currentTypeface());
        
        usr.setHint(LS.dialogStr[28]);
        pwd.setHint(LS.dialogStr[29]);
        
        getDialog().getWindow().setSoftInputMode(
  	          WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);       

  	    // The same flag picks the getters here and the setters on OK, so a camera entry is read
  	    // and written by scene id, flag and button id, and a scene entry by scene id alone.
  	    if(mIsCamera){	        
  	      usr.setText(ACSettingManager.getPmng().getSceneCameraName(mSceneID, mIsCamera, mButtonId));
  	      pwd.setText(ACSettingManager.getPmng().getSceneCameraComment(mSceneID, mIsCamera, mButtonId));
  	    }else{
  	      usr.setText(ACSettingManager.getPmng().getSceneFirstNameAtFloor(mSceneID));
  	      pwd.setText(ACSettingManager.getPmng().getSceneSecondNameAtFloor(mSceneID));
  	    }

        builder.setPositiveButton(Defs.OK, new OnClickListener() {
            @Override
            public void onClick(View view) {
                ISimpleDialogListener d = getDialogListener();
                // The listener is called before the new values are saved, so if it reads them from
                // the settings it still gets the old ones.
                if (d != null) {
                    d.onPositiveButtonClicked(43);
                }
                if(mIsCamera){
	      	      ACSettingManager.getPmng().setSceneCameraName(mSceneID, mIsCamera, mButtonId, usr.getText().toString());
	      	      ACSettingManager.getPmng().setSceneCameraComment(mSceneID, mIsCamera, mButtonId, pwd.getText().toString());
	      	    }else{
        	      ACSettingManager.getPmng().setSceneNameAtIndex(mSceneID, usr.getText().toString(), pwd.getText().toString());
        	    }
                DialogInputSceneName.this.dismiss();
            }
        });
        
        builder.setNegativeButton(Defs.CANCEL, new OnClickListener() {
            @Override
            public void onClick(View view) {
                ISimpleDialogListener d = getDialogListener();
                if (d != null) {
                    d.onNegativeButtonClicked(43);
                }
                DialogInputSceneName.this.dismiss();
            }
        });
    	
		return builder;
    }
}
