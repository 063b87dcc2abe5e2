/*
 * Checks which of the home screen's tab fragments is visible after each tab tap and after the
 * activity is recreated. It also checks that the floor screen's action bar items reach their
 * handlers. shown fails unless exactly one fragment is not hidden.
 */
package ac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import ac.fragment.MainFragment;
import ac.fragment.SettingFragment;

import com.mobeta.android.demodslv.DSLVSceneFragmentClicks;
import com.sytezo.AppHarness;
import com.sytezo.FloorActivity;
import com.sytezo.SettingActivity;
import com.sytezo.d3a.R;

/** The home screen's three tabs, and the controller screens' action bar. */
public class HomeScreenTest extends AppHarness {

	/** The one tab fragment shown. */
	private static Class<?> shown(Activity home) {
		List<Class<?>> shown = new ArrayList<>();
		for (Fragment f : home.getFragmentManager().getFragments())
			if (!f.isHidden()) shown.add(f.getClass());
		// One visible fragment only: a second would mean a tab was shown without the previous one
		// being hidden.
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	@Test
	public void tabsSwitchBetweenControllerScenesAndSettings() {
		Activity home = logIn(cloud().addUser("secret1", true), "secret1");
		assertEquals(MainFragment.class, shown(home));
		click(home, R.id.homeActivityIndicatorScene);
		assertEquals(DSLVSceneFragmentClicks.class, shown(home));
		click(home, R.id.homeActivityIndicatorSetting);
		assertEquals(SettingFragment.class, shown(home));
		click(home, R.id.homeActivityIndicatorController);
		assertEquals(MainFragment.class, shown(home));
		// recreated (rotation): the three tabs, the controller shown
		home = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
		idle();
		assertEquals(MainFragment.class, shown(home));
		assertEquals(3, home.getFragmentManager().getFragments().size());
	}

	/** The home button reports -1, the items their index: the floor page's eye (0) opens the settings. */
	@Test
	public void actionBarItemsReachTheScreen() {
		logIn(cloud().addUser("secret1", true), "secret1");
		// The floor screen is opened directly, with extramsgint0 set to 0, instead of through the
		// controller tab.
		Activity floor = open(FloorActivity.class, new Intent(app, FloorActivity.class).putExtra("extramsgint0", 0));
		ViewGroup bar = floor.findViewById(R.id.gd_action_bar);
		bar.findViewById(R.id.gd_action_bar_item).performClick();
		// nextStarted reads the intent started by the item's tap.
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Child 0 of the bar is the home button; tapping it finishes the floor screen.
		bar.getChildAt(0).performClick();
		assertTrue(floor.isFinishing());
	}
}
