package com.sytezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;

import com.d3a.defs.Defs;
import com.sytezo.d3a.R;

import engineer.EngineerServer;

/**
 * The settings' activation screen: the auth code read from the gateway, mailed, and a licence
 * import that the licence server refuses, so the app stays unlicensed.
 */
public class ActivationTest extends GatewayHomeHarness {

	@Test
	public void authCodeIsShownAndMailedAndTheLicenceImportRefused() throws Exception {
		// The engineer server is stopped in the finally block even when an assertion fails.
		EngineerServer server = EngineerServer.start();
		// Set before any screen opens, so the app sends the licence import to this server.
		System.setProperty("d3a.engineer.url", server.url);
		try {
			home(SMALL_HOME, false);
			Activity settings = open(SettingActivity.class, null);
			row(settings, 2, 0);
			Activity activation = openNext();
			ViewGroup rows = activation.findViewById(R.id.floor_linearlayout);
			until("the gateway's auth code", () -> gateway.authCode.equals(MyApp.authmanager().getPlainAuthcode()));
			until("the code on screen", () -> texts(rows).contains(MyApp.authmanager().getEncodedAuthcode()));

			row(activation, 0, 1);
			Intent mail = nextStarted();
			// ACTION_SENDTO with a mailto scheme hands the code to a mail app.
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			assertEquals("mailto", mail.getData().getScheme());
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(MyApp.authmanager().getEncodedAuthcode()));

			row(activation, 0, 2);
			Activity login = openNext();
			// The login is answered, but the server still refuses the licence.
			answer(login, "engineer", "pass1");
			Activity result = openNext();
			assertTrue(texts(dialog(result)).contains(Defs.EXPORT_AUTH_FAIL_TITLE));
			assertFalse(MyApp.postmanager().getSuc());
			assertFalse(MyApp.authmanager().getAuthState());
			// No licence file is written on refusal.
			assertFalse(app.getFileStreamPath(Defs.FILE_NAME_AUTH).exists());
		} finally {
			server.stop();
		}
	}
}
