/*
 * Shows a titled list of strings and reports the tapped position to a DialogListListener. show
 * stores the title and items in static fields that build reads, so they must be set before the
 * instance builds. The listener is resolved once the activity exists, preferring a target fragment
 * that implements the interface over the hosting activity. Cancel reports request code 44 to the
 * dialog listener and dismisses.
 */
package com.sytezo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.d3a.defs.Defs;
import com.sytezo.d3a.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DialogListScene extends SimpleDialogFragment {
    /**
     * Stays null when neither the target fragment nor the activity implements the interface.
     */
    DialogListListener mListener;
    public static String TAG = "list_scene";
    public static String mTitle;
    public static String[] mItems;
    public static void show(FragmentActivity context,String title,String items[]) {

    	mTitle = title;
    	mItems = items;
    	
        new DialogListScene().show(context.getSupportFragmentManager(), DialogListScene.TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // use the target fragment or else the activity as callback, whichever implements it
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && targetFragment instanceof DialogListListener) {
            mListener = (DialogListListener) targetFragment;
        } else if(getActivity() instanceof DialogListListener){
            mListener = (DialogListListener) getActivity();
        }
    }
    
    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(mTitle);


        builder.setItems(new ArrayAdapter<String>(getActivity(),	        		
				R.layout.item_list,
				R.id.list_item_text,mItems),0,new AdapterView.OnItemClickListener(){
	          @Override
	          public void onItemClick(AdapterView<?> adapter, View view, int position, long id){
	              // Without a listener a tap neither reports nor dismisses, so the dialog stays
	              // open.
	              if (mListener != null) {
	                  mListener.onListItemSelected(position);
	                  DialogListScene.this.dismiss();
	              }
	          }
		});
        
    	builder.setNegativeButton(Defs.CANCEL, new OnClickListener() {
            @Override
            public void onClick(View view) {
                ISimpleDialogListener d = getDialogListener();
                if (d != null) {
                    d.onNegativeButtonClicked(44);
                }
                DialogListScene.this.dismiss();
            }
        });
    	
		return builder;
    }

}
