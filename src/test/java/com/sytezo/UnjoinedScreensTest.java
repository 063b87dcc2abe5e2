package com.sytezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ac.activity.ConfigureListActivity;
import ac.activity.HomeActivity;
import ac.activity.SettingFirstLoginActivity;
import ac.common.network.TCP.MessageSender;
import gateway.Gateway;
import net.sf.migbase64.CustomBase64;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.mobeta.android.demodslv.DSLVSceneBed;
import com.sytezo.d3a.R;

/** Screens that no code starts, opened directly with the extras their code reads. */
public class UnjoinedScreensTest extends AppHarness {

	private static final String CODE = "0011223344556677";
	private Gateway gateway;

	@After
	public void stopGateway() {
		if (gateway != null) gateway.stop();
	}

	/**
	 * Logs a user in whose home has the gateway stand-in (online on the relay) and this profile:
	 * floor "Ground" (rooms "Living", "Hall"), floor "Cellar" (one room), scene "Evening" (the
	 * shortcuts end with an empty entry);
	 * controls 0 heating (on/off 2/1/3, set point 2/1/4), 1 slider (level 1/0/2 of 0..255,
	 * on/off 1/0/3), 2 panel of 32 buttons (button i sends i + 1 to 1/1/1).
	 */
	private Activity home() throws Exception {
		gateway = new Gateway(9001, CODE);
		String phone = cloud().addUser("secret1", true);
		long chatId = cloud().addDevice(phone, CODE, "Gateway", "127.0.0.1", "Home");
		NSDictionary[] buttons = new NSDictionary[32];
		for (int i = 0; i < 32; i++) buttons[i] = dict("buttonShort", send(4, i + 1));
		NSDictionary root = dict("sections", List.of(
				dict("label", "Ground", "pages", List.of(room("Living", 0, 1, 2), room("Hall", 1))),
				dict("label", "Cellar", "pages", List.of(room("Store", 2)))),
				"controls", List.of(
						dict("controlType", "floorHeat", "label", "Radiator", "onoff", send(0, 1), "setpoint", send(1, 0),
								"resultingAirOnoffValueString", "e0", "resultingAirSetpointValueString", "e1"),
						dict("controlType", "VersatileControl", "label", "Dimmer", "slider", send(2, 0), "switch", send(3, 1),
								"resultingOnOffValueString", "e3", "resultingFloatValueString", "e2 255 /"),
						dict("controlType", "MultiButtonControl", "label", "Panel", "buttonCount", "32", "buttons", Arrays.asList(buttons))),
				"events", List.of(dict("address", "2/1/3", "type", "1bit"), dict("address", "2/1/4", "type", "16bit-float"),
						dict("address", "1/0/2", "type", "8bit-uint", "minValue", 0, "maxValue", 255),
						dict("address", "1/0/3", "type", "1bit"), dict("address", "1/1/1", "type", "8bit-uint")),
				"shortcuts", List.of(dict("label", "Evening", "sceneelements", dict("0", dict("selected", "1", "onoff", "1"))), new NSDictionary()));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		PropertyListParser.saveAsXML(root, xml);
		cloud().putInitConfig(chatId, CustomBase64.encodeToByte(xml.toByteArray(), true));
		cloud().gateway(chatId, new InetSocketAddress("127.0.0.1", gateway.port));
		Activity home = logIn(phone, "secret1");
		// first use on this phone: restore the gateway's configuration from the cloud
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until("the floors", () -> ((ViewGroup) home.findViewById(R.id.floor_linearlayout)).getChildCount() > 0);
		until("the gateway online on the relay", () -> MessageSender.getDeviceConnectNew() == MessageSender.TCP);
		return home;
	}

	private static NSDictionary dict(Object... keyValues) {
		NSDictionary d = new NSDictionary();
		for (int i = 0; i < keyValues.length; i += 2) d.put((String) keyValues[i], keyValues[i + 1]);
		return d;
	}

	private static NSDictionary room(String label, Integer... controls) {
		return dict("label", label, "controlAndDisplayElements", Arrays.asList(controls));
	}

	/** An action: one event with its list value. */
	private static NSDictionary send(int event, int value) {
		return dict("events", List.of(event), "valueList", List.of(value));
	}

	private void awaitValue(String address, int... payload) {
		byte[] b = new byte[payload.length];
		for (int i = 0; i < b.length; i++) b[i] = (byte) payload[i];
		until(address + " = " + Arrays.toString(payload) + " at the gateway", () -> Arrays.equals(b, gateway.value(address)));
	}

