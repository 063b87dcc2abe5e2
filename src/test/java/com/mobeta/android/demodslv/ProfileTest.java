/*
 * Exercises the profile list screen through the home screen: adding, renaming through the profile
 * editor, drag reordering and removal. After each step the test reads the stored order back
 * through names, a comma-joined list of the profile names the settings manager holds. The selected
 * profile, which comes first, offers no remove icon.
 */
package com.mobeta.android.demodslv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import ac.activity.HomeActivity;

import com.d3a.defs.Defs;
import com.mobeta.android.dslv.DragSortListView;
import com.sytezo.GatewayHomeHarness;
import com.sytezo.MyApp;
import com.sytezo.ProfileRow;
import com.sytezo.d3a.R;

/** Profiles (settings → profiles): the list, adding, editing, reordering and removing. */
public class ProfileTest extends GatewayHomeHarness {

	private static String names() {
		// Joins the stored names in order, for example "Default,Upstairs" with no separator at
		// either end.
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < MyApp.settingmanager().getProfileCount(); i++)
			names.append(i > 0 ? "," : "").append(MyApp.settingmanager().getProfileNameAt(i));
		return names.toString();
	}

	@Test
	public void profilesAreListedAddedEditedReorderedAndRemovedButNotTheSelectedOne() {
		HomeActivity home = home(SMALL_HOME);
		row(settings(home), 2, 1);
		Activity bed = openNext();
		actionBar(bed, 0); // edit mode
		actionBar(bed, 0); // add
		actionBar(bed, 0); // add
		String added = Defs.PROFILE_DEFAULT_NEW_NAME;
		// Both new profiles get the same default name and are appended after the existing one.
		assertEquals("Default," + added + "," + added, names());
		String list = texts(bed);
		// indexOf differing from lastIndexOf shows the added name is listed twice.
		assertTrue(list, list.contains("Default\n") && list.indexOf(added) != list.lastIndexOf(added));

		// Row 1 is the first added profile; its button opens that profile's editor.
		views(bed, ProfileRow.class).get(1).findViewById(R.id.button).performClick();
		Activity edit = openNext();
		row(edit, 0, 1); // the address
		answer(openNext(), "Upstairs", "192.168.1.77", "9002");
		// Resuming the editor makes it show the values just answered.
		resume(edit);
		String rows = texts(edit);
		assertTrue(rows, rows.contains("Upstairs\n") && rows.contains("192.168.1.77\n") && rows.contains("9002\n"));

		DragSortListView dslv = views(bed, DragSortListView.class).get(0);
		// After the rename the order is "Default,Upstairs,<added>"; moving row 1 to 2 swaps the
		// last two.
		dslv.moveItem(1, 2);
		assertEquals("Default," + added + ",Upstairs", names());
		// the selected one has no remove icon
		assertEquals(View.GONE, dslv.getChildAt(dslv.getHeaderViewsCount()).findViewById(R.id.click_remove).getVisibility());
		// Removes the profile now at row 1, the unrenamed added one.
		tap(dslv.getChildAt(dslv.getHeaderViewsCount() + 1).findViewById(R.id.click_remove));
		assertEquals("Default,Upstairs", names());
	}
}
