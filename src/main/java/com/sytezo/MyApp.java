/*
 * Builds the process-wide managers in onCreate, in a fixed order, and keeps each in a static field
 * returned by the accessor methods, so those accessors return null until onCreate has run. It
 * counts started activities to tell foreground from background and times how long the app has been
 * in the background. It also holds small helpers for network state, icon-font glyphs, memory
 * logging and starting other screens.
 */
package com.sytezo;

import ac.activity.OpenYsActivity;
import ac.common.PreferenceManager;
import ac.common.network.TCP.MessageSender;
import ac.network.EzHttpClient;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.d3a.defs.AuthManager;
import com.d3a.defs.CtrlStateManager;
import com.d3a.defs.Defs;
import com.d3a.defs.IconOnoff;
import com.d3a.defs.LS;
import com.d3a.defs.LruCacheManager;
import com.d3a.defs.ObservingService;
import com.d3a.defs.PacketManager;
import com.d3a.defs.PostManager;
import com.d3a.defs.QuickFile;
import com.d3a.defs.Relayout;
import com.d3a.defs.SceneManager;
import com.d3a.defs.SettingManager;
import com.d3a.defs.Settings;
import com.d3a.defs.ThreadChanger;
import com.d3a.defs.UdpManager;
import com.example.lixue.testrxjava.manager.SmartService;
import com.videogo.openapi.EZOpenSDK;

/**
 * The application: creates and loads the manager singletons on the main thread and holds the
 * app-wide static helpers.
 */
public class MyApp extends Application {

	private static final String TAG = "MyApp";
	// after this long in the background the cloud TCP link is dropped instead of kept alive
	private static final long MAX_BACKGROUND_MS = 60 * 1000;

	public static String deviceToken = "";

	private static MyApp instance;
	private static SettingManager settingManager;
	private static SceneManager sceneManager;
	private static ObservingService observingService;
	private static PostManager postManager;
	private static AuthManager authManager;
	private static LruCacheManager lruManager;
	private static CtrlStateManager ctrlStateManager;
	private static UdpManager udpManager;
	private static PacketManager packetManager;
	private static ThreadChanger threadChanger;

