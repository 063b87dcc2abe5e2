package com.sytezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import ac.activity.HomeActivity;
import ac.activity.TimerEditActivity;
import ac.common.ACSettingManager;

import com.d3a.defs.IconSelect;
import com.mobeta.android.dslv.DragSortListView;
import com.sytezo.d3a.R;

/** Scenes: the scene tab's list, adding, editing, sending, removing and reordering. */
public class SceneTest extends GatewayHomeHarness {

	private HomeActivity sceneTab() {
		HomeActivity home = home(SMALL_HOME);
		click(home, R.id.homeActivityIndicatorScene);
		return home;
	}

	/**
	 * The first row whose texts contain the name wins, so a name contained in another scene's name
	 * can pick the wrong row. On failure the screen's texts are listed to show what was there.
	 */
	private static SceneModeRow scene(Activity home, String name) {
		for (SceneModeRow row : views(home, SceneModeRow.class))
			if (texts(row).contains(name)) return row;
		throw new AssertionError("no scene " + name + " in\n" + texts(home));
	}

	/** Taps a scene on the list and confirms it on the send screen. */
	private void send(Activity home, String name) {
		scene(home, name).findViewById(R.id.button).performClick();
		Activity send = openNext();
		assertEquals(SceneSendActivity.class, send.getClass());
		click(send, R.id.okbutton);
	}

	@Test
	public void aSceneSendsItsStoredCommandsToTheGateway() {
		HomeActivity home = sceneTab();
		String list = texts(home);
		assertTrue(list, list.contains("All on\n") && list.contains("All off\n") && list.contains("Dim\n"));
		scene(home, "Dim").findViewById(R.id.button).performClick();
		Activity send = openNext();
		assertTrue(texts(send).contains("Ground floor/Living room/Dimmer"));
		click(send, R.id.okbutton);
		// Only the level write is awaited. The on/off value at 1/0/2 is checked right after
		// without waiting, so the test relies on it having arrived by then.
		until("the dimmer at 40 %", () -> gateway.written("1/0/3") != null);
		assertArrayEquals(new byte[] { 1 }, gateway.written("1/0/2"));
		// 102 is 40 % of the 0..255 range: 0.4 × 255 = 102.
		assertArrayEquals(new byte[] { 102 }, gateway.written("1/0/3"));
	}

	@Test
	public void anAddedSceneIsEditedThroughFloorAndRoomNamedGivenAnIconAndSent() {
		HomeActivity home = sceneTab();
		click(home, R.id.button_right); // edit
		click(home, R.id.button_right); // add: the editor opens for the new scene
		Activity editor = openNext();
		assertEquals(SceneEditingActivity.class, editor.getClass());
		views(editor, RectFloor.class).get(0).findViewById(R.id.button).performClick();
		Activity room = openNext(); // the floor's only room, in editing mode
		NewRowSwitch light = views(room, NewRowSwitch.class).get(0);
		light.findViewById(R.id.editingbutton).performClick(); // select the light
		light.findViewById(R.id.sb_default).performClick(); // and turn it on in the scene
		// Finishing the room screen returns to the editor with the light selected.
		room.finish();
		actionBar(editor, 0); // done: name it
		Activity name = openNext();
		answer(name, "Evening", "");
		// Each result goes to the screen that opened the sender: the name to the editor, the icons
		// to their dialog, and the dialog to the editor. The editor finishes only after all of
		// them.
		deliverResult(name, editor);
		Activity iconDialog = openNext(); // then its icon
		Activity icons = openNext();
		views(icons, NewRectIcon.class).get(0).findViewById(R.id.button).performClick();
		actionBar(icons, 1);
		deliverResult(icons, iconDialog);
		deliverResult(iconDialog, editor);
		assertTrue(editor.isFinishing());

		click(home, R.id.button_left); // save
		// The stored icon is the icon id in hex, padded with spaces to four characters, so 0x1a is
		// stored as "  1a".
		assertEquals(String.format("%4x", IconSelect.getIcon(0, 0)), ACSettingManager.getPmng().getSceneIconAtIndex(0));
		send(home, "Evening");
		until("the light on", () -> gateway.written("1/0/1") != null);
		assertArrayEquals(new byte[] { 1 }, gateway.written("1/0/1"));
	}

