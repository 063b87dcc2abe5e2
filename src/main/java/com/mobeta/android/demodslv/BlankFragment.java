/*
 * Shows the fragment_blank layout and nothing else.
 */
package com.mobeta.android.demodslv;

import ac.fragment.BaseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytezo.d3a.R;

public class BlankFragment extends BaseFragment {
    /**
     * attachToRoot is false because the fragment manager inserts the returned view into the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }
}
