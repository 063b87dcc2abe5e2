/*
 * Logs in to an EVERY_CONTROL home and taps through to a floor's rooms and a room's rows, checks
 * that the Cellar floor opens only after its password is entered in the usr_pwd dialog fragment,
 * and checks that a long press starts only the floor's menu.
 */
package com.sytezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import com.d3a.defs.Defs;
import com.sytezo.d3a.R;

/** The home screen's floors, a floor's rooms, a room's rows, and the floor password. */
public class FloorsTest extends GatewayHomeHarness {

	@Test
	public void floorTileOpensItsRoomsAndARoomTileItsRows() {
		Activity home = home(EVERY_CONTROL);
		click(find(home, RectFloor.class, "Ground"), R.id.button);
		Activity floor = openNext();
		assertEquals(FloorActivity.class, floor.getClass());
		// With (?s) the dot also matches line breaks, so the regex requires the three room names
		// in this order anywhere in the screen's texts; on failure the message shows those texts.
		assertTrue(texts(floor), texts(floor).matches("(?s).*Living.*Climate.*Buttons.*"));

		click(find(floor, RectRoom.class, "Climate"), R.id.button);
		Activity room = openNext();
		assertEquals(RoomActivity.class, room.getClass());
		// Each find throws an AssertionError when no such row exists, so these calls are the
		// assertions.
		find(room, NewRowSimpleAC.class, "");
		find(room, NewRowStandAC.class, "");
		find(room, NewRowSimpleHeat.class, "");
		find(room, NewRowStandHeat.class, "");
	}

	private static View passwordForm(Activity dialog) {
		// The password form is the view of the dialog fragment tagged usr_pwd inside the
		// DialogActivity.
		return ((DialogFragment) ((DialogActivity) dialog).getSupportFragmentManager().findFragmentByTag("usr_pwd")).getView();
	}

	@Test
	public void passwordFloorOpensOnlyWithTheRightPassword() {
		Activity home = home(EVERY_CONTROL);
		click(find(home, RectFloor.class, "Cellar"), R.id.button);
		Activity dialog = openNext();
		click(passwordForm(dialog), android.R.id.button2); // cancel: the floor stays shut
		deliverResult(dialog, home);
		// After a cancel, handing the result to home starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		click(find(home, RectFloor.class, "Cellar"), R.id.button);
		dialog = openNext();
		View form = passwordForm(dialog);
		((TextView) form.findViewById(R.id.usr)).setText("4321");
		click(form, android.R.id.button1);
		assertEquals(Defs.PW_INVALID, toast());
		// A wrong password leaves the dialog running, so the next attempt uses the same form.
		assertTrue(!dialog.isFinishing());

		((TextView) form.findViewById(R.id.usr)).setText("1234");
		click(form, android.R.id.button1);
		assertTrue(dialog.isFinishing());
		// Home receives the accepted result and opens the floor.
		deliverResult(dialog, home);
		// one room: the floor opens on it
		Activity room = openNext();
		assertEquals(RoomActivity.class, room.getClass());
		find(room, NewRowSwitch.class, "");
	}

	/** A long press on a floor tile opens the floor's menu, and the floor does not open as well. */
	@Test
	public void longPressOnAFloorTileOpensOnlyItsMenu() {
		Activity home = home(EVERY_CONTROL);
		longPress(find(home, RectFloor.class, "Ground").findViewById(R.id.button));
		Intent menu = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), menu.getComponent().getClassName());
		// The menu is a DialogActivity started with dialog type 8.
		assertEquals(8, menu.getIntExtra("extramsgdialogtype", 0));
		// Nothing else was started, so the floor did not open under its menu.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
