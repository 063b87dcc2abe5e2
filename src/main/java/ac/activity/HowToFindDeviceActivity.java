/*
 * Shows a static help screen about finding a device, under a custom action bar whose back action
 * simply finishes the activity.
 */
package ac.activity;

import android.os.Bundle;
import android.view.View;

import com.sytezo.d3a.R;

public class HowToFindDeviceActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_find_device);
		letSystemBarColorful();
		addCustomActionBar(R.string.how_to_find_device_activity_label, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		}, null, null, null);

	}
}