	/**
	 * Only setAppActive sets this back to true; checkActive sets it false when no activity is
	 * started.
	 */
	private static volatile boolean appActive = true;
	private static volatile long backgroundSince = 0; // 0 while in the foreground
	private static volatile boolean floorRefresh = true;
	/**
	 * Raised on each onStart and lowered on each onStop, so it holds the number of activities
	 * currently started.
	 */
	private static volatile int startedActivities = 0;
	private static boolean ezInited = false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Registered first so that every activity started afterwards is counted.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity a) { startedActivities++; }
			public void onActivityStopped(Activity a) { startedActivities--; }
			public void onActivityCreated(Activity a, Bundle b) { }
			public void onActivityResumed(Activity a) { }
			public void onActivityPaused(Activity a) { }
			public void onActivitySaveInstanceState(Activity a, Bundle b) { }
			public void onActivityDestroyed(Activity a) { }
		});

		// Created before AuthManager, whose notifications are posted through it.
		observingService = new ObservingService();
		lruManager = new LruCacheManager();
		lruManager.load();
		// may set the language on first run, so it comes before the strings
		settingManager = new SettingManager();
		settingManager.load();
		LS.initAllStrings();
		Defs.refreshLanguage();
		Settings.refreshLanguage();
		IconOnoff.initAllStrings();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Relayout.setScreenParams(dm.widthPixels, dm.heightPixels, dm.density);
		MessageSender.setContext(this);

		// these create Handlers, so they load here on the main thread
		sceneManager = new SceneManager();
		sceneManager.load();
		ctrlStateManager = new CtrlStateManager();
		ctrlStateManager.load();
		threadChanger = new ThreadChanger();
		threadChanger.load();
		postManager = new PostManager();
		postManager.load();
		packetManager = new PacketManager();
		packetManager.load();
		if (udpManager == null) { // its socket is bound once per process
			udpManager = new UdpManager();
			udpManager.load();
		}
		// Created after packetManager and postManager, because its login and heartbeat go through
		// the first and its saved licence text comes from the second.
		authManager = new AuthManager();
		authManager.load();
		// network changes restart the door services (EzvizBroadcastReceiver); the manifest can't deliver them
		registerReceiver(new EzvizBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static MyApp getInstance() { return instance; }
	public static Context context() { return instance; }

	public static SettingManager settingmanager() { return settingManager; }
	public static SceneManager scenemanager() { return sceneManager; }
	public static ObservingService observingservice() { return observingService; }
	public static PostManager postmanager() { return postManager; }
	public static AuthManager authmanager() { return authManager; }
	public static LruCacheManager lrumanager() { return lruManager; }
	public static CtrlStateManager ctrlstatemanager() { return ctrlStateManager; }
	public static UdpManager udpmanager() { return udpManager; }
	public static PacketManager packagemanager() { return packetManager; }
	public static ThreadChanger uithread() { return threadChanger; }

	// No font file is named anywhere, so both are platform typefaces.
	public static Typeface currentTypeface() { return Typeface.DEFAULT; }
	public static Typeface dctypeface() { return Typeface.DEFAULT; }

	// the one-character string of an icon-font code point
	public static String dcicon(int code) {
		// The cast keeps only the low 16 bits: 0xE616 gives the single character U+E616, but a
		// code above 0xFFFF would be cut.
		return String.valueOf((char) code);
	}

	// the same for a 4-hex-digit icon string such as "e60e"
	public static String dcicon(String hex) {
		return dcicon(QuickFile.cvtHexStringToInt(hex));
	}

	public static void displayBriefMemory() {
		ActivityManager am = (ActivityManager) instance.getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		Runtime rt = Runtime.getRuntime();
		// Heap in use is total minus free; all figures are in KB by integer division.
		Defs.vlog("memory: heap " + (rt.totalMemory() - rt.freeMemory()) / 1024 + "/" + rt.maxMemory() / 1024
				+ " KB, system available " + info.availMem / 1024 + " KB, low " + info.lowMemory);
	}

	public static void postMessage(String msg) {
		Log.d(TAG, msg);
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected() {
		NetworkInfo ni = activeNetwork();
		return ni != null && ni.isConnected();
	}

	public static boolean isWifiConnected() {
		NetworkInfo ni = activeNetwork();
		// Only the active network is checked, so with both Wi-Fi and mobile up, just the one the
		// system uses counts.
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected() {
		NetworkInfo ni = activeNetwork();
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public boolean isNetWorkConnected() {
		return isNetworkConnected();
	}

	public static void setAppActive(boolean active) { appActive = active; }
	public static boolean getAppActive() { return appActive; }

	// called from onStop, after the stopped activity has been counted out
	public static boolean isAppOnForeground() {
		return startedActivities > 0;
	}

	public static void enterBackground(Activity activity) {
		// The stored time is what tooLongInBackground measures from; enterForeground resets it to
		// 0, which means not in background.
		backgroundSince = System.currentTimeMillis();
	}

	public static void enterForeground() {
		backgroundSince = 0;
	}

	public static boolean tooLongInBackground() {
		long since = backgroundSince;
		// The volatile field is read once so the zero test and the subtraction use the same value.
		// Backgrounded at time t, a check at t+61000 ms is true, while one at t+60000 is false
		// because the test is strictly greater.
		return since != 0 && System.currentTimeMillis() - since > MAX_BACKGROUND_MS;
	}

	public static void checkActive() {
		// This only ever marks the app inactive.
		if (!isAppOnForeground()) {
			setAppActive(false);
		}
	}

	public static void setFloorRefresh() { floorRefresh = true; }

	// read once: the floor grid is rebuilt for each set
	public static boolean getFloorRefresh() {
		// The field starts true, so the first call returns true. After setFloorRefresh, the next
		// call returns true and later calls return false until it is set again.
		boolean ret = floorRefresh;
		floorRefresh = false;
		return ret;
	}

	public static void savePassword(String password) {
		PreferenceManager.setPassword(instance, password);
	}

	public static synchronized void initEZ() {
		// Because the method is synchronized, the check and the flag update happen together, so
		// initLib runs once per process.
		if (!ezInited) {
			EZOpenSDK.initLib(instance, EzHttpClient.EzvizAppKey);
			ezInited = true;
		}
	}

	public static boolean hasPermissionReadPhoneState() {
		// Called from within the app's own process, this checks the app's own grant.
		return instance.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED;
	}

	// the camera service sign-up
	public static void openLoginPage(Context c) {
		c.startActivity(new Intent(c, OpenYsActivity.class));
	}

	public void restartSmartService() {
		// Each call stops any door services that are running and starts a new set.
		SmartService.restart(this);
	}
}
