/*
 * Each test below finds one kind of room row, acts on its switch or buttons, and waits until the
 * gateway stub records the expected value at a group address. It then has the stub report a new
 * value and polls the row's views until they show it. Writes and reports take time to arrive, so
 * every check polls with awaitValue or until instead of asserting once.
 */
package com.sytezo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

import com.d3a.draw.DrawCustomButtonSingle;
import com.kyleduo.switchbutton.SwitchButton;
import com.sytezo.d3a.R;

/**
 * Each control row sends its commands to the gateway (here through the cloud relay) and shows
 * the state the gateway reports. 16-bit floats below are KNX DPT 9: 21.0 = 0x0C1A, 22.0 = 0x0C4C,
 * -5.0 = 0x860C.
 */
public class RowsTest extends GatewayHomeHarness {

	/**
	 * This fails with a ClassCastException if the id names a view in the row that is not a
	 * TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Every row type tested here keeps its on/off switch under the same id, so this one helper
	 * serves all of them.
	 */
	private static SwitchButton switchOf(View row) {
		return row.findViewById(R.id.sb_default);
	}

	@Test
	public void switchRow() throws Exception {
		NewRowSwitch row = find(room("Living"), NewRowSwitch.class, "");
		switchOf(row).setChecked(true);
		awaitValue("1/0/1", 1);
		// The stub reports 0 on the address just written (middle argument 0, as for the other
		// one-bit values here), and the row has to follow by unchecking.
		gateway.set("1/0/1", 0, 0);
		until("the row off", () -> !switchOf(row).isChecked());
	}

	@Test
	public void sliderRow() throws Exception {
		NewRowSlider row = find(room("Living"), NewRowSlider.class, "");
		click(row, R.id.button2); // + 5 %
		// The plus button writes the level as one byte on a 0..255 scale, and 13 of 255 is about 5
		// %.
		awaitValue("1/0/2", 13);
		// A single byte of 128 is 128/255 = 50.2 %, which the row shows rounded as "50%".
		gateway.set("1/0/2", 1, 128);
		until("the row at 50 %", () -> text(row, R.id.percentview).equals("50%"));
		// Switching the row off writes to the separate on/off address and does not change the
		// level address.
		switchOf(row).setChecked(false);
		awaitValue("1/0/3", 0);
	}

	@Test
	public void colourRow() throws Exception {
		NewRowColorPicker row = find(room("Living"), NewRowColorPicker.class, "");
		switchOf(row).setChecked(true);
		awaitValue("1/0/4", 1);
		awaitValue("1/0/7", 127); // the mid grey it shows until the gateway tells a colour
		gateway.set("1/0/5", 1, 255);
		// Only the red channel of the label's text colour is checked after 255 arrives on 1/0/5.
		until("the row red", () -> Color.red(((TextView) row.findViewById(R.id.percentview)).getCurrentTextColor()) == 255);
	}

	@Test
	public void buttonRow() {
		NewRowButton row = find(room("Living"), NewRowButton.class, "");
		click(row, R.id.button);
		awaitValue("1/0/8", 1);
	}

	@Test
	public void doubleButtonRow() {
		NewRowDButton row = find(room("Living"), NewRowDButton.class, "");
		click(row, R.id.button2);
		awaitValue("1/0/9", 1);
		// The hold starts the repeating command on 1/0/10, and the click that follows ends it.
		row.findViewById(R.id.button1).performLongClick(); // held: the long command repeats
		awaitValue("1/0/10", 0);
		click(row, R.id.button1); // released
	}

	@Test
	public void multiButtonRows() {
		List<NewRowMButton> rows = views(room("Buttons").getWindow().getDecorView(), NewRowMButton.class); // 2, 6, 32, 56 buttons
		// The button at index 1 of the two-button row writes 2, and the button at index 5 of the
		// six-button row writes 6, both to 1/1/1.
		click(views(rows.get(0), DrawCustomButtonSingle.class).get(1), R.id.button);
		awaitValue("1/1/1", 2);
		click(views(rows.get(1), DrawCustomButtonSingle.class).get(5), R.id.button);
		awaitValue("1/1/1", 6);
	}

	@Test
	public void simpleAcRow() throws Exception {
		NewRowSimpleAC row = find(room("Climate"), NewRowSimpleAC.class, "");
		switchOf(row).setChecked(true);
		awaitValue("2/0/1", 1);
		gateway.set("2/0/2", 2, 0x0C1A);
		// The reported 0x0C1A (21.0) shows without decimals, as "21".
		until("the room temperature", () -> text(row, R.id.temptext).equals("21"));
	}

	@Test
	public void standardAcRow() throws Exception {
		NewRowStandAC row = find(room("Climate"), NewRowStandAC.class, "");
		gateway.set("2/0/4", 2, 0x0C1A);
		until("the set point", () -> text(row, R.id.temptext).equals("21"));
		// With the set point at 21.0, button2 raises it by one degree, and the row writes 22.0 as
		// the bytes 0x0C, 0x4C.
		click(row, R.id.button2);
		awaitValue("2/0/4", 0x0C, 0x4C);
		switchOf(row).setChecked(true);
		awaitValue("2/0/3", 1);
	}

	@Test
	public void simpleHeatingRow() throws Exception {
		NewRowSimpleHeat row = find(room("Climate"), NewRowSimpleHeat.class, "");
		switchOf(row).setChecked(true);
		awaitValue("2/1/1", 1);
		gateway.set("2/1/2", 2, 0x0C1A);
		// The heating row is matched only on its leading "21", unlike the exact match used for the
		// AC row.
		until("the room temperature", () -> text(row, R.id.temptext).startsWith("21"));
	}

	@Test
	public void standardHeatingRow() throws Exception {
		NewRowStandHeat row = find(room("Climate"), NewRowStandHeat.class, "");
		gateway.set("2/1/4", 2, 0x0C1A);
		until("the set point", () -> text(row, R.id.temptext).equals("21"));
		click(row, R.id.button2);
		awaitValue("2/1/4", 0x0C, 0x4C);
		switchOf(row).setChecked(true);
		awaitValue("2/1/3", 1);
	}

	/** The value row reads its state when the room opens and follows the gateway; the label shows its text. */
	@Test
	public void valueAndLabelRows() throws Exception {
		Activity home = home(EVERY_CONTROL);
		// The value is set before the room opens, so the row's first text can only come from the
		// read it makes on opening.
		gateway.set("3/0/1", 2, 0x0C1A); // 21.0, kept by the gateway before the room opens
		Activity room = room(home, "Living");
		NewRowValue row = find(room, NewRowValue.class, "");
		until("the value read", () -> text(row, R.id.valuetext).equals("21.0 °C"));
		gateway.set("3/0/1", 2, 0x860C); // -5.0
		until("the value pushed", () -> text(row, R.id.valuetext).equals("-5.0 °C"));
		// The label check is only that a label row with this text exists; find fails otherwise.
		find(room, NewRowLabel.class, "Upstairs");
	}

	@Test
	public void sceneButtonRow() {
		NewRowScene row = find(room("Living"), NewRowScene.class, "");
		// The tap does not write anything; it opens the send screen, and only that screen's OK
		// writes the scene's stored command.
		click(row, R.id.button);
		Activity send = openNext();
		assertEquals(SceneSendActivity.class, send.getClass());
		click(send, R.id.okbutton);
		awaitValue("1/0/1", 1);
	}
}
