/*
 * Base fragment with empty initActivity and onBackPressed hooks for subclasses. A helper switches
 * the host's action bar to title mode, and the sound preference is refreshed when the fragment is
 * shown.
 */
package ac.fragment;

import ac.activity.HomeActivity;
import ac.common.PreferenceManager;

import android.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.sytezo.d3a.R;

public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    public void initActivity(HomeActivity homeActivity) {
    }

    public void onBackPressed() {
    }

    public void showActionBar(HomeActivity activity) {
        RelativeLayout relativeLayout = activity.getACActionBar();
        if (relativeLayout != null) {
            relativeLayout.findViewById(R.id.title_text).setVisibility(View.VISIBLE);
            relativeLayout.findViewById(R.id.homeSpinnerLayout).setVisibility(View.GONE);

            // Passing 0 clears the ALIGN_PARENT_TOP rule, so the content view is no longer pinned
            // to the parent's top.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getActivity().findViewById(R.id.my_content).getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        }

        // Runs even when the host has no action bar.
        activity.initColorOfSystemUI();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reads the stored sound flag and writes the same value back each time the fragment
            // becomes visible.
            boolean isSound = PreferenceManager.isEnableSound(getActivity());
            PreferenceManager.setIsEnableSound(getActivity(), isSound);
        }
    }
}
