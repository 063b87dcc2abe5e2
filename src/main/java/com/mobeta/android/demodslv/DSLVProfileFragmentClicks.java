/*
 * Subclass of the profile list fragment whose factory builds this subclass with the same header
 * and footer arguments as the parent. It adds a long-click listener that toasts the row position.
 */
package com.mobeta.android.demodslv;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class DSLVProfileFragmentClicks extends DSLVProfileFragment {
    public static DSLVProfileFragmentClicks newInstance(int headers, int footers) {
        DSLVProfileFragmentClicks f = new DSLVProfileFragmentClicks();

        Bundle args = new Bundle();
        args.putInt("headers", headers);
        args.putInt("footers", footers);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows, for example, "Long-clicked item 2" for position 2. Returning true marks the long
     * click as handled, so no further click handling follows.
     */
    AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            String message = String.format("Long-clicked item %d", position);
            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
            toast.show();
            return true;
        }
    };
}
