package com.sytezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ac.activity.OpenYsActivity;
import ac.network.EzHttpClient;

import com.sytezo.d3a.R;
import com.videogo.openapi.EZConstants.EZPTZCommand;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.util.LocalInfo;

import ezviz.EzvizServer;

/** The camera: its room row, the camera service sign-up, the camera page. */
public class CameraTest extends GatewayHomeHarness {

	/** A serial with letters, as the camera cloud gives it; the profile's url keeps it as typed. */
	static final String SERIAL = "C12345678";

	private static EzvizServer ezviz;

	/** The camera cloud's API stand-in, started once; the app's API URL points at it. */
	private static EzvizServer ezviz() {
		if (ezviz == null) {
			// Started with the app's own key and secret.
			ezviz = EzvizServer.start(EzHttpClient.EzvizAppKey, EzHttpClient.EZPushAppSecret);
			System.setProperty("d3a.ezviz.url", ezviz.url);
		}
		return ezviz;
	}

	@AfterClass
	public static void stopEzviz() {
		if (ezviz != null) ezviz.stop();
		ezviz = null;
		// Cleared so later classes do not reach a stopped server.
		System.clearProperty("d3a.ezviz.url");
	}

	@After
	public void dropCameraLists() {
		// The camera lists are set per test and cleared after each, so one test's cameras never
		// show in another.
		System.clearProperty("ezviz.devices");
		System.clearProperty("ezviz.shared.devices");
	}

