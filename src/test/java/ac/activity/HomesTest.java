/*
 * Drives the personal settings screen through a home's life: it adds a home from the last row of
 * the homes list, renames it, gives it a theme colour, turns its child lock on and off, and
 * deletes it, checking each step against HomeSettingManager. A second test switches the current
 * home from the controller tab's spinner dialog. The input helper fills an input screen. It hands
 * the result back only when that screen finishes, so a refused entry leaves the screen open for
 * toastOf to check.
 */
package ac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ac.common.HomeSettingManager;

import com.sytezo.AppHarness;
import com.sytezo.d3a.R;

/** The homes list of the personal settings, and switching homes on the controller tab. */
public class HomesTest extends AppHarness {

	/**
	 * Types the same text into both fields, so a password and its confirmation always match. If
	 * the input screen refuses the entry and stays open, nothing is delivered to from, and the
	 * caller gets back the still-open screen.
	 */
	private Activity input(Activity from, int button, String text) {
		click(from, button);
		Activity input = openNext();
		type(input, R.id.inputText, text);
		type(input, R.id.inputText2, text);
		click(input, R.id.button_right);
		if (input.isFinishing()) deliverResult(input, from);
		return input;
	}

	@Test
	public void homesAreAddedRenamedColouredLockedAndDeleted() {
		Activity main = logIn(cloud().addUser("secret1", true), "secret1");
		click(main, R.id.homeActivityIndicatorSetting);
		click(main, R.id.settingPersonal);
		Activity personal = openNext();
		LinearLayout list = personal.findViewById(R.id.homeList);
		// The last row of the homes list adds a home: its input screen takes the new home's name.
		list.getChildAt(list.getChildCount() - 1).performClick();
		Activity input = openNext();
		type(input, R.id.inputText, "Cottage");
		click(input, R.id.button_right);
		deliverResult(input, personal);
		assertTrue(texts(personal).contains("Cottage"));

		// Row 1 is the home just added, which HomeSettingManager holds at index 1, as the
		// following asserts on index 1 rely on.
		list.getChildAt(1).performClick();
		Activity home = openNext();
		input(home, R.id.homeSettingName, "Lodge");
		assertEquals("Lodge", ((TextView) home.findViewById(R.id.homeSettingName)).getText().toString());
		assertEquals("Lodge", HomeSettingManager.getHomeJavaObject(1).getName());

		click(home, R.id.changeActionbarColorButton);
		Activity picker = openNext();
		click(picker, R.id.blueButton);
		click(picker, R.id.gd_action_bar_item);
		deliverResult(picker, home);
		// The colour is read back from the picker's own result under extramsgint0. It must match
		// home 1 and differ from home 0, which shows the colour is kept per home.
		int blue = shadowOf(picker).getResultIntent().getIntExtra("extramsgint0", 0);
		assertEquals(blue, HomeSettingManager.getThemeColor(1));
		assertTrue(blue != HomeSettingManager.getThemeColor(0));

		// the child lock: on, then the wrong password (and none) refused, then the right one
		input(home, R.id.toggleChildLockButton, "123456");
		assertEquals(app.getString(R.string.openChildLockSuccess), toast());
		// While the lock is on, the name row is refused with a toast instead of opening its input
		// screen.
		click(home, R.id.homeSettingName);
		assertEquals(app.getString(R.string.childLockInf), toast());
		// An empty password is refused without closing the input screen, which toastOf asserts
		// before reading the toast.
		assertEquals(app.getString(R.string.childPasswordEmptyInf), toastOf(input(home, R.id.toggleChildLockButton, "")));
		// A password other than the one that set the lock fails, and the lock stays on.
		input(home, R.id.toggleChildLockButton, "654321");
		assertEquals(app.getString(R.string.closeChildLockFail), toast());
		assertTrue(HomeSettingManager.isChildLockOn());
		input(home, R.id.toggleChildLockButton, "123456");
		assertEquals(app.getString(R.string.closeChildLockSuccess), toast());

		click(home, R.id.deleteHome);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the dialog's confirm button run before the screen is checked.
		idle();
		assertTrue(home.isFinishing());
		// Two homes down to one.
		assertEquals(1, HomeSettingManager.getHomeCount());

		// the current home can't be deleted
		list.getChildAt(0).performClick();
		// After the deletion, row 0 holds the current home, and its screen hides the delete
		// button.
		assertEquals(View.GONE, openNext().findViewById(R.id.deleteHome).getVisibility());
	}

	private String toastOf(Activity input) {
		assertTrue(!input.isFinishing());
		return toast();
	}

	@Test
	public void currentHomeIsSwitchedFromTheControllerTab() {
		String phone = cloud().addUser("secret1", true);
		cloud().addDevice(phone, "0100000000000001", "Gateway A", "127.0.0.1", "Flat");
		cloud().addDevice(phone, "0100000000000002", "Gateway B", "127.0.0.1", "Farm");
		Activity main = logIn(phone, "secret1");
		// With exactly two homes, 1 - first names the other one: index 0 gives 1, and 1 gives 0.
		int first = HomeSettingManager.getHomeIndex();
		String other = HomeSettingManager.getHomeJavaObject(1 - first).getName();
		click(main, R.id.homeSpinnerLayout);
		ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Builds row 0 of the dialog's list straight from its adapter. The row text only has to
		// start with the other home's name.
		View row = rows.getAdapter().getView(0, null, rows);
		assertTrue(((TextView) row).getText().toString().startsWith(other));
		row.performClick();
		idle();
		// The cast makes both arguments primitive, so the numeric assertEquals is chosen rather
		// than the Object one.
		assertEquals(1 - first, (int) HomeSettingManager.getHomeIndex());
		assertTrue(texts(main).contains(other));
	}
}
