package com.example.lixue.testrxjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import ac.activity.InputActivity;
import ac.activity.PersonalSettingActivity;

import com.example.lixue.testrxjava.event.MonitorSucceedEvent;
import com.example.lixue.testrxjava.event.OpenDoorEvent;
import com.example.lixue.testrxjava.event.OpenDoorFromMonitor;
import com.example.lixue.testrxjava.manager.ConfigureManager;
import com.ixlazo.lmis.KNXControl;
import com.ixlazo.lmis.LMISEngine;
import com.sytezo.AppHarness;
import com.sytezo.d3a.R;

import door.DoorLoginServer;
import door.DoorStation;

/** The door intercom against the door station and door-system login stand-ins. */
public class DoorTest extends AppHarness {

	/**
	 * The indoor address saved as the device name; every frame the app sends carries it as its
	 * third field.
	 */
	private static final String ADDRESS = "0101020101";
	private DoorStation station;
	private DoorLoginServer login;
	/**
	 * The controller of the screen openDoorScreen last opened, kept so closeDoorScreen and tests
	 * can drive its lifecycle.
	 */
	private ActivityController<SmartDoorActivity> doorScreen;
	// RxJava errors that reached no subscriber (they crash the app on Android)
	private final List<Throwable> undelivered = new CopyOnWriteArrayList<>();

