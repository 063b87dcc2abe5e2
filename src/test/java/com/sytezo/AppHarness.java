package com.sytezo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import ac.activity.SplashActivity;
import ac.common.network.TCP.TCPSenderTao;
import cloud.CloudServer;

import com.sytezo.d3a.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests that run the app's screens in Robolectric: the app's own classes, joined
 * as the app joins them; helpers only start screens, wait, click and read what they show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected Application app;

	@Before
	public void grantPermissions() throws InterruptedException {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// the relay link is static: drop the one an earlier test left, and its context, an earlier
		// test's screen, whose preferences hold that test's user (the link's retry timer would log
		// that user in again)
		TCPSenderTao.setActivityNew(app);
		Thread reader = ReflectionHelpers.getStaticField(TCPSenderTao.class, "receiveThread");
		TCPSenderTao.close_Socket_ReceivingThread_Heartbeat();
		// frames that link read last still wait on the main thread, and a heartbeat among them would
		// mark the closed link connected, so this test's user would never log in to the relay
		if (reader != null) reader.join(5000);
		idle();
		TCPSenderTao.close_Socket_ReceivingThread_Heartbeat();
	}

	private static CloudServer cloud;

	/** The cloud stand-in, started once; the app's cloud URLs and relay address point at it. */
	protected static CloudServer cloud() {
		if (cloud == null) {
			cloud = CloudServer.start();
			System.setProperty("d3a.cloud.url", cloud.url);
			System.setProperty("d3a.relay.host", "127.0.0.1");
			System.setProperty("d3a.relay.port", String.valueOf(cloud.relayPort));
		}
		return cloud;
	}

	@AfterClass
	public static void stopCloud() {
		if (cloud != null) cloud.stop();
		cloud = null;
	}

	/**
	 * Starts the app and logs the user in on its login screen; returns the screen that follows
	 * (HomeActivity, or the first-run profile when the profile is incomplete).
	 */
	protected Activity logIn(String phone, String password) {
		cloud();
		open(SplashActivity.class, null);
		Activity login = openNext();
		type(login, R.id.login_activity_username, phone);
		type(login, R.id.login_activity_password, password);
		click(login, R.id.login_activity_login_button);
		return openNext();
	}

	/** Runs what is due on the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (real time: sockets and worker threads) until the condition holds, running the main thread. */
	protected static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits the given time, running the main thread meanwhile. */
	protected static void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/** Starts a screen with an intent (null: none) through create, start, resume. */
	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		if (intent == null) intent = new Intent(app, screen);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** The next screen the app started (waiting for it), not yet opened. */
	protected Intent nextStarted() {
		Intent[] next = new Intent[1];
		until("a screen to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the next screen the app started. */
	protected Activity openNext() {
		Intent intent = nextStarted();
		try {
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands a finished screen's result to the screen that started it for a result. */
	protected static void deliverResult(Activity child, Activity parent) {
		Intent started;
		do started = shadowOf(parent).getNextStartedActivityForResult().intent;
		while (!child.getClass().getName().equals(started.getComponent().getClassName()));
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	protected static void click(Activity screen, int id) {
		View v = screen.findViewById(id);
		if (v == null) throw new AssertionError("no view " + id);
		v.performClick();
		idle();
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The visible texts of a view tree, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	protected static String texts(Activity screen) {
		return texts(screen.getWindow().getDecorView());
	}
}