	/**
	 * Reads the stored settings, not the screen. Names are joined by commas with none after the
	 * last, and no scenes give an empty string.
	 */
	private static String scenes() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < ACSettingManager.getPmng().getSceneCount(); i++)
			names.append(ACSettingManager.getPmng().getSceneFirstNameAtFloor(i)).append(i + 1 < ACSettingManager.getPmng().getSceneCount() ? "," : "");
		return names.toString();
	}

	@Test
	public void inEditModeScenesAreReorderedRemovedAndOpenedForEditingThenSaved() {
		HomeActivity home = sceneTab();
		click(home, R.id.button_right); // edit
		DragSortListView list = views(home, DragSortListView.class).get(0);
		list.moveItem(1, 0); // drop the row [Dim] above [All on, All off]
		assertEquals("Dim,All on,All off", scenes());
		// Child positions count the list's headers, so the header count is added to reach the
		// first scene row.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.click_remove2).performClick();
		// Runs the queued main-thread work so the removal is applied before the stored list is
		// read.
		idle();
		assertEquals("Dim,All off", scenes());
		scene(home, "All off").findViewById(R.id.button).performClick(); // in edit mode a tap opens the editor
		Intent editor = nextStarted();
		assertEquals(SceneEditingActivity.class.getName(), editor.getComponent().getClassName());
		// The extra is the scene's position after the removal: "All off" is now second, index 1.
		assertEquals(1, editor.getIntExtra("extramsgint0", -1));
		click(home, R.id.button_left); // save
		// Reloading from storage shows the order and the removal were saved, not only kept in
		// memory.
		ACSettingManager.getPmng().load();
		assertEquals("Dim,All off", scenes());
	}

	/** A scene opened for editing after a timer's editor was closed edits the scene, not the timer. */
	@Test
	public void aSceneOpenedAfterATimerEditorIsTheScene() {
		HomeActivity home = sceneTab();
		click(home, R.id.button_left); // the timer page
		click(home, R.id.button_right); // edit
		click(home, R.id.button_right); // add a timer
		views(home, TimerModeRow.class).get(0).findViewById(R.id.button).performClick();
		// The timer editor runs through its whole lifecycle and is destroyed without saving. The
		// scene editor opened next must not pick up its state.
		Robolectric.buildActivity(TimerEditActivity.class, nextStarted()).setup().pause().stop().destroy(); // closed unsaved
		click(home, R.id.button_left); // save the timers
		click(home, R.id.button_left); // and back to the scenes
		click(home, R.id.button_right); // edit
		scene(home, "Dim").findViewById(R.id.button).performClick();
		Robolectric.buildActivity(SceneEditingActivity.class, nextStarted()).setup();
		// The scene manager is shared, so a count other than the one dimmer of "Dim" would come
		// from the timer.
		assertEquals(1, MyApp.scenemanager().getAllSelectedControlCount()); // the dimmer
	}

	@Test
	public void aRoomsSceneButtonIsEditedFromItsMenuAndSendsItsScene() {
		HomeActivity home = home(SMALL_HOME);
		views(home, RectFloor.class).get(0).findViewById(R.id.button).performClick();
		Activity room = openNext();
		View button = views(room, NewRowScene.class).get(0).findViewById(R.id.button);
		button.performLongClick();
		button.performClick(); // the release that follows the long press
		Activity menu = openNext();
		pick(menu, 4); // the scene's controls
		Activity editor = openNext();
		views(editor, RectFloor.class).get(0).findViewById(R.id.button).performClick();
		Activity editRoom = openNext();
		views(editRoom, NewRowSlider.class).get(0).findViewById(R.id.editingbutton).performClick(); // add the dimmer, off
		editRoom.finish();
		actionBar(editor, 0);
		assertTrue(editor.isFinishing());

		button.performClick();
		Activity send = openNext();
		assertEquals(SceneSendActivity.class, send.getClass());
		assertTrue(texts(send), texts(send).contains("Ground floor/Living room/Ceiling light") && texts(send).contains("Ground floor/Living room/Dimmer"));
		click(send, R.id.okbutton);
		// Both values are awaited because both are written as 0 and either could arrive last.
		until("the dimmer off", () -> gateway.written("1/0/2") != null && gateway.written("1/0/1") != null);
		assertArrayEquals(new byte[] { 0 }, gateway.written("1/0/1"));
		assertArrayEquals(new byte[] { 0 }, gateway.written("1/0/2"));
	}
}
