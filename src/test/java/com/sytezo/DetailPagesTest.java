package com.sytezo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import afzkl.development.colorpickerview.view.ColorPickerView;

import com.d3a.defs.Defs;
import com.sytezo.d3a.R;

/** The pages a row opens: each sends its commands and shows what the gateway reports. */
public class DetailPagesTest extends GatewayHomeHarness {

	/** Long-presses the row and picks the menu's entry at this position; returns the screen it opens. */
	private Activity fromMenu(View row, int position) {
		// A long click on the row's button opens the row's menu as its own screen.
		row.findViewById(R.id.button).performLongClick();
		FragmentActivity menu = (FragmentActivity) openNext();
		ListView list = menu.getSupportFragmentManager().findFragmentByTag(DialogListScene.TAG).getView().findViewById(android.R.id.list);
		// The clicked view may be null; only the position picks the entry. Position 4 opens the
		// edit page in the menus these tests use.
		list.performItemClick(null, position, 0);
		// Runs the pick's posted work so the screen it starts is queued for openNext.
		idle();
		return openNext();
	}

	@Test
	public void sliderPopup() throws Exception {
		click(find(room("Living"), NewRowSlider.class, ""), R.id.button);
		Activity popup = openNext();
		assertEquals(SliderActivity.class, popup.getClass());
		click(popup, R.id.plus); // 5 %
		// The same 5 % step as the slider row: 12.75 of 255, rounded to 13.
		awaitValue("1/0/2", 13);
		gateway.set("1/0/2", 1, 128);
		// 128 of 255 is 50.2 %, which the popup shows as the bare number "50".
		until("50 %", () -> ((TextView) popup.findViewById(R.id.center_percent_value)).getText().toString().equals("50"));
	}

	@Test
	public void colourPickerDetail() throws Exception {
		click(find(room("Living"), NewRowColorPicker.class, ""), R.id.button);
		Activity detail = openNext();
		ColorPickerView picker = detail.findViewById(R.id.color_picker_view);
		// With true the picker tells its listener, as a user's pick does, so the row sends red
		// 255, green 0.
		picker.setColor(Color.rgb(255, 0, 0), true); // the user picks red
		awaitValue("1/0/5", 255);
		awaitValue("1/0/6", 0);
		click(detail, R.id.color_panel_old); // back to the colour it opened with
		// Only leaving red 255 is checked, since the entry colour depends on what the row held
		// before.
		until("the entry colour", () -> gateway.value("1/0/5")[0] != (byte) 255);
		gateway.set("1/0/6", 1, 255);
		// The picker follows the green the gateway pushes.
		until("yellow", () -> Color.green(picker.getColor()) == 255);
	}

	/** The "edit button" page of a row of 2-6 buttons: a button opens the icon choice for itself. */
	@Test
	public void multiButtonsDetail() {
		Activity detail = fromMenu(find(room("Buttons"), NewRowMButton.class, ""), 4); // the two-button row
		assertEquals(DetailM2ButtonActivity.class, detail.getClass());
		// The second button on the page, so the icon choice must name button 1.
		click(views(detail.getWindow().getDecorView(), MButtonSingle.class).get(1), R.id.button);
		// Control 5 is "Two" in EVERY_CONTROL.
		assertIconChoice(26, 5, 1);
	}

	private void assertIconChoice(int dialogType, int control, int button) {
		Intent edit = nextStarted();
		assertEquals(dialogType, edit.getIntExtra("extramsgdialogtype", 0));
		assertEquals(control, edit.getIntExtra("extramsgcontrolid", -1));
		assertEquals(button, edit.getIntExtra("extramsgbuttonid", -1));
		// Opening the dialog with the intent the page started must lead on to the icon picker.
		open(DialogActivity.class, edit);
		assertEquals(SelectIconActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void multiButtonPages() {
		List<NewRowMButton> rows = views(room("Buttons").getWindow().getDecorView(), NewRowMButton.class); // 2, 6, 32, 56 buttons
		click(rows.get(2), R.id.button);
		Activity page32 = openNext();
		// The fourth button, index 3, sends 4.
		click(views(page32.getWindow().getDecorView(), MButtonSingleNew.class).get(3), R.id.button);
		awaitValue("1/1/1", 4);

		click(rows.get(3), R.id.button);
		Activity page56 = openNext();
		((ViewPager) page56.findViewById(R.id.pager)).setCurrentItem(6, false); // the last page
		// Lets the pager create the page's fragment before it is looked up.
		idle();
		// The pager's fragments are found by the tag "android:switcher:" + pager id + ":" +
		// position.
		View last = ((FragmentActivity) page56).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":6").getView();
		List<MButtonSingleNew> buttons = views(last, MButtonSingleNew.class);
		click(buttons.get(buttons.size() - 1), R.id.button);
		// The last of 56 buttons sends 56.
		awaitValue("1/1/1", 56);
	}

	/** The "edit button" page of a double button: each side opens the icon choice for itself. */
	@Test
	public void doubleButtonDetail() {
		Activity detail = fromMenu(find(room("Living"), NewRowDButton.class, ""), 4);
		assertEquals(DetailDButtonActivity.class, detail.getClass());
		// The right side, so the choice names button 1 of control 4 ("Blind").
		click(detail, R.id.button2);
		assertIconChoice(25, 4, 1);
	}

	@Test
	public void standardAcPopup() throws Exception {
		click(find(room("Climate"), NewRowStandAC.class, ""), R.id.button);
		Activity popup = openNext();
		click(popup, R.id.buttonmode); // cold -> hot
		// hotmode sends 2 to 2/0/5.
		awaitValue("2/0/5", 2);
		// 3 is the value of windmode.
		gateway.set("2/0/5", 1, 3);
		until("wind mode", () -> ((TextView) popup.findViewById(R.id.modetext)).getText().toString().equals(Defs.modeString(3)));
	}

	/** After a scene was edited and closed, the pages send again instead of writing into the scene. */
	@Test
	public void afterASceneEditThePagesSendAgain() {
		Activity room = room("Living");
		find(room, NewRowScene.class, "").findViewById(R.id.button).performLongClick();
		FragmentActivity menu = (FragmentActivity) openNext();
		ListView list = menu.getSupportFragmentManager().findFragmentByTag(DialogListScene.TAG).getView().findViewById(android.R.id.list);
		list.performItemClick(null, 4, 0);
		idle();
		// The editor is built straight from the started intent, so it is not kept for resume().
		ActivityController<SceneEditingActivity> edit = Robolectric.buildActivity(SceneEditingActivity.class, nextStarted()).setup();
		edit.get().onBackPressed();
		// Takes the editor all the way to destroyed before the pages are used again.
		edit.pause().stop().destroy();

		click(find(room, NewRowSlider.class, ""), R.id.button);
		Activity popup = openNext();
		click(popup, R.id.plus);
		// 13 reaching the gateway shows the popup sends rather than writing into the scene.
		awaitValue("1/0/2", 13);
	}
}
