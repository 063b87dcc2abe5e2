/*
 * Opens the settings screen from the small home and checks each row by its effect. The click sound
 * is checked through the sound pool's shadow, the bar colour through the setting manager, and the
 * language through the shown labels. The host connection is checked through the frames the gateway
 * stub received, and mail through the started intent. A call to clicked() clears earlier plays, so
 * it has to run before any press whose sound is checked.
 */
package com.sytezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import ac.activity.HomeActivity;

import com.d3a.defs.LS;
import com.sytezo.d3a.R;

/** The settings screen (from a room's action bar): sound, bar colour, language, host connection, factory reset, mail, version. */
public class SettingTest extends GatewayHomeHarness {

	/** The click sound the app's buttons play, as the sound pool played it since the last call. */
	private static boolean clicked() {
		// The pool is a private field of the setting manager, reached by reflection, so renaming
		// that field breaks this helper.
		SoundPool pool = ReflectionHelpers.getField(MyApp.settingmanager(), "spPool");
		boolean played = shadowOf(pool).wasResourcePlayed(R.raw.tick);
		// Clearing means each call reports only the plays since the previous call.
		shadowOf(pool).clearPlayed();
		return played;
	}

	@Test
	public void soundSwitchesTheClicksOffAndAFactoryResetTurnsThemOn() {
		Activity settings = settings(home(SMALL_HOME));
		// This drops the ticks played while the screens opened.
		clicked();
		row(settings, 0, 1); // sound: the press still clicks, then the sound is off
		// The tick plays before the toggle takes effect, so the press that turns sound off still
		// clicks.
		assertTrue(clicked());
		assertTrue(texts(settings).contains(LS.settingStr[24] + "\n"));
		row(settings, 0, 1);
		// This press, made while sound is off, is silent and turns sound back on; the next press
		// turns it off again.
		assertFalse(clicked());
		row(settings, 0, 1);
		assertTrue(texts(settings).contains(LS.settingStr[24] + "\n"));

		row(settings, 2, 2); // factory reset
		Activity confirm = openNext();
		// button1 is the dialog's positive button; idle lets the reset's posted work finish before
		// the checks.
		dialog(confirm).findViewById(android.R.id.button1).performClick();
		idle();
		assertTrue(confirm.isFinishing());
		// Resuming redraws the labels, which now show the sound-on text settingStr[23].
		resume(settings);
		assertTrue(texts(settings).contains(LS.settingStr[23] + "\n"));
		row(settings, 2, 1);
		assertTrue(clicked());
	}

	@Test
	public void barColourIsTypedAsRgbInThePicker() {
		Activity settings = settings(home(SMALL_HOME));
		row(settings, 0, 2);
		Activity picker = openNext();
		click(picker, R.id.inputrgbutton);
		Activity rgb = openNext();
		// 18, 52 and 86 are 0x12, 0x34 and 0x56, which are stored with full alpha as "#ff123456".
		answer(rgb, "18", "52", "86");
		deliverResult(rgb, picker);
		actionBar(picker, 0); // done
		deliverResult(picker, settings);
		assertEquals("#ff123456", MyApp.settingmanager().getColor());
	}

	@Test
	public void theLanguageRowSwitchesTheTexts() {
		Activity settings = settings(home(SMALL_HOME));
		assertTrue(texts(settings).contains("Sound\n"));
		row(settings, 0, 0);
		Activity languages = openNext();
		// Choosing the first language closes the list and replaces the "Sound" label with that
		// language's text.
		pick(languages, 0);
		assertTrue(languages.isFinishing());
		resume(settings);
		assertTrue(texts(settings).contains("按键音\n"));
	}

	@Test
	public void hostConnectionReadsTheGatewaysCodeWhileTheLicenceHoldsTheLoginBackThenMailAndVersion() {
		Activity settings = settings(home(SMALL_HOME));
		assertTrue(texts(settings).contains("Version 1.1"));
		row(settings, 1, 1); // connect to the host
		until("the gateway's auth code", () -> gateway.authCode.equals(MyApp.authmanager().getPlainAuthcode()));
		// After the auth code arrives, the test waits 300 ms to give any login time to reach the
		// stub; a frame with byte 5 equal to 2 and byte 6 equal to 0 counts as a login.
		pause(300);
		for (byte[] frame : gateway.received)
			assertFalse("a login reached the gateway", frame[5] == 2 && frame[6] == 0);
		assertFalse(MyApp.authmanager().getLoginOnoff());

		actionBar(settings, 0); // mail
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@company.example", mail.getDataString());
	}
}
