package com.sytezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ac.common.network.TCP.MessageSender;
import gateway.Gateway;
import net.sf.migbase64.CustomBase64;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sytezo.d3a.R;

/**
 * Base of the controller tests: a home whose gateway is the gateway stand-in on 127.0.0.1:9001
 * (the profile port's default), online on the cloud relay, with the test profile below.
 */
public abstract class ControllerHarness extends AppHarness {

	public static final String AUTH_CODE = "0011223344556677";

	/** The gateway stand-in on the app's default profile port, fresh for each test. */
	protected Gateway gateway;

	@Before
	public void startGateway() throws IOException {
		gateway = new Gateway(9001, AUTH_CODE);
	}

	@After
	public void stopGateway() throws InterruptedException {
		gateway.stop();
	}

	/**
	 * A new user whose home has the gateway (info.ip 127.0.0.1) and the test profile as its
	 * configuration; logs in and returns the home screen. With online, the gateway is reachable
	 * through the relay, and the test waits until the app routes its commands there.
	 */
	protected Activity home(boolean online) {
		String phone = cloud().addUser("secret1", true);
		long chatId = cloud().addDevice(phone, AUTH_CODE, "Gateway", "127.0.0.1", "Home");
		cloud().putInitConfig(chatId, profile());
		cloud().gateway(chatId, online ? new InetSocketAddress("127.0.0.1", gateway.port) : null);
		Activity home = logIn(phone, "secret1");
		// first use on this phone: "restore from the cloud" brings the gateway's configuration
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until("the floors", () -> ((ViewGroup) home.findViewById(R.id.floor_linearlayout)).getChildCount() > 0);
		if (online) until("the gateway online on the relay", () -> MessageSender.getDeviceConnectNew() == MessageSender.TCP);
		return home;
	}

