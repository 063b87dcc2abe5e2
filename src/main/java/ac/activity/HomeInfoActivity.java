package ac.activity;

import ac.fragment.InfoFragment;

import android.os.Bundle;
import android.view.View;

import com.sytezo.d3a.R;

/**
 * The push message list, opened from the user's picture on the controller tab.
 */
public class HomeInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_info);
        letSystemBarColorful();
        addCustomActionBar("Messages", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null, "e635", null);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.homeInfoContent, new InfoFragment()).commit();
        }
    }
}