	@Before
	public void startStandIns() throws Exception {
		station = new DoorStation();
		login = new DoorLoginServer();
		// Collects the errors instead of letting them propagate; stopStandIns checks that the list
		// is still empty.
		RxJavaPlugins.setErrorHandler(undelivered::add);
		// the phone's ringtone
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	@After
	public void stopStandIns() throws Exception {
		station.close();
		login.close();
		// The handler is reset before the check, so a failing assertion cannot leave it installed
		// for the next test.
		RxJavaPlugins.reset();
		// Compares the list's text to "[]" so that a failure message lists the errors themselves.
		assertEquals("[]", undelivered.toString());
	}

	private void startDoorServices() {
		startDoorServices("127.0.0.1");
	}

	/** Door settings saved by an earlier run (this machine), then a Wi-Fi change: the services start. */
	private void startDoorServices(String station) {
		// commit writes synchronously, so the settings are in place before the broadcast below
		// reaches the app.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ConfigureManager.KEY_IP, station)
				.putString(ConfigureManager.KEY_DEVICE_NAME, ADDRESS).commit();
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Starts the door services, given the settings and the Wi-Fi network set just above.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Both conditions are needed: the login server has seen a user and the app itself reports
		// that it is logged in.
		until("the door system login", () -> !login.users.isEmpty() && KNXControl.getInstance().getLogStatus());
	}

	private SmartDoorActivity openDoorScreen() {
		// nextStarted waits for and takes the intent the app started, so the screen opens with the
		// app's own extras; setup runs create, start and resume.
		doorScreen = Robolectric.buildActivity(SmartDoorActivity.class, nextStarted()).setup();
		idle();
		return doorScreen.get();
	}

	private void closeDoorScreen() {
		// Waiting for finishing only; Robolectric does not tear the screen down by itself, so the
		// lifecycle is driven below and its cleanup runs.
		until("the door screen to finish", () -> doorScreen.get().isFinishing());
		doorScreen.pause().stop().destroy();
		idle();
	}

	private static int count(List<String> frames, String action) {
		int n = 0;
		// Splitting on "|ACTION$" with limit -1 keeps trailing empty strings, so occurrences at
		// the end count: "#1000|2|X|CALLHEART$" splits into two pieces, giving 1; without -1 it
		// would give 0.
		for (String text : frames) n += text.split("\\|" + action + "\\$", -1).length - 1;
		return n;
	}

	@Test
	public void wifiStartsTheDoorServices() throws Exception {
		startDoorServices();
		// Exactly one login, under the saved address.
		assertEquals("[" + ADDRESS + "]", login.users.toString());
		// the door system link stays open after the login: the tag values it sends are acknowledged
		until("the tag values acknowledged", () -> login.received.contains("6/5"));
		until("the online heartbeat", () -> station.online != null && station.online.has("ONLINE"));
		// The first frame on the heartbeat link is the ONLINE heartbeat with the saved address.
		assertEquals("#1000|2|0101020101|HZ001.201608131215|123456|ONLINE$", station.online.received.get(0));
		// the station drops the heartbeat link: the app connects again
		DoorStation.Link first = station.online;
		// first is kept so the wait below can tell a new link from the closed one.
		first.close();
		until("the heartbeat on a new link", () -> station.online != first && station.online.has("ONLINE"));
		// After reconnecting, the app also pulls missed calls with a MONITORSTART frame on its own
		// link.
		until("the missed-call pull", () -> station.missed != null && station.missed.has("MONITORSTART"));
		assertEquals("[#2100|2|0101020101|MONITORSTART$]", station.missed.received.toString());
		// the call port answers at once and the call screen opens
		DoorStation.Link call = station.call();
		until("the call answer", () -> call.has("CALLSUCCEED"));
		assertEquals("#1100|2|0101020101|CALLSUCCEED$", call.received.get(0));
		// nextStarted takes this intent, so it is not left for a later nextStarted.
		Intent screen = nextStarted();
		assertEquals(SmartDoorActivity.class.getName(), screen.getComponent().getClassName());
		assertFalse(screen.hasExtra(SmartDoorActivity.TYPE));
	}

	@Test
	public void doorSettingsAreSavedAndUsed() {
		// logged in: a home is loaded (no child lock)
		logIn(cloud().addUser("secret1", true), "secret1");
		// No startDoorServices here: saving the settings in this screen is what starts the
		// services.
		PersonalSettingActivity settings = open(PersonalSettingActivity.class, null);
		click(settings, R.id.settingFirstLoginActivityOutDoorIp);
		InputActivity input = (InputActivity) openNext();
		// The input is filled with the address currently stored.
		assertEquals(ConfigureManager.getIP(), ((EditText) input.findViewById(R.id.inputText)).getText().toString());
		((EditText) input.findViewById(R.id.inputText)).setText("127.0.0.1");
		click(input, R.id.button_right);
		assertTrue(input.isFinishing());
		assertEquals("127.0.0.1", PreferenceManager.getDefaultSharedPreferences(app).getString(ConfigureManager.KEY_IP, null));
		until("the heartbeat to this address", () -> station.online != null && station.online.has("ONLINE"));

		click(settings, R.id.settingFirstLoginActivityIndoorAddress);
		input = (InputActivity) openNext();
		((EditText) input.findViewById(R.id.inputText)).setText("0102030405");
		click(input, R.id.button_right);
		assertEquals("0102030405", PreferenceManager.getDefaultSharedPreferences(app).getString(ConfigureManager.KEY_DEVICE_NAME, null));
		// the services restart with the new address
		until("a login with the new address", () -> login.users.contains("0102030405"));
		// The old address must be replaced in the heartbeat frame, not only in the login.
		until("a heartbeat with the new address", () -> station.online.received.contains("#1000|2|0102030405|HZ001.201608131215|123456|ONLINE$"));
	}

	@Test
	public void monitorShowsTheDoorAndOpensIt() {
		startDoorServices();
		PersonalSettingActivity settings = open(PersonalSettingActivity.class, null);
		// The monitor row starts the door screen, which openDoorScreen then opens from the started
		// intent.
		click(settings, R.id.settingFirstLoginActivityMonitor);
		SmartDoorActivity screen = openDoorScreen();
		until("the monitor session", () -> station.monitor != null && station.monitor.has("MONNITORHEART"));
		// The monitor session opens with the same MONITORSTART frame used for the missed-call
		// pull.
		assertEquals("#2100|2|0101020101|MONITORSTART$", station.monitor.received.get(0));
		// One child in the remote container means the door video view was added.
		until("the door video", () -> ((ViewGroup) screen.findViewById(R.id.remote)).getChildCount() == 1);
		assertTrue(LMISEngine.getInstance().isVideoRunning());

		click(screen, R.id.open);
		// Opening the door from the monitor is seen by the station as a CALLSTART frame on the
		// monitor link.
		until("the door to open", () -> station.monitor.has("CALLSTART"));
		click(screen, R.id.cancel);
		closeDoorScreen();
		until("the monitor session to end", () -> station.monitor.closed);
		assertFalse(LMISEngine.getInstance().isVideoRunning());
		// Destroying the screen must unregister it from both events, so a later screen is the only
		// one to receive them.
		assertFalse(EventBus.getDefault().hasSubscriberForEvent(MonitorSucceedEvent.class));
		assertFalse(EventBus.getDefault().hasSubscriberForEvent(OpenDoorFromMonitor.class));
	}

	@Test
	public void incomingCallRingsTalksAndOpensTheDoor() throws Exception {
		startDoorServices();
		// The call link is opened before the screen, so openDoorScreen opens the screen this call
		// started.
		DoorStation.Link call = station.call();
		SmartDoorActivity screen = openDoorScreen();
		// The screen's private field holds the ringtone player, read by reflection.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(screen, "mp")).isPlaying());
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.remote)).getChildCount());

		click(screen, R.id.speak);
		until("talk", () -> call.has("CALLSTART"));
		// Talking releases the ringtone and clears the field.
		assertNull(ReflectionHelpers.getField(screen, "mp"));
		assertTrue(LMISEngine.getInstance().isVoiceRunning());

		click(screen, R.id.open);
		until("the door to open", () -> call.has("OPENDOOR"));
		// the app hangs up by itself 5 s after opening the door (the station keeps the call alive)
		until("the hang-up", () -> call.has("CALLOVER") && call.closed);
		closeDoorScreen();
		assertFalse(LMISEngine.getInstance().isVoiceRunning());
		assertFalse(EventBus.getDefault().hasSubscriberForEvent(OpenDoorEvent.class));
	}

	/** A ringtone that cannot be played: the call screen opens without it. */
	@Test
	public void aCallWithoutARingtoneStillOpens() throws Exception {
		// Preparing the ringtone throws, as a ringtone that cannot be played would.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new IOException("no ringtone"));
		// Any later call on a player in an invalid state fails the test, so the screen must not go
		// on using the failed player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		startDoorServices();
		DoorStation.Link call = station.call();
		SmartDoorActivity screen = openDoorScreen();
		// The video is still added even though the ringtone failed.
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.remote)).getChildCount());
		click(screen, R.id.cancel);
		until("the hang-up", () -> call.has("CALLOVER") && call.closed);
		closeDoorScreen();
	}

	/** The station given by name: the door video can't start, and leaving the ringing screen silences it. */
	@Test
	public void leavingACallScreenWithoutVideoStopsTheRingtone() throws Exception {
		// With the station given by name the video cannot start, so this exercises the ringing
		// screen without video.
		startDoorServices("localhost");
		DoorStation.Link call = station.call();
		SmartDoorActivity screen = openDoorScreen();
		// Read before destroy, since the screen may clear the field when it stops.
		MediaPlayer ringtone = (MediaPlayer) ReflectionHelpers.getField(screen, "mp");
		assertTrue(ringtone.isPlaying());
		assertFalse(LMISEngine.getInstance().isVideoRunning());
		// Destroyed without a cancel click, so only the screen's own teardown can silence the
		// ringtone and hang up.
		doorScreen.pause().stop().destroy();
		assertFalse(ringtone.isPlaying());
		until("the hang-up", () -> call.closed);
	}

	@Test
	public void aSecondCallWhileBusyIsTurnedAway() throws Exception {
		startDoorServices();
		DoorStation.Link first = station.call();
		SmartDoorActivity screen = openDoorScreen();
		DoorStation.Link second = station.call();
		// The busy call is closed without any frame sent to it, not even a refusal.
		until("the busy call to be closed", () -> second.closed);
		assertEquals("[]", second.received.toString());
		// the user hangs up the first call; the next call is answered
		click(screen, R.id.cancel);
		until("the hang-up", () -> first.has("CALLOVER") && first.closed);
		closeDoorScreen();
		DoorStation.Link third = station.call();
		until("the next call to be answered", () -> third.has("CALLSUCCEED"));
		// its screen starts (a main-thread event left undelivered at the end of a test blocks them all later)
		assertEquals(SmartDoorActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void theStationHangingUpEndsTheCall() throws Exception {
		startDoorServices();
		DoorStation.Link call = station.call();
		openDoorScreen();
		// frames split as they come: two in one write, a 4-field one, and bytes outside any frame
		call.send("noise$#1000|1|0101010001|CALLHEART$#1000|1|0101010001|2.20|CALLHEART$");
		until("every heartbeat answered", () -> count(call.received, "CALLHEART") == count(call.sent, "CALLHEART"));
		// Each reply carries the app's own address in place of the station's.
		assertTrue(call.received.contains("#1000|2|0101020101|CALLHEART$"));
		// The station ends the call; the screen must finish on its own, which closeDoorScreen
		// waits for.
		call.hangUp();
		closeDoorScreen();
		DoorStation.Link next = station.call();
		until("the next call to be answered", () -> next.has("CALLSUCCEED"));
		// its screen starts (a main-thread event left undelivered at the end of a test blocks them all later)
		assertEquals(SmartDoorActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
