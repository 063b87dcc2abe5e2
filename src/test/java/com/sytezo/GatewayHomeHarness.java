package com.sytezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ac.activity.HomeActivity;
import ac.common.network.TCP.MessageSender;
import gateway.Gateway;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.sytezo.d3a.R;

import net.sf.migbase64.CustomBase64;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A user whose home has a gateway: the gateway stand-in on 127.0.0.1:9001 (the profile port's
 * default), fresh for each test, with the test's own auth code (02…: one that runs timers), and a
 * profile kept in the cloud that the app restores; plist builders for the profiles, and helpers
 * that find, tap and read the views of the screens.
 */
public abstract class GatewayHomeHarness extends AppHarness {

	/**
	 * Each test's device has its own auth code (upper-case hex, as the app writes a code it reads), so
	 * no test reads another's files in the cloud.
	 */
	private static int devices;

	/** This test's gateway stand-in (null until started). */
	protected Gateway gateway;
	/** This test's user's phone, and the cloud's id of its gateway. */
	protected String phone;
	protected long chatId;

	/** Starts this test's gateway stand-in on the profile's port 9001 where the app's UDP frames go. */
	protected Gateway startGateway(String authCode) {
		try {
			// The field is set before returning, so stopGateway can stop it even if the test then
			// fails.
			return gateway = new Gateway(9001, authCode);
		} catch (IOException e) {
			// Wrapped unchecked so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	@After
	public void stopGateway() {
		if (gateway != null) gateway.stop();
		// Cleared so a later test never sees a stopped gateway.
		gateway = null;
	}

	/** home(profile, true) */
	protected HomeActivity home(byte[] profile) {
		return home(profile, true);
	}

	/**
	 * A new user whose home has this test's gateway (info.ip 127.0.0.1) with the profile as its
	 * configuration logs in on a fresh phone and restores the home from the cloud; returns the home
	 * screen. With online, the gateway is reachable through the relay, and the test waits until the
	 * app routes its commands there.
	 */
	protected HomeActivity home(byte[] profile, boolean online) {
		// Started first, because the device is registered under the gateway's auth code. The first
		// test gets "0211223344000001", the 26th "021122334400001A".
		startGateway(String.format("0211223344%06X", ++devices));
		phone = cloud().addUser("secret1", true);
		chatId = cloud().addDevice(phone, gateway.authCode, "Gateway", "127.0.0.1", "Home");
		cloud().putInitConfig(chatId, profile);
		// Only an online home gets a relay address, so the app can route commands through the
		// cloud.
		if (online) cloud().gateway(chatId, new InetSocketAddress("127.0.0.1", gateway.port));
		HomeActivity home = (HomeActivity) logIn(phone, "secret1");
		// first use on this phone: "old user, restore from the cloud"
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The restore is done only once its success toast has shown.
		until("the restored home", () -> ShadowToast.showedToast(app.getString(R.string.downloadHomeConfigSuccess)));
		// Without this wait, the first command could still go another way than the relay.
		if (online) until("the gateway online on the relay", () -> MessageSender.getDeviceConnectNew() == MessageSender.TCP);
		return home;
	}

	/** Waits until the gateway keeps this value (payload bytes) for the group address. */
	protected void awaitValue(String address, int... payload) {
		byte[] b = new byte[payload.length];
		// The cast keeps the low byte, so 255 becomes (byte) -1, matching what the gateway stores.
		for (int i = 0; i < b.length; i++) b[i] = (byte) payload[i];
		// Arrays.equals with a null second array is false, so a gateway with no value yet keeps
		// the wait going.
		until(address + " = " + Arrays.toString(payload) + " at the gateway", () -> Arrays.equals(b, gateway.value(address)));
	}

	/**
	 * A small home: floor 0 "Ground floor" with room "Living room" holding 0 a switch (1/0/1),
	 * 1 a dimmer (1/0/2 on/off, 1/0/3 level) and 2 a scene button; floor 1 "First floor" with the
	 * rooms "Bedroom" and "Study" and no controls; scenes "All on", "All off" and "Dim".
	 */
	protected static final byte[] SMALL_HOME = plist(
			"sections", List.of(dict("label", "Ground floor", "pages", List.of(page("Living room", 0, 1, 2))),
					dict("label", "First floor", "pages", List.of(page("Bedroom"), page("Study")))),
			"controls", List.of(control("VersatileControl", "Ceiling light", "switch", send(0, 1)),
					control("VersatileControl", "Dimmer", "switch", send(1, 1), "slider", send(2, 0)),
					control("scene", "Good night", "sceneelements", dict("0", dict("selected", "1", "switch", "0")))),
			"events", events("1/0/1 1bit", "1/0/2 1bit", "1/0/3 8bit-uint 0 255"),
			"shortcuts", List.of(dict("label", "All on", "sceneelements", dict("0", dict("selected", "1", "switch", "1"))),
					dict("label", "All off", "sceneelements", dict("0", dict("selected", "1", "switch", "0"))),
					dict("label", "Dim", "sceneelements", dict("1", dict("selected", "1", "switch", "1", "slider", "40"))),
					dict()));

	/**
	 * A control of each kind: floor 0 "Ground" with the rooms "Living", "Climate" and "Buttons";
	 * floor 1 "Cellar" with password 1234 and one room. Controls (index: type, group addresses):
	 * 0 switch 1/0/1; 1 slider 1/0/2 (level, 0..255) + 1/0/3 (on/off); 2 colour 1/0/4 on/off,
	 * 1/0/5..7 red, green, blue; 3 button 1/0/8 := 1; 4 double button 1/0/9 short (left 0, right 1),
	 * 1/0/10 long (left 0, right 1); 5..8 multi-buttons of 2, 6, 32, 56 buttons, button i sends
	 * i + 1 to 1/1/1; 9 simple AC 2/0/1 on/off, 2/0/2 room temperature; 10 standard AC 2/0/3 on/off,
	 * 2/0/4 set point, 2/0/5 mode, 2/0/6 fan; 11 simple heating 2/1/1, 2/1/2; 12 standard heating
	 * 2/1/3 on/off, 2/1/4 set point; 13 value 3/0/1 (one decimal, "°C"); 14 label; 15 scene button
	 * (switch on).
	 */
	protected static final byte[] EVERY_CONTROL = plist(
			"sections", List.of(dict("label", "Ground", "pages", List.of(page("Living", 0, 1, 2, 3, 4, 13, 14, 15),
					page("Climate", 9, 10, 11, 12), page("Buttons", 5, 6, 7, 8))),
					dict("label", "Cellar", "pw", "1234", "pages", List.of(page("Store", 0)))),
			"controls", List.of(
					control("VersatileControl", "Light", "switch", send(0, 1), "resultingOnOffValueString", "e0"),
					control("VersatileControl", "Dimmer", "slider", send(1, 0), "switch", send(2, 1), "resultingOnOffValueString", "e2",
							"resultingFloatValueString", "e1 255 /"),
					control("ColorPicker", "Strip", "switch", send(3, 1), "red", send(4, 0), "green", send(5, 0), "blue", send(6, 0),
							"resultingOnOffValueString", "e3", "resultingRedValueString", "e4 255 /", "resultingGreenValueString", "e5 255 /",
							"resultingBlueValueString", "e6 255 /"),
					control("VersatileControl", "Bell", "button", send(7, 1)),
					control("BlindsControl", "Blind", "buttonLeftShort", send(8, 0), "buttonLeftLong", send(9, 0), "buttonRightShort", send(8, 1),
							"buttonRightLong", send(9, 1)),
					buttons("Two", 2, 10), buttons("Six", 6, 10), buttons("Panel32", 32, 10), buttons("Panel56", 56, 10),
					control("simpleAirConditioner", "Cooler", "onoff", send(11, 1), "resultingAirOnoffValueString", "e11",
							"resultingAirActurePointValueString", "e12"),
					control("airConditioner", "Aircon", "onoff", send(13, 1), "setpoint", send(14, 0), "coldmode", send(15, 0), "drymode", send(15, 1),
							"hotmode", send(15, 2), "windmode", send(15, 3), "lowspeed", send(16, 0), "mediumspeed", send(16, 1), "highspeed", send(16, 2),
							"resultingAirOnoffValueString", "e13", "resultingAirSetpointValueString", "e14", "resultingAirModeValueString", "e15",
							"resultingAirFanSpeedValueString", "e16"),
					control("simpleFloorHeat", "Floor", "onoff", send(17, 1), "resultingAirOnoffValueString", "e17",
							"resultingAirActurePointValueString", "e18"),
					control("floorHeat", "Radiator", "onoff", send(19, 1), "setpoint", send(20, 0), "resultingAirOnoffValueString", "e19",
							"resultingAirSetpointValueString", "e20"),
					control("ValueDisplay", "Outside", "resultingFloatValueString", "e21", "precision", "1", "unitString", "°C"),
					control("Label", "Upstairs", "privatefield", "label"),
					control("scene", "Evening", "sceneelements", dict("0", dict("selected", "1", "switch", "1")))),
			"events", events("1/0/1 1bit", "1/0/2 8bit-uint 0 255", "1/0/3 1bit", "1/0/4 1bit", "1/0/5 8bit-uint", "1/0/6 8bit-uint",
					"1/0/7 8bit-uint", "1/0/8 1bit", "1/0/9 1bit", "1/0/10 1bit", "1/1/1 8bit-uint", "2/0/1 1bit", "2/0/2 16bit-float",
					"2/0/3 1bit", "2/0/4 16bit-float", "2/0/5 8bit-uint", "2/0/6 8bit-uint", "2/1/1 1bit", "2/1/2 16bit-float", "2/1/3 1bit",
					"2/1/4 16bit-float", "3/0/1 16bit-float"),
			"shortcuts", List.of());

	/** A profile of one floor and one connection (the gateway at the address, port 9001). */
	public static byte[] oneFloor(String floor, String address) {
		// The port is a string, as in the other profile entries.
		return plist("sections", List.of(dict("label", floor)),
				"connections", List.of(dict("label", floor + " gateway", "address", address, "port", "9001")));
	}

	/** A profile as the app keeps it: the CustomBase64 text (ASCII) of the XML plist of this dictionary. */
	protected static byte[] plist(Object... keyValues) {
		try {
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			// Nested Java values (lists, strings, integers) are saved through dd-plist's own plist
			// types.
			PropertyListParser.saveAsXML(dict(keyValues), xml);
			return CustomBase64.encodeToByte(xml.toByteArray(), true);
		} catch (IOException e) {
			// Unchecked, because the profile constants call this from static initializers, where a
			// checked exception cannot pass.
			throw new AssertionError(e);
		}
	}

	protected static NSDictionary dict(Object... keyValues) {
		NSDictionary d = new NSDictionary();
		// Arguments come in key/value pairs. An odd count throws ArrayIndexOutOfBoundsException,
		// and a non-String key throws ClassCastException.
		for (int i = 0; i < keyValues.length; i += 2) d.put((String) keyValues[i], keyValues[i + 1]);
		return d;
	}

	protected static NSDictionary control(String type, String label, Object... keyValues) {
		NSDictionary d = dict(keyValues);
		// Put after the pairs, so type and label win over the same keys among them.
		d.put("controlType", type);
		d.put("label", label);
		return d;
	}

	/** An action: one event with its list value. */
	protected static NSDictionary send(int event, int value) {
		// "events" holds an index into the profile's "events" list: send(10, 3) in EVERY_CONTROL
		// sends 3 to its 11th entry, 1/1/1.
		return dict("events", List.of(event), "valueList", List.of(value));
	}

	/** A multi-button control whose button i sends i + 1 to the event. */
	protected static NSDictionary buttons(String label, int count, int event) {
		NSDictionary[] b = new NSDictionary[count];
		// Values start at 1: button 0 sends 1, button 55 sends 56.
		for (int i = 0; i < count; i++) b[i] = dict("buttonShort", send(event, i + 1));
		// The count goes in as a string.
		return control("MultiButtonControl", label, "buttonCount", String.valueOf(count), "buttons", Arrays.asList(b));
	}

	/** A room (a page of a floor) with the controls at these indexes. */
	protected static NSDictionary page(String label, Integer... controls) {
		return dict("label", label, "controlAndDisplayElements", Arrays.asList(controls));
	}

	/** The events of "address type", or "address type min max" (e.g. "1/0/2 8bit-uint 0 255"). */
	protected static List<NSDictionary> events(String... events) {
		List<NSDictionary> list = new ArrayList<>();
		for (String event : events) {
			// Split on single spaces, so an entry has 2 or 4 parts; 3 parts throws on e[3].
			String[] e = event.split(" ");
			NSDictionary d = dict("address", e[0], "type", e[1]);
			if (e.length > 2) {
				d.put("minValue", Integer.parseInt(e[2]));
				d.put("maxValue", Integer.parseInt(e[3]));
			}
			list.add(d);
		}
		return list;
	}

	/** Logs in to a home of EVERY_CONTROL (gateway online on the relay) and opens a room of the floor "Ground". */
	protected Activity room(String name) {
		// Each call logs in a new home with a new gateway; to open two rooms of one home, use
		// room(home, name).
		return room(home(EVERY_CONTROL), name);
	}

	/** Opens a room of the floor "Ground" from the home screen. */
	protected Activity room(Activity home, String name) {
		click(find(home, RectFloor.class, "Ground"), R.id.button);
		click(find(openNext(), RectRoom.class, name), R.id.button);
		return openNext();
	}

	/** The settings, from the action bar of the ground floor's (only) room. */
	protected SettingActivity settings(HomeActivity home) {
		// A floor of one room opens straight on that room, so the next screen is the room.
		click(views(home, RectFloor.class).get(0), R.id.button);
		Activity room = openNext();
		actionBar(room, 0);
		return (SettingActivity) openNext();
	}

	/** The first view of the type under root (depth first) whose visible texts hold the text. */
	protected static <T extends View> T find(View root, Class<T> type, String text) {
		// Depth first: the first match in drawing order wins.
		for (T v : views(root, type))
			if (texts(v).contains(text)) return v;
		throw new AssertionError("no " + type.getSimpleName() + " showing " + text);
	}

	protected static <T extends View> T find(Activity screen, Class<T> type, String text) {
		return find(screen.getWindow().getDecorView(), type, text);
	}

	/** The views of a type in a tree, depth first (in drawing order). */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// The root itself counts, so a root of the type is the first element.
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	protected static <T extends View> List<T> views(Activity screen, Class<T> type) {
		return views(screen.getWindow().getDecorView(), type);
	}

	/** Clicks the view with the id inside the given one (a tile, a row). */
	protected static void click(View in, int id) {
		// findViewById also matches the view itself. A missing id throws NullPointerException.
		in.findViewById(id).performClick();
		// Runs the work the click posts before the test checks anything.
		idle();
	}

	/** A finger on the middle of a view for a while: the touch goes to the view's window, as from the screen. */
	protected static void touch(View target, long holdMs) {
		int[] at = new int[2];
		target.getLocationOnScreen(at);
		// The middle in screen coordinates: a view at (10, 20) of 100 × 40 is touched at (60, 40).
		float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// Sent to the root, so hit-testing routes it to whatever view is on top there.
		target.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the clock by the hold lets a long-press timer fire if the hold outlasts it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		// Same down time as the ACTION_DOWN, so both belong to one gesture.
		target.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Lets the click or long-click work posted on release run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected static void tap(View target) {
		// 50 ms stays well under the platform's long-press timeout.
		touch(target, 50);
	}

	protected static void longPress(View target) {
		// 1000 ms is past the platform's long-press timeout.
		touch(target, 1000);
	}

	/** The com.sytezo action bar's home button (-1) or item. */
	protected static void actionBar(Activity screen, int item) {
		// Child 0 of the bar is the home button; child 2 holds the items.
		ViewGroup bar = screen.findViewById(R.id.gd_action_bar);
		(item < 0 ? bar.getChildAt(0) : ((ViewGroup) bar.getChildAt(2)).getChildAt(item).findViewById(R.id.gd_action_bar_item)).performClick();
		idle();
	}

	/** The view of the dialog (a styled-dialog fragment) that the screen shows. */
	protected static View dialog(Activity screen) {
		for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments())
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog().isShowing()) return f.getView();
		throw new AssertionError("no dialog on " + screen);
	}

	/** Picks an item of the screen's list dialog. */
	protected static void pick(Activity screen, int position) {
		ListView list = dialog(screen).findViewById(android.R.id.list);
		// getChildAt counts only laid-out rows, so a position past them passes a null view.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	/** Types into the screen's dialog's fields (in order) and presses its positive button. */
	protected static void answer(Activity screen, String... fields) {
		View d = dialog(screen);
		List<EditText> edits = views(d, EditText.class);
		// Fields fill the first EditTexts in tree order. More fields than edits throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i++) edits.get(i).setText(fields[i]);
		d.findViewById(android.R.id.button1).performClick();
		idle();
	}

	/** Another app (gallery, crop) started for a result by the screen answers it; returns what was asked. */
	protected static Intent reply(Activity screen, Intent data) {
		// Takes the request off the queue, so each call answers the next one, always with
		// RESULT_OK.
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, data);
		idle();
		return asked;
	}

	/** Presses a row of a settings screen. */
	protected static void row(Activity screen, int section, int row) {
		for (SettingRowItem item : views(screen, SettingRowItem.class))
			if (item.getSection() == section && item.getRow() == row) {
				// Only the first row with this section and row is pressed.
				click(item, R.id.button);
				return;
			}
		throw new AssertionError("no row " + section + "," + row);
	}

	/**
	 * Controllers by screen, so resume() can drive a screen's lifecycle; only screens from open()
	 * are here.
	 */
	private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

	@Override
	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		// A null intent becomes one that simply names the screen class.
		if (intent == null) intent = new Intent(app, screen);
		// setup() takes the screen through create, start and resume and makes it visible.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** The user comes back to a screen (it pauses and resumes). */
	protected void resume(Activity screen) {
		// A screen not opened through open() has no controller here and throws
		// NullPointerException.
		screens.get(screen).pause().resume();
		idle();
	}
}
