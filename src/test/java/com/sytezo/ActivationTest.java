package com.sytezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;

import com.d3a.defs.Defs;
import com.sytezo.d3a.R;

import engineer.EngineerServer;
import gateway.Gateway;

/**
 * The settings' activation screen: the auth code read from the gateway, mailed, and a licence
 * import that the licence server refuses, so the app stays unlicensed.
 */
public class ActivationTest extends AppHarness {

	private static void pressRow(ViewGroup rows, int section, int row) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View v = rows.getChildAt(i);
			if (v instanceof SettingRowItem && ((SettingRowItem) v).getSection() == section && ((SettingRowItem) v).getRow() == row) {
				v.findViewById(R.id.button).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + section + "," + row);
	}

	private static View dialog(Activity host, String tag) {
		return ((DialogFragment) ((FragmentActivity) host).getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
				.getWindow().getDecorView();
	}

	@Test
	public void authCodeIsShownAndMailedAndTheLicenceImportRefused() throws Exception {
		EngineerServer server = EngineerServer.start();
		System.setProperty("d3a.engineer.url", server.url);
		Gateway gateway = new Gateway(9001, "0300000000000007");
		try {
			String phone = cloud().addUser("secret1", true);
			cloud().addDevice(phone, "0300000000000007", "Gateway C", "127.0.0.1", "Flat");
			logIn(phone, "secret1");
			Activity settings = open(SettingActivity.class, null);
			pressRow((ViewGroup) settings.findViewById(R.id.floor_linearlayout), 2, 0);
			Activity activation = openNext();
			ViewGroup rows = activation.findViewById(R.id.floor_linearlayout);
			until("the gateway's auth code", () -> "0300000000000007".equals(MyApp.authmanager().getPlainAuthcode()));
			until("the code on screen", () -> texts(rows).contains(MyApp.authmanager().getEncodedAuthcode()));

			pressRow(rows, 0, 1);
			Intent mail = nextStarted();
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			assertEquals("mailto", mail.getData().getScheme());
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(MyApp.authmanager().getEncodedAuthcode()));

			pressRow(rows, 0, 2);
			Activity login = openNext();
			View form = dialog(login, "usr_pwd");
			((EditText) form.findViewById(R.id.usr)).setText("engineer");
			((EditText) form.findViewById(R.id.pwd)).setText("pass1");
			form.findViewById(android.R.id.button1).performClick();
			Activity result = openNext();
			assertTrue(texts(dialog(result, "custom-tag")).contains(Defs.EXPORT_AUTH_FAIL_TITLE));
			assertFalse(MyApp.postmanager().getSuc());
			assertFalse(MyApp.authmanager().getAuthState());
			assertFalse(app.getFileStreamPath(Defs.FILE_NAME_AUTH).exists());
		} finally {
			gateway.stop();
			server.stop();
		}
	}
}