	@Test
	public void withoutATokenTheRowOpensTheSignUpAndThenTheCamera() {
		ezviz();
		// Each entry is serial:camera number:state; the tests use 1 for online and 0 for offline.
		System.setProperty("ezviz.devices", SERIAL + ":1:1");
		Activity room = openRoom(false);
		// initEZ runs first so the SDK instance exists; the SDK keeps its token across tests,
		// hence the logout.
		MyApp.initEZ();
		EZOpenSDK.getInstance().logout(); // an earlier test's token
		tapCamera(room);
		Activity signUp = openNext();
		assertEquals(OpenYsActivity.class, signUp.getClass());
		// The sign-up is filled in with the logged-in user's phone.
		assertEquals(phone, ((TextView) signUp.findViewById(R.id.register_activity_phone_number_edit_text)).getText().toString());
		click(signUp, R.id.registerActivityGetVerficationCode);
		until("the SMS code", () -> ezviz.lastCode(phone) != null);
		type(signUp, R.id.register_activity_verification_code_edit_text, ezviz.lastCode(phone));
		click(signUp, R.id.button_right);
		// Passes only when the SDK holds the same token the server issued for this phone.
		until("the access token", () -> ezviz.token(phone) != null && ezviz.token(phone).equals(token()));
		assertTrue(signUp.isFinishing());

		tapCamera(room);
		Intent camera = nextStarted();
		assertEquals(DetailCameraHkActivity.class.getName(), camera.getComponent().getClassName());
		// extramsgint0 is the control index, and control 1 is the camera in PROFILE.
		assertEquals(1, camera.getIntExtra("extramsgint0", -1));
		assertEquals(SERIAL, ((EZCameraInfo) camera.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO")).getDeviceSerial());
	}

	/** The row asks for the phone state first; then own cameras, shared ones, else the serial is named. */
	@Test
	public void theRowAsksForThePhoneStateThenSearchesOwnAndSharedCameras() {
		Activity room = openRoom(false);
		// Denied before the tap so the row asks for the permission instead of searching.
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		tapCamera(room);
		// A permission request appears as a started screen with this action.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		signedIn();
		System.setProperty("ezviz.devices", "D00000001:1:1");
		// The serial is absent from the own list and is number 2 in the shared list, so it is
		// found only after the own search misses.
		System.setProperty("ezviz.shared.devices", "D00000002:1:1," + SERIAL + ":2:1");
		tapCamera(room);
		Intent camera = nextStarted();
		EZCameraInfo info = camera.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
		// Comparing serial and number together shows the shared entry was chosen.
		assertEquals(SERIAL + ":2", info.getDeviceSerial() + ":" + info.getCameraNo());

		System.clearProperty("ezviz.shared.devices");
		tapCamera(room);
		// With no match, the message names the serial in lower case and no screen starts.
		until("the message", () -> toast() != null && toast().contains(SERIAL.toLowerCase()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void liveViewPlaysStopsAndSwitchesQuality() {
		DetailCameraHkActivity camera = cameraPage(false);
		View toolbar = camera.findViewById(R.id.realplay_control_rl);
		// An alpha of 1 means the toolbar is shown; an offline camera leaves it at 0.
		assertEquals(1f, toolbar.getAlpha(), 0);
		// The stop icon shows while playing, and each click switches the icon.
		assertEquals(R.drawable.play_stop_selector, background(camera, R.id.realplay_play_btn));
		click(camera, R.id.realplay_play_btn);
		assertEquals(R.drawable.play_play_selector, background(camera, R.id.realplay_play_btn));
		click(camera, R.id.realplay_play_btn);
		assertEquals(R.drawable.play_stop_selector, background(camera, R.id.realplay_play_btn));

		assertEquals("HD", ((Button) camera.findViewById(R.id.realplay_quality_btn)).getText().toString());
		click(camera, R.id.realplay_quality_btn);
		PopupWindow levels = shadowOf(app).getLatestPopupWindow();
		// The level in use is disabled in the picker.
		assertFalse(levels.getContentView().findViewById(R.id.quality_hd_btn).isEnabled());
		levels.getContentView().findViewById(R.id.quality_balanced_btn).performClick();
		until("the new level", () -> "Balanced".equals(((Button) camera.findViewById(R.id.realplay_quality_btn)).getText().toString()));
		assertEquals(R.drawable.play_stop_selector, background(camera, R.id.realplay_play_btn));
		// the level picker offers the others now
		click(camera, R.id.realplay_quality_btn);
		levels = shadowOf(app).getLatestPopupWindow();
		assertTrue(levels.getContentView().findViewById(R.id.quality_hd_btn).isEnabled());
		assertFalse(levels.getContentView().findViewById(R.id.quality_balanced_btn).isEnabled());
	}

	/** Sound on and off (a setting kept for every camera); talk starts when the camera answers, and stops; a refused talk can be tried again. */
	@Test
	public void soundOnAndOffAndTalk() {
		DetailCameraHkActivity camera = cameraPage(false);
		// The sound setting is shared by all cameras and may be left over from an earlier test, so
		// only the flip is checked.
		boolean sound = LocalInfo.getInstance().isSoundOpen();
		click(camera, R.id.realplay_sound_btn);
		assertEquals(!sound, LocalInfo.getInstance().isSoundOpen());
		int icon = background(camera, R.id.realplay_sound_btn);
		click(camera, R.id.realplay_sound_btn);
		assertEquals(sound, LocalInfo.getInstance().isSoundOpen());
		assertTrue(icon != background(camera, R.id.realplay_sound_btn));

		Button talk = camera.findViewById(R.id.realplay_talk);
		// This stops playback; talk is refused while stopped, and the button stays enabled.
		click(camera, R.id.realplay_play_btn); // stopped: no talk, and it can be tried again
		talk.performClick();
		idle();
		assertEquals("设备不在线", toast());
		assertTrue(talk.isEnabled());
		click(camera, R.id.realplay_play_btn);
		talk.performClick();
		// Talk starts only after the camera answers, so the test waits for the button to be
		// enabled with the talking label.
		until("the talk", () -> talk.isEnabled() && "对讲中".equals(talk.getText().toString()));
		talk.performClick();
		idle();
		assertEquals("对讲", talk.getText().toString());
	}

	@Test
	public void panTiltArrowsTurnTheCameraWhileHeld() {
		DetailCameraHkActivity camera = cameraPage(false);
		View left = camera.findViewById(R.id.ptzleft);
		// The arrow turns the camera only while held: ACTION_DOWN starts the turn and ACTION_UP
		// stops it.
		left.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		until("the camera to turn left", () -> EZOpenSDK.getInstance().turning(SERIAL, 1) == EZPTZCommand.EZPTZCommandLeft);
		left.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		until("the camera to stop", () -> EZOpenSDK.getInstance().turning(SERIAL, 1) == null);
	}

	/** The page's first scene button sends its scene to the gateway; in edit mode a button opens its scene. */
	@Test
	public void sceneButtonsSendAndInEditModeOpenTheirScene() {
		// Online, so the scene can reach the gateway; awaitValue below waits for its write.
		DetailCameraHkActivity camera = cameraPage(true);
		assertEquals("Lights on", ((TextView) camera.findViewById(R.id.text1)).getText().toString());
		click(camera, R.id.button1);
		Activity send = openNext();
		assertEquals(SceneSendActivity.class, send.getClass());
		assertTrue(send.getIntent().getBooleanExtra("extramsgcameraboolean", false));
		// Button ids are zero-based: button1 is 0 and button2 is 1.
		assertEquals(0, send.getIntent().getIntExtra("extramsgcamerabuttonid", -1));
		click(send, R.id.okbutton);
		awaitValue("1/0/1", 1);

		// The icon button switches the page into edit mode.
		click(camera, R.id.iconbutton);
		click(camera, R.id.button2);
		Intent edit = nextStarted();
		assertEquals(SceneEditingActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("extramsgint0", -1));
		assertEquals(1, edit.getIntExtra("extramsgcamerabuttonid", -1));
		assertTrue(edit.getBooleanExtra("extramsgcameraboolean", false));
	}

	/** The control's menu (a long press on the row) logs out of the camera service. */
	@Test
	public void logoutFromTheControlMenuAsksForTheServiceAgain() {
		System.setProperty("ezviz.devices", SERIAL + ":1:1");
		Activity room = openRoom(false);
		signedIn();
		View row = views(room, NewRowCam.class).get(0).findViewById(R.id.button);
		// The long press opens nothing until the following click, which stands for the finger
		// lifting.
		row.performLongClick();
		row.performClick(); // the finger lifts
		FragmentActivity menu = (FragmentActivity) openNext();
		DialogFragment list = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag(DialogListScene.TAG);
		ListView items = views(list.getDialog().getWindow().getDecorView(), ListView.class).get(0);
		assertEquals(5, items.getCount());
		// The fifth and last item logs out.
		items.performItemClick(null, 4, 4);
		idle();
		// After logout the token is an empty string, not null.
		assertEquals("", token());
		assertTrue(menu.isFinishing());
		tapCamera(room);
		assertEquals(OpenYsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** A wrong SMS code is refused with the service's message; the code button stays locked for a minute. */
	@Test
	public void signUpRefusesAWrongCode() {
		ezviz();
		// A fresh user is logged in directly, with no home profile needed for the sign-up alone.
		phone = cloud().addUser("secret1", true);
		logIn(phone, "secret1");
		Activity signUp = open(OpenYsActivity.class, null);
		click(signUp, R.id.registerActivityGetVerficationCode);
		until("the SMS code", () -> ezviz.lastCode(phone) != null);
		// A second request inside the lock is refused with a message.
		click(signUp, R.id.registerActivityGetVerficationCode);
		assertEquals(app.getString(R.string.register_toast_verification), toast());
		// Any code other than the one sent; 0000 is used unless that was the real code.
		String wrong = ezviz.lastCode(phone).equals("0000") ? "1111" : "0000";
		type(signUp, R.id.register_activity_verification_code_edit_text, wrong);
		click(signUp, R.id.button_right);
		until("the refusal", () -> ShadowToast.showedToast("Wrong verification code"));
		assertFalse(signUp.isFinishing());
		assertNull(ezviz.token(phone));
	}

	@Test
	public void anOfflineCameraIsNotPlayed() {
		System.setProperty("ezviz.devices", SERIAL + ":1:0");
		Activity room = openRoom(false);
		signedIn();
		tapCamera(room);
		Activity camera = openNext();
		assertTrue(texts(camera).contains(app.getString(R.string.realplay_fail_device_not_exist)));
		// An alpha of 0 hides the play controls.
		assertEquals(0f, camera.findViewById(R.id.realplay_control_rl).getAlpha(), 0);
	}

	/**
	 * Logs a new user in whose home's profile has one room with a light (control 0) and a camera
	 * (control 1), and opens that room from the floors grid; with online, the home's gateway is
	 * online on the cloud relay.
	 */
	private Activity openRoom(boolean online) {
		// The first floor has a single room, so its tile opens the room directly.
		click(views(home(PROFILE, online), RectFloor.class).get(0), R.id.button);
		return openNext();
	}

	/** The room, then the camera page through the row, signed in to the camera service. */
	private DetailCameraHkActivity cameraPage(boolean online) {
		System.setProperty("ezviz.devices", SERIAL + ":1:1");
		Activity room = openRoom(online);
		signedIn();
		tapCamera(room);
		DetailCameraHkActivity camera = (DetailCameraHkActivity) openNext();
		idle();
		return camera;
	}

	/** The camera service's access token, as a sign-up leaves it. */
	private static void signedIn() {
		MyApp.initEZ();
		// A token is set so the row skips the sign-up.
		EZOpenSDK.getInstance().setAccessToken("at.test");
	}

	private static String token() {
		return EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
	}

	/** Taps the camera row (a tap within 5 s of the last one is ignored, so the clock moves on first). */
	private static void tapCamera(Activity room) {
		// Moving the main clock 6 s, past the 5 s guard, keeps back-to-back taps from being
		// ignored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		click(views(room, NewRowCam.class).get(0), R.id.button);
	}

	private static int background(Activity screen, int id) {
		// The drawable's resource id lets icons be compared.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Floor "Ground floor", room "Hall": 0 a light (1/0/1), 1 the camera, whose first scene button turns the light on. */
	private static final byte[] PROFILE = plist(
			"sections", List.of(dict("label", "Ground floor", "pages", List.of(page("Hall", 1, 0)))),
			"controls", List.of(control("VersatileControl", "Ceiling light", "switch", send(0, 1), "resultingOnOffValueString", "e0"),
					control("WebcamViewer", "Gate camera", "url", "hk://" + SERIAL, "label0", "Lights on",
							"scenecamera0", dict("0", dict("selected", "1", "switch", "1")))),
			"events", events("1/0/1 1bit"));
}
