/*
 * Drives the home, floor, room and control screens through long-press menus to change names,
 * icons, colours, background pictures, a floor's password and the home background, then reads back
 * what the profile from getPmng() or HomeSettingManager holds. Each test loads SMALL_HOME, then
 * opens a tile's menu with menuPick, which long-presses the view and picks a list position. The
 * picked entry either asks for text through answer, or starts a picker screen that the helpers
 * drive and hand back to the menu with deliverResult. Gallery and crop requests are answered by
 * pickAndCrop, which writes small JPEG files to disk.
 */
package com.sytezo;

import static ac.common.ACSettingManager.getPmng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

import ac.activity.HomeActivity;
import ac.common.HomeSettingManager;

import com.d3a.defs.Defs;
import com.d3a.defs.IconSelect;
import com.d3a.defs.PlistManager;
import com.sytezo.d3a.R;

/** Customising floors, rooms and controls (name, icon, colours, background picture), a floor's password, the home background. */
public class CustomiseTest extends GatewayHomeHarness {

	/** A picture the gallery hands over, or the crop writes, at this file. */
	private static File picture(File file) throws IOException {
		// Try-with-resources closes the stream, so the file is complete before its path is
		// returned.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 8×8 bitmap saved as JPEG at quality 90 is enough to be read back as a
			// picture.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The screen asks the gallery for a picture and the crop for its part of it. */
	private void pickAndCrop(Activity screen) throws IOException {
		// Answers the gallery request with a URI to a freshly written picture in the app's cache
		// directory.
		reply(screen, new Intent().setData(Uri.fromFile(picture(new File(app.getCacheDir(), "photo.jpg")))));
		// Peeks at the crop request rather than taking it, so the reply below still finds it and
		// answers it.
		Intent crop = shadowOf(screen).peekNextStartedActivityForResult().intent;
		// The picture is written at the path the screen gave as the crop's output, and only after
		// that does the crop answer with an empty result.
		picture(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
		reply(screen, new Intent());
	}

	/** A long press on the tile opens its menu; the item at the position is picked there. */
	private Activity menuPick(View tile, int position) {
		longPress(tile);
		Activity menu = openNext();
		pick(menu, position);
		return menu;
	}

	/** The icon picker's first icon, confirmed. */
	private void pickFirstIcon(Activity menu) {
		Activity icons = openNext();
		// Taps the first icon of the picker's grid; the action bar's item 1 then confirms the
		// choice.
		views(icons, NewRectIcon.class).get(0).findViewById(R.id.button).performClick();
		actionBar(icons, 1);
		// The picker's result goes back to the menu screen that started it, which stores the
		// choice.
		deliverResult(icons, menu);
	}

	/** The colour picker's second preset, confirmed. */
	private void pickSecondPreset(Activity menu) {
		Activity picker = openNext();
		// Action bar item 0 confirms here, unlike item 1 in the icon picker.
		click(picker, R.id.blueButton);
		actionBar(picker, 0);
		deliverResult(picker, menu);
	}

	@Test
	public void aFloorIsRenamedGivenAnIconAColourAndABackgroundPicture() throws IOException {
		HomeActivity home = home(SMALL_HOME);
		PlistManager profile = getPmng();
		View floor = views(home, RectFloor.class).get(0).findViewById(R.id.button);
		longPress(floor);
		Activity menu = openNext();
		assertEquals(DialogActivity.class, menu.getClass());
		// Only the menu may have started; if the floor had opened too, it would show up as a
		// further started activity.
		assertNull("the floor opened over its menu", shadowOf(app).getNextStartedActivity());
		pick(menu, 0);
		// Fills both fields of the rename dialog; only the first name is checked.
		answer(menu, "Downstairs", "Hall");
		assertEquals("Downstairs", profile.getFloorFirstNameAtFloor(0));

		// Floor menu positions used here: 0 rename, 1 icon, 2 password, 3 colour, 4 background
		// picture, 5 clear the picture.
		menu = menuPick(floor, 1);
		pickFirstIcon(menu);
		// The icon is stored as hex padded with spaces to four characters, so a value of 31 would
		// be stored as two spaces followed by 1f.
		assertEquals(String.format("%4x", IconSelect.getIcon(0, 0)), profile.getFloorIconAtFloor(0));

		menu = menuPick(floor, 3);
		pickSecondPreset(menu);
		assertEquals("#FFD32359", profile.getFloorColorAtFloor(0));

		menu = menuPick(floor, 4);
		pickAndCrop(menu);
		assertNotNull(HomeSettingManager.getBitmap(profile.getFloorBgAtFloor(0)));
		menu = menuPick(floor, 5); // clear the picture
		// Clearing leaves an empty string as the floor's background, not null.
		assertEquals("", profile.getFloorBgAtFloor(0));
	}

	@Test
	public void aFloorsPasswordIsSetThenAskedForAndCleared() {
		HomeActivity home = home(SMALL_HOME);
		View floor = views(home, RectFloor.class).get(0).findViewById(R.id.button);
		Activity menu = menuPick(floor, 2);
		// The same digits in both fields set the password and turn it on.
		answer(menu, "1234", "1234");
		assertTrue(getPmng().getFloorPwEnabledAtFloor(0));

		// With the password on, a tap opens a password dialog instead of the floor.
		floor.performClick();
		Activity password = openNext();
		// A wrong code shows the PW_INVALID toast and keeps the same dialog open for another try.
		answer(password, "0000");
		assertEquals(Defs.PW_INVALID, toast());
		answer(password, "1234");
		// The accepted result goes to home, which starts the room screen directly because floor 0
		// has only one room.
		deliverResult(password, home);
		assertEquals(RoomActivity.class.getName(), nextStarted().getComponent().getClassName());

		menu = menuPick(floor, 2);
		answer(menu, "1234"); // the current one clears it
		assertFalse(getPmng().getFloorPwEnabledAtFloor(0));
		// With the password off, a tap starts the room at once, without a dialog.
		floor.performClick();
		assertEquals(RoomActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aRoomIsRenamedGivenAnIconAColourAndABackgroundPicture() throws IOException {
		HomeActivity home = home(SMALL_HOME);
		PlistManager profile = getPmng();
		views(home, RectFloor.class).get(1).findViewById(R.id.button).performClick(); // two rooms: the floor page
		Activity floor = openNext();
		// Index 1 among floor 1's room tiles is the Study.
		View study = views(floor, RectRoom.class).get(1).findViewById(R.id.button);
		longPress(study);
		Activity menu = openNext();
		assertEquals(DialogActivity.class, menu.getClass());
		assertNull("the room opened over its menu", shadowOf(app).getNextStartedActivity());
		pick(menu, 0);
		answer(menu, "Library", "");
		assertEquals("Library", profile.getRoomFirstNameAtFloor(1, 1));

		// Room menu positions: 0 rename, 1 icon, 2 colour, 3 background picture; there is no
		// password entry.
		menu = menuPick(study, 1);
		pickFirstIcon(menu);
		assertEquals(String.format("%4x", IconSelect.getIcon(0, 0)), profile.getRoomIconAtFloor(1, 1));

		menu = menuPick(study, 2);
		pickSecondPreset(menu);
		assertEquals("#FFD32359", profile.getRoomColorAtFloor(1, 1));

		menu = menuPick(study, 3);
		pickAndCrop(menu);
		assertNotNull(HomeSettingManager.getBitmap(profile.getRoomBgAtFloor(1, 1)));
	}

	@Test
	public void aControlIsRenamedAndGivenANameColourAnIconAndABackgroundColour() {
		HomeActivity home = home(SMALL_HOME);
		PlistManager profile = getPmng();
		views(home, RectFloor.class).get(0).findViewById(R.id.button).performClick();
		Activity room = openNext();
		View light = views(room, NewRowSwitch.class).get(0).findViewById(R.id.button);
		// Control menu positions: 0 rename, 1 name colour, 2 icon, 3 background colour.
		Activity menu = menuPick(light, 0);
		answer(menu, "Reading lamp", "");
		assertEquals("Reading lamp", profile.getControlFirstNameAtIndex(0));
		// The long press must not also act on the control, so no write to the light's address
		// reaches the gateway.
		assertNull("the light was switched", gateway.written("1/0/1"));

		menu = menuPick(light, 1);
		pickSecondPreset(menu);
		assertEquals("#FFD32359", profile.getControlNameColor(0));

		menu = menuPick(light, 2);
		pickFirstIcon(menu);
		// The picked icon becomes the control's off-state icon.
		assertEquals(String.format("%4x", IconSelect.getIcon(0, 0)), profile.getControlIconOffState(0));

		menu = menuPick(light, 3);
		pickSecondPreset(menu);
		// The same preset gives the same string as the name colour above.
		assertEquals("#FFD32359", profile.getControlColor(0));
	}

	@Test
	public void theHomeBackgroundIsABuiltInPictureOrAPhoto() throws IOException {
		HomeActivity home = home(SMALL_HOME);
		View picture = home.findViewById(R.id.imageview);
		Activity menu = menuPick(picture, 1); // a photo
		pickAndCrop(menu);
		// The cropped photo is kept as a file for the current home index.
		File photo = HomeSettingManager.getHomeImageFile(HomeSettingManager.getHomeIndex());
		assertNotNull(photo);

		menu = menuPick(picture, 0); // the built-in one
		// Choosing the built-in picture clears the home's image file and deletes the photo from
		// disk.
		assertNull(HomeSettingManager.getHomeImageFile(HomeSettingManager.getHomeIndex()));
		assertFalse("the photo was kept", photo.exists());
	}
}
