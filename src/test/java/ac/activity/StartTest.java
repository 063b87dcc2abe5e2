/*
 * Checks where the start screen leads. A user with no session lands on login, a logged-in user
 * lands on home, and a logged-in user whose profile is incomplete lands on the first-run profile
 * with isFirst set to yes. Refusing the permission prompt instead closes the app without starting
 * any screen. The permission case builds the splash itself and answers Android's request with a
 * denial.
 */
package ac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import com.sytezo.AppHarness;

/** The start: splash, permissions, then the next screen. */
public class StartTest extends AppHarness {

	@Test
	public void newUserEndsOnLoginScreen() {
		SplashActivity splash = open(SplashActivity.class, null);
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The splash finishes itself, so Back cannot return to it.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void loggedInUserStartsOnHomeScreen() {
		String phone = cloud().addUser("secret1", true);
		logIn(phone, "secret1");
		open(SplashActivity.class, null);
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void loggedInUserWithIncompleteProfileStartsOnFirstRunProfile() {
		String phone = cloud().addUser("secret1", false);
		logIn(phone, "secret1");
		open(SplashActivity.class, null);
		Intent next = nextStarted();
		assertEquals(PersonalSettingActivity.class.getName(), next.getComponent().getClassName());
		// The flag tells the profile screen that this is the first run.
		assertEquals("yes", next.getStringExtra("isFirst"));
	}

	@Test
	public void refusedPermissionsCloseTheApp() {
		ShadowApplication shadowApp = shadowOf(app);
		// Denying CAMERA up front makes the splash ask for it.
		shadowApp.denyPermissions(android.Manifest.permission.CAMERA);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		// the user refuses what Android asks
		Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
		// Mimics Android's answer to the request, using the extras of its permission dialog, with
		// the one permission denied.
		Intent answer = new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { android.Manifest.permission.CAMERA })
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { PackageManager.PERMISSION_DENIED });
		shadowOf(splash).receiveResult(request, android.app.Activity.RESULT_OK, answer);
		idle();
		assertTrue(splash.isFinishing());
		// nothing but Android's own question was started
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowApp.getNextStartedActivity().getAction());
		assertEquals(null, shadowApp.getNextStartedActivity());
	}
}
