/*
 * Fragment showing the engineer settings explanation layout, with no behavior beyond the base
 * class hooks.
 */
package ac.fragment;

import ac.activity.HomeActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytezo.d3a.R;

public class EngineerSettingExplainFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment system inserts the view into container.
        return inflater.inflate(R.layout.fragment_engineer_setting_explain, container, false);
    }

    @Override
    public void initActivity(HomeActivity activity) {
        super.initActivity(activity);
    }

}
