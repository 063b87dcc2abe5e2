package com.d3a.defs;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.sytezo.MyApp;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import net.sf.migbase64.CustomBase64;

/**
 * The activation check and the UDP session's login and heartbeat state.
 * The gateway tells its 8-byte auth code in the reply to an auth frame. The licence is the licence
 * server's reply, kept as auth.dc (CustomBase64 text of a plist with "authcode" and "license").
 * The app is licensed only while that stored licence was issued for the auth code of the gateway
 * in use, the code the user was shown and mailed.
 */
public class AuthManager {

	/**
	 * Read without locking from more than one thread; volatile makes each write visible.
	 */
	private volatile Defs.LoginState mLoginState = Defs.LoginState.NO;
	private volatile boolean mAuthState = false;
	private volatile String mPlainAuthcode = "";
	private String mEncodedMac = "";
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	// sends a heartbeat every HEARTBEAT_SEND_INTERVAL seconds while logged in
	private final Runnable mHeartbeat = new Runnable() {
		public void run() {
			if (mLoginState == Defs.LoginState.YES) {
				MyApp.packagemanager().sendHeartbeatData();
				// The task reposts itself only while logged in. Once the state leaves YES, the
				// chain ends at its next run.
				mMainHandler.postDelayed(this, Defs.HEARTBEAT_SEND_INTERVAL * 1000);
			}
		}
	};

	public void load() {
		WifiManager wm = (WifiManager) MyApp.context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String mac = wm.getConnectionInfo().getMacAddress();
		// Colons are removed before encoding, so "aa:bb:cc" becomes "aabbcc". A null MAC is
		// encoded as "".
		mEncodedMac = QuickFile.encodeStringWithNegatePlus0x33(mac == null ? "" : mac.replace(":", ""));
		// Checked with whatever auth code is held now. It is checked again when the gateway's code
		// arrives.
		doAuth();
	}

	//===================
	// Login and heartbeat
	//===================

	// reads the gateway's auth code first (auth frames go out unlicensed too), then logs in
	public void newLogin() {
		readAuthCodeBySendPacketToServer();
		login();
	}

	public void login() {
		setLoginState(Defs.LoginState.ING);
		MyApp.packagemanager().sendLoginData();
	}

	public void setLoginState(Defs.LoginState state) {
		// An unchanged state returns early: observers are not told twice and the heartbeat is not
		// rescheduled.
		if (mLoginState == state)
			return;
		mLoginState = state;
		post(Defs.OBSERVER_MSG_LOGIN_STATE_SET);
		if (state == Defs.LoginState.YES) {
			// Removing the callback first means repeated moves to YES never leave two heartbeat
			// chains running.
			mMainHandler.removeCallbacks(mHeartbeat);
			mMainHandler.postDelayed(mHeartbeat, Defs.HEARTBEAT_SEND_INTERVAL * 1000);
		}
	}

	public Defs.LoginState getLoginState() {
		return mLoginState;
	}

	public boolean getLoginOnoff() {
		return mLoginState == Defs.LoginState.YES;
	}

	// an unanswered heartbeat is handled by the UDP send loop, which logs in again
	public void getHeartbeatResponseFromServer() {
		Defs.vlog("heartbeat answered");
	}

	//===================
	// Activation
	//===================

	public void readAuthCodeBySendPacketToServer() {
		MyApp.packagemanager().auth();
	}

	public void setAuthBytesUsedByResultFromServer(byte[] bytes) {
		String s = "";
		// Each byte becomes two upper-case hex digits, so {0x0A, 0xFF} gives "0AFF" and 8 bytes
		// give 16 characters.
		for (byte b : bytes) {
			s += String.format("%02X", b);
		}
		mPlainAuthcode = s;
		// Rechecks the stored licence against the new code. A different gateway's code clears the
		// licensed state.
		doAuth();
	}

	public String getPlainAuthcode() {
		return mPlainAuthcode;
	}

	public String getEncodedAuthcode() {
		return QuickFile.encodeStringWithNegatePlus0x33(mPlainAuthcode);
	}

	public String getEncodedMacAddress() {
		return mEncodedMac;
	}

	public void dispatchAuthResultNofificationFromServer() {
		// Unlike post(), this notifies on the calling thread.
		MyApp.observingservice().postNotification(Defs.OBSERVER_MSG_AUTHCODE_SET);
	}

	public boolean getAuthState() {
		return mAuthState;
	}

	// keeps the licence server's reply as auth.dc
	public void saveAuthFile() {
		try {
			// MODE_PRIVATE replaces any earlier file. Failures are only logged.
			FileOutputStream fos = MyApp.context().openFileOutput(Defs.FILE_NAME_AUTH, Context.MODE_PRIVATE);
			fos.write(MyApp.postmanager().getAuthString().getBytes());
			fos.close();
		} catch (Exception e) {
			Defs.vlog("fail to save the auth file");
		}
	}

	// licensed when the stored licence names the auth code of the gateway in use and holds a licence
	public void doAuth() {
		boolean ok = false;
		try {
			FileInputStream fis = MyApp.context().openFileInput(Defs.FILE_NAME_AUTH);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			StringBuilder sb = new StringBuilder();
			String line;
			// Lines are joined with no separator, so line breaks in the stored text are dropped
			// before decoding.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			NSDictionary dict = (NSDictionary) PropertyListParser.parse(CustomBase64.decodeFast(sb.toString()));
			NSObject code = dict.objectForKey(Defs.AUTH_KEYWORD_AUTHCODE);
			NSObject license = dict.objectForKey(Defs.AUTH_KEYWORD_LICENSE);
			// The stored "authcode" is compared, ignoring case, with the encoded form of the
			// current code. Any exception, such as no file, bad text or a non-dictionary, leaves
			// ok false.
			ok = mPlainAuthcode.length() == Defs.AUTHCODE_LENGTH && code != null && license != null
					&& code.toString().equalsIgnoreCase(getEncodedAuthcode()) && license.toString().length() > 0;
		} catch (Exception e) {
			Defs.vlog("no valid auth file");
		}
		// Observers hear only about changes, not about every check.
		if (ok != mAuthState) {
			mAuthState = ok;
			post(Defs.OBSERVER_MSG_AUTHCODE_SET);
		}
	}

	// observers touch views, so notifications go out on the main thread
	private void post(final String key) {
		mMainHandler.post(new Runnable() {
			public void run() {
				MyApp.observingservice().postNotification(key);
			}
		});
	}
}