	/** The first view of the type (depth first) whose texts hold the text. */
	private static <T extends View> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && texts(v).contains(text)) return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type, text);
				if (found != null) return found;
			}
		return null;
	}

	private static void tap(View in, int id) {
		in.findViewById(id).performClick();
		idle();
	}

	/** Taps the controller action bar's home button (-1) or its item at the position. */
	private static void bar(Activity screen, int position) {
		ViewGroup bar = screen.findViewById(R.id.gd_action_bar);
		View v = position < 0 ? bar.getChildAt(0) : ((ViewGroup) bar.getChildAt(2)).getChildAt(position).findViewById(R.id.gd_action_bar_item);
		v.performClick();
		idle();
	}

	private String startedScreen() {
		return nextStarted().getComponent().getClassName();
	}

	/** The older home screen: floors grid, the scene page from the home button, settings, the profile arrow. */
	@Test
	public void olderHomeScreenOpensFloorsScenesSettingsAndProfiles() throws Exception {
		home();
		// a second profile on the same file makes the arrow show
		MyApp.settingmanager().addProfile();
		MyApp.settingmanager().setFileForProfileAt("Second", null, null, MyApp.settingmanager().getProfileSelectedFile(), 1);
		Activity main = open(MainActivity.class, null);
		View floors = main.findViewById(R.id.floor_linearlayout);
		tap(find(floors, RectFloor.class, "Ground"), R.id.button);
		Intent floor = nextStarted();
		assertEquals(FloorActivity.class.getName(), floor.getComponent().getClassName());
		assertEquals(0, floor.getIntExtra("extramsgint0", -1));
		tap(find(floors, RectFloor.class, "Cellar"), R.id.button);
		Intent room = nextStarted();
		assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(1, room.getIntExtra("extramsgint0", -1));

		bar(main, 0);
		assertEquals(SettingActivity.class.getName(), startedScreen());
		click(main, R.id.arrowbutton);
		Intent profiles = nextStarted();
		assertEquals(23, profiles.getIntExtra("extramsgdialogtype", -1));
		// back twice to leave
		main.onBackPressed();
		assertEquals("Press again to exit", toast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		// the scene page: a tap sends the scene; in edit mode it opens the scene's editor
		bar(main, -1);
		Activity scenes = openNext();
		assertEquals(DSLVSceneBed.class, scenes.getClass());
		tap(find(scenes.getWindow().getDecorView(), SceneModeRow.class, "Evening"), R.id.button);
		Intent sceneSend = nextStarted();
		assertEquals(SceneSendActivity.class.getName(), sceneSend.getComponent().getClassName());
		assertEquals(0, sceneSend.getIntExtra("extramsgsceneid", -1));
		bar(scenes, 1);
		tap(find(scenes.getWindow().getDecorView(), SceneModeRow.class, "Evening"), R.id.button);
		Intent edit = nextStarted();
		assertEquals(SceneEditingActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(0, edit.getIntExtra("extramsgint0", -1));
	}

	/** The heating, slider and 32-button detail pages send through the relay to the gateway. */
	@Test
	public void detailPagesSendToTheGateway() throws Exception {
		home();
		Activity heat = open(DetailHeatActivity.class, new Intent(app, DetailHeatActivity.class).putExtra("extramsgint0", 0));
		click(heat, R.id.buttonpower);
		awaitValue("2/1/3", 1);
		click(heat, R.id.buttonplus);
		click(heat, R.id.buttonplus);
		assertTrue(texts(heat).contains("24℃"));
		// one second after the last change, 24.0 as a 16-bit float
		awaitValue("2/1/4", 0x0c, 0xb0);

		Activity slider = open(DetailSliderActivity.class, new Intent(app, DetailSliderActivity.class).putExtra("extramsgint0", 1));
		click(slider, R.id.button50);
		awaitValue("1/0/2", 128);
		awaitValue("1/0/3", 1);
		click(slider, R.id.buttonpower);
		awaitValue("1/0/2", 0);
		awaitValue("1/0/3", 0);

		Activity panel = open(DetailM9ButtonActivity.class, new Intent(app, DetailM9ButtonActivity.class).putExtra("extramsgint0", 2));
		ViewGroup page = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.pager)).getChildAt(0);
		View third = ((ViewGroup) page.getChildAt(0)).getChildAt(2);
		tap(third, R.id.button);
		awaitValue("1/1/1", 3);
		// in button editing a tap edits the button's icon
		click(panel, R.id.editbutton);
		tap(third, R.id.button);
		Intent icon = nextStarted();
		assertEquals(26, icon.getIntExtra("extramsgdialogtype", -1));
		assertEquals(2, icon.getIntExtra("extramsgbuttonid", -1));
	}

	/** One empty row per profile; the home button closes it. */
	@Test
	public void generalSettingsListRowsPerProfile() {
		Activity general = open(SettingListGeneral.class, null);
		ViewGroup rows = general.findViewById(R.id.floor_linearlayout);
		assertEquals(MyApp.settingmanager().getProfileCount(), rows.getChildCount());
		bar(general, -1);
		assertTrue(general.isFinishing());
	}

	@Test
	public void configureListShowsItsRows() {
		Activity list = open(ConfigureListActivity.class, null);
		ListView rows = list.findViewById(R.id.configureList);
		assertEquals(10, rows.getAdapter().getCount());
		assertTrue(texts(list).contains("D-control office"));
		click(list, R.id.button_left);
		assertTrue(list.isFinishing());
	}

	/** The first-login profile screen saves the profile and opens the home screen; Male is sex 1. */
	@Test
	public void firstLoginProfileIsSaved() {
		String phone = cloud().addUser("secret1", false);
		logIn(phone, "secret1");
		Activity first = open(SettingFirstLoginActivity.class, null);
		type(first, R.id.settingFirstLoginActivityNickName, "Bob");
		type(first, R.id.settingFirstLoginActivityEmail, "bob@mail.example");
		((Spinner) first.findViewById(R.id.settingFirstLoginActivityGender)).setSelection(0);
		click(first, R.id.settingFirstLoginActivityBirthday);
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		birthday.updateDate(1990, 4, 17);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(first, R.id.button_right);
		assertEquals(HomeActivity.class.getName(), startedScreen());
		Map<String, Object> saved = cloud().customer(phone);
		assertEquals("Bob", saved.get("cust_name"));
		assertEquals("bob@mail.example", saved.get("email"));
		assertEquals(1, saved.get("sex"));
	}
}
