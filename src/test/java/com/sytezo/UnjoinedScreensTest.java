package com.sytezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;
import java.util.Map;

import ac.activity.ConfigureListActivity;
import ac.activity.HomeActivity;
import ac.activity.SettingFirstLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.mobeta.android.demodslv.DSLVSceneBed;
import com.sytezo.d3a.R;

/** Screens that no code starts, opened directly with the extras their code reads. */
public class UnjoinedScreensTest extends GatewayHomeHarness {

	/**
	 * Floor "Ground" (rooms "Living", "Hall"), floor "Cellar" (one room), scene "Evening" (the
	 * shortcuts end with an empty entry); controls 0 heating (on/off 2/1/3, set point 2/1/4),
	 * 1 slider (level 1/0/2 of 0..255, on/off 1/0/3), 2 panel of 32 buttons (button i sends i + 1
	 * to 1/1/1).
	 */
	private static final byte[] PROFILE = plist(
			"sections", List.of(dict("label", "Ground", "pages", List.of(page("Living", 0, 1, 2), page("Hall", 1))),
					dict("label", "Cellar", "pages", List.of(page("Store", 2)))),
			"controls", List.of(
					control("floorHeat", "Radiator", "onoff", send(0, 1), "setpoint", send(1, 0),
							"resultingAirOnoffValueString", "e0", "resultingAirSetpointValueString", "e1"),
					control("VersatileControl", "Dimmer", "slider", send(2, 0), "switch", send(3, 1),
							"resultingOnOffValueString", "e3", "resultingFloatValueString", "e2 255 /"),
					buttons("Panel", 32, 4)),
			"events", events("2/1/3 1bit", "2/1/4 16bit-float", "1/0/2 8bit-uint 0 255", "1/0/3 1bit", "1/1/1 8bit-uint"),
			"shortcuts", List.of(dict("label", "Evening", "sceneelements", dict("0", dict("selected", "1", "onoff", "1"))), dict()));

	/**
	 * Each call takes the next started intent, so calls must follow their clicks in order.
	 */
	private String startedScreen() {
		return nextStarted().getComponent().getClassName();
	}

	/** The older home screen: floors grid, the scene page from the home button, settings, the profile arrow. */
	@Test
	public void olderHomeScreenOpensFloorsScenesSettingsAndProfiles() {
		home(PROFILE);
		Activity main = open(MainActivity.class, null);
		View floors = main.findViewById(R.id.floor_linearlayout);
		click(find(floors, RectFloor.class, "Ground"), R.id.button);
		Intent floor = nextStarted();
		assertEquals(FloorActivity.class.getName(), floor.getComponent().getClassName());
		// "Ground" has two rooms and opens the floor screen.
		assertEquals(0, floor.getIntExtra("extramsgint0", -1));
		click(find(floors, RectFloor.class, "Cellar"), R.id.button);
		Intent room = nextStarted();
		assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
		// "Cellar" has a single room, so its room screen opens directly, with the floor's index 1.
		assertEquals(1, room.getIntExtra("extramsgint0", -1));

		actionBar(main, 0);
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
		actionBar(main, -1);
		Activity scenes = openNext();
		assertEquals(DSLVSceneBed.class, scenes.getClass());
		click(find(scenes, SceneModeRow.class, "Evening"), R.id.button);
		Intent sceneSend = nextStarted();
		assertEquals(SceneSendActivity.class.getName(), sceneSend.getComponent().getClassName());
		// "Evening" is the first shortcut, scene 0. The empty entry after it gives no row that is
		// tapped here.
		assertEquals(0, sceneSend.getIntExtra("extramsgsceneid", -1));
		actionBar(scenes, 1);
		click(find(scenes, SceneModeRow.class, "Evening"), R.id.button);
		Intent edit = nextStarted();
		assertEquals(SceneEditingActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(0, edit.getIntExtra("extramsgint0", -1));
	}

	/** The heating, slider and 32-button detail pages send through the relay to the gateway. */
	@Test
	public void detailPagesSendToTheGateway() {
		home(PROFILE);
		Activity heat = open(DetailHeatActivity.class, new Intent(app, DetailHeatActivity.class).putExtra("extramsgint0", 0));
		click(heat, R.id.buttonpower);
		awaitValue("2/1/3", 1);
		click(heat, R.id.buttonplus);
		click(heat, R.id.buttonplus);
		// Two presses of plus reach 24℃.
		assertTrue(texts(heat).contains("24℃"));
		// one second after the last change, 24.0 as a 16-bit float
		awaitValue("2/1/4", 0x0c, 0xb0);

		Activity slider = open(DetailSliderActivity.class, new Intent(app, DetailSliderActivity.class).putExtra("extramsgint0", 1));
		click(slider, R.id.button50);
		// 50 % of 0..255 is 127.5, and it is sent as 128.
		awaitValue("1/0/2", 128);
		awaitValue("1/0/3", 1);
		click(slider, R.id.buttonpower);
		// Power off sends both level 0 and off.
		awaitValue("1/0/2", 0);
		awaitValue("1/0/3", 0);

		Activity panel = open(DetailM9ButtonActivity.class, new Intent(app, DetailM9ButtonActivity.class).putExtra("extramsgint0", 2));
		ViewGroup page = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.pager)).getChildAt(0);
		// This is the third button of the first row on the pager's first page. Button i sends i +
		// 1, so it sends 3.
		View third = ((ViewGroup) page.getChildAt(0)).getChildAt(2);
		click(third, R.id.button);
		awaitValue("1/1/1", 3);
		// in button editing a tap edits the button's icon
		click(panel, R.id.editbutton);
		click(third, R.id.button);
		Intent icon = nextStarted();
		assertEquals(26, icon.getIntExtra("extramsgdialogtype", -1));
		// The button id is zero-based: 2 is the third button.
		assertEquals(2, icon.getIntExtra("extramsgbuttonid", -1));
	}

	/** One empty row per profile; the home button closes it. */
	@Test
	public void generalSettingsListRowsPerProfile() {
		Activity general = open(SettingListGeneral.class, null);
		ViewGroup rows = general.findViewById(R.id.floor_linearlayout);
		// There is one row per profile and none more.
		assertEquals(MyApp.settingmanager().getProfileCount(), rows.getChildCount());
		actionBar(general, -1);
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
		// The user has an incomplete profile, so the first-login screen has something to save.
		String phone = cloud().addUser("secret1", false);
		logIn(phone, "secret1");
		Activity first = open(SettingFirstLoginActivity.class, null);
		type(first, R.id.settingFirstLoginActivityNickName, "Bob");
		type(first, R.id.settingFirstLoginActivityEmail, "bob@mail.example");
		((Spinner) first.findViewById(R.id.settingFirstLoginActivityGender)).setSelection(0);
		click(first, R.id.settingFirstLoginActivityBirthday);
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero-based, so 4 is the fifth month.
		birthday.updateDate(1990, 4, 17);
		// The picked date is applied only through the positive button.
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(first, R.id.button_right);
		assertEquals(HomeActivity.class.getName(), startedScreen());
		Map<String, Object> saved = cloud().customer(phone);
		assertEquals("Bob", saved.get("cust_name"));
		assertEquals("bob@mail.example", saved.get("email"));
		assertEquals(1, saved.get("sex"));
	}
}
