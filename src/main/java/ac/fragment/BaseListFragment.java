/*
 * ListFragment counterpart of BaseFragment, with the same empty hooks and showActionBar but no
 * onHiddenChanged override.
 */
package ac.fragment;

import ac.activity.HomeActivity;

import android.app.ListFragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.sytezo.d3a.R;

public class BaseListFragment extends ListFragment {

    public BaseListFragment() {
    }

    public void initActivity(HomeActivity homeActivity) {
    }

    public void onBackPressed() {
    }

    public void showActionBar(HomeActivity activity) {
        RelativeLayout relativeLayout = activity.getACActionBar();
        if (relativeLayout != null) {
            // Shows the title and hides the home spinner, then clears ALIGN_PARENT_TOP on the
            // content view's params.
            relativeLayout.findViewById(R.id.title_text).setVisibility(View.VISIBLE);
            relativeLayout.findViewById(R.id.homeSpinnerLayout).setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getActivity().findViewById(R.id.my_content).getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        }

        // System UI colors are reset whether or not an action bar exists.
        activity.initColorOfSystemUI();
    }
}