	/**
	 * The test profile (CustomBase64 text of an XML plist, as PlistManager reads it): floor 0
	 * "Ground" with the rooms "Living", "Climate" and "Buttons"; floor 1 "Cellar" with password
	 * 1234 and one room. Controls (index: type, group addresses):
	 * 0 switch 1/0/1; 1 slider 1/0/2 (level, 0..255) + 1/0/3 (on/off); 2 colour 1/0/4 on/off,
	 * 1/0/5..7 red, green, blue; 3 button 1/0/8 := 1; 4 double button 1/0/9 short (left 0, right 1),
	 * 1/0/10 long (left 0, right 1); 5..8 multi-buttons of 2, 6, 32, 56 buttons, button i sends
	 * i + 1 to 1/1/1; 9 simple AC 2/0/1 on/off, 2/0/2 room temperature; 10 standard AC 2/0/3 on/off,
	 * 2/0/4 set point, 2/0/5 mode, 2/0/6 fan; 11 simple heating 2/1/1, 2/1/2; 12 standard heating
	 * 2/1/3 on/off, 2/1/4 set point; 13 value 3/0/1 (one decimal, "°C"); 14 label; 15 scene button
	 * (switch on).
	 */
	public static byte[] profile() {
		String[] events = { "1/0/1 1bit", "1/0/2 8bit-uint", "1/0/3 1bit", "1/0/4 1bit", "1/0/5 8bit-uint", "1/0/6 8bit-uint",
				"1/0/7 8bit-uint", "1/0/8 1bit", "1/0/9 1bit", "1/0/10 1bit", "1/1/1 8bit-uint", "2/0/1 1bit", "2/0/2 16bit-float",
				"2/0/3 1bit", "2/0/4 16bit-float", "2/0/5 8bit-uint", "2/0/6 8bit-uint", "2/1/1 1bit", "2/1/2 16bit-float", "2/1/3 1bit",
				"2/1/4 16bit-float", "3/0/1 16bit-float" };
		NSDictionary[] ev = new NSDictionary[events.length];
		for (int i = 0; i < events.length; i++) {
			String[] e = events[i].split(" ");
			ev[i] = dict("address", e[0], "type", e[1]);
		}
		ev[1].put("minValue", 0);
		ev[1].put("maxValue", 255);
		NSDictionary[] controls = {
				control("VersatileControl", "Light", "switch", send(0, 1), "resultingOnOffValueString", "e0"),
				control("VersatileControl", "Dimmer", "slider", send(1, 0), "switch", send(2, 1), "resultingOnOffValueString", "e2",
						"resultingFloatValueString", "e1 255 /"),
				control("ColorPicker", "Strip", "switch", send(3, 1), "red", send(4, 0), "green", send(5, 0), "blue", send(6, 0),
						"resultingOnOffValueString", "e3", "resultingRedValueString", "e4 255 /", "resultingGreenValueString", "e5 255 /",
						"resultingBlueValueString", "e6 255 /"),
				control("VersatileControl", "Bell", "button", send(7, 1)),
				control("BlindsControl", "Blind", "buttonLeftShort", send(8, 0), "buttonLeftLong", send(9, 0), "buttonRightShort", send(8, 1),
						"buttonRightLong", send(9, 1)),
				buttons("Two", 2), buttons("Six", 6), buttons("Panel32", 32), buttons("Panel56", 56),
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
				control("scene", "Evening", "sceneelements", dict("0", dict("selected", "1", "switch", "1"))) };
		NSDictionary root = dict("sections", List.of(
				dict("label", "Ground", "pages", List.of(room("Living", 0, 1, 2, 3, 4, 13, 14, 15), room("Climate", 9, 10, 11, 12),
						room("Buttons", 5, 6, 7, 8))),
				dict("label", "Cellar", "pw", "1234", "pages", List.of(room("Store", 0)))),
				"controls", Arrays.asList(controls), "events", Arrays.asList(ev), "shortcuts", List.of());
		try {
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			PropertyListParser.saveAsXML(root, xml);
			return CustomBase64.encodeToByte(xml.toByteArray(), true);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs in (gateway online on the relay) and opens a room of the floor "Ground". */
	protected Activity room(String name) {
		return room(home(true), name);
	}

	/** Opens a room of the floor "Ground" from the home screen. */
	protected Activity room(Activity home, String name) {
		tap(find(home, RectFloor.class, "Ground"), R.id.button);
		tap(find(openNext(), RectRoom.class, name), R.id.button);
		return openNext();
	}

	/** Waits until the gateway keeps this value (payload bytes) for the group address. */
	protected void awaitValue(String address, int... payload) {
		byte[] b = new byte[payload.length];
		for (int i = 0; i < b.length; i++) b[i] = (byte) payload[i];
		until(address + " = " + Arrays.toString(payload) + " at the gateway", () -> Arrays.equals(b, gateway.value(address)));
	}

	/** The first view of the type in the screen (depth first) whose visible texts hold the text. */
	protected static <T extends View> T find(Activity screen, Class<T> type, String text) {
		for (T v : all(screen.getWindow().getDecorView(), type))
			if (texts(v).contains(text)) return v;
		throw new AssertionError("no " + type.getSimpleName() + " showing " + text);
	}

	/** The views of the type under root, depth first. */
	protected static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** Taps the view with the id inside the given one (a tile, a row). */
	protected static void tap(View in, int id) {
		in.findViewById(id).performClick();
		idle();
	}

	private static NSDictionary dict(Object... keyValues) {
		NSDictionary d = new NSDictionary();
		for (int i = 0; i < keyValues.length; i += 2) d.put((String) keyValues[i], keyValues[i + 1]);
		return d;
	}

	private static NSDictionary control(String type, String label, Object... keyValues) {
		NSDictionary d = dict(keyValues);
		d.put("controlType", type);
		d.put("label", label);
		return d;
	}

	/** An action: one event with its list value. */
	private static NSDictionary send(int event, int value) {
		return dict("events", List.of(event), "valueList", List.of(value));
	}

	private static NSDictionary buttons(String label, int count) {
		NSDictionary[] b = new NSDictionary[count];
		for (int i = 0; i < count; i++) b[i] = dict("buttonShort", send(10, i + 1));
		return control("MultiButtonControl", label, "buttonCount", String.valueOf(count), "buttons", Arrays.asList(b));
	}

	private static NSDictionary room(String label, Integer... controls) {
		return dict("label", label, "controlAndDisplayElements", Arrays.asList(controls));
	}
}
