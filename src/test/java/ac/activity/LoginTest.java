package ac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ac.common.PreferenceManager;
import ac.common.network.TCP.MessageSender;
import ac.common.network.TCP.TCPSenderTao;

import com.sytezo.AppHarness;
import com.sytezo.d3a.R;

/** Logging in: the cloud checks the password, the relay takes the session's token. */
public class LoginTest extends AppHarness {

	@Test
	public void wrongPasswordIsRefusedAndTheRightOneReachesHomeAndTheRelay() {
		String phone = cloud().addUser("secret1", true);
		open(SplashActivity.class, null);
		Activity login = openNext();
		type(login, R.id.login_activity_username, phone);
		type(login, R.id.login_activity_password, "secret2");
		click(login, R.id.login_activity_login_button);
		// The cloud replies asynchronously. After the refusal no screen may have been started.
		until("the refusal", () -> "Wrong user name or password".equals(toast()));
		assertNull(shadowOf(app).getNextStartedActivity());

		type(login, R.id.login_activity_password, "secret1");
		click(login, R.id.login_activity_login_button);
		assertEquals(HomeActivity.class, openNext().getClass());
		// Home opens before the relay login, which is awaited on its own.
		until("the relay login", MessageSender::isTCPHostConnectedNew);
	}

	/** The user logs in on another phone: the relay tells this one it is off line. */
	@Test
	public void loginElsewhereForcesThisPhoneOffLine() {
		String phone = cloud().addUser("secret1", true);
		logIn(phone, "secret1");
		until("the relay login", MessageSender::isTCPHostConnectedNew);
		// A cloud login for the same user, as another phone would make, issues a new token.
		cloud().login(phone, "secret1");
		assertForcedOffLine();
	}

	/** The link drops and the user logs in elsewhere meanwhile: the relay refuses the old token. */
	@Test
	public void relayRefusesTheOldTokenAfterLoginElsewhere() {
		String phone = cloud().addUser("secret1", true);
		logIn(phone, "secret1");
		until("the relay login", MessageSender::isTCPHostConnectedNew);
		// The link drops first, so the phone meets the new token only when it reconnects.
		TCPSenderTao.close_Socket_ReceivingThread_Heartbeat();
		cloud().login(phone, "secret1");
		assertForcedOffLine();
	}

	private void assertForcedOffLine() {
		// Forced off line means back to login, the offline message shown, and the stored user id
		// reset to -1.
		assertEquals(LoginActivity.class, openNext().getClass());
		assertEquals(app.getString(R.string.offlineMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(-1L, (long) PreferenceManager.getCurrentUserId(app));
	}
}
