package com.sytezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ac.activity.HomeActivity;
import ac.common.network.TCP.MessageSender;
import ac.common.network.TCP.TCPSenderTao;
import gateway.Gateway;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.sytezo.d3a.R;

import net.sf.migbase64.CustomBase64;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A user whose home has a gateway (auth code 02…: one that runs timers), online on the relay, with
 * a small profile kept in the cloud: floor 0 "Ground floor" with room "Living room" holding a switch
 * (1/0/1), a dimmer (1/0/2 on/off, 1/0/3 level) and a scene button; floor 1 "First floor" with two
 * rooms and no controls; scenes "All on", "All off" and "Dim".
 */
public abstract class GatewayHomeHarness extends AppHarness {

	private static Gateway gateway;
	/** Each test's device has its own auth code (02…), so no test sees another's files in the cloud. */
	private static int devices;

	protected long chatId;
	private int framesBefore;

	/** The gateway, once per run, on the profile's port 9001 where the app's UDP frames go; the relay reaches it too. */
	protected static Gateway gateway() {
		if (gateway == null) {
			try {
				gateway = new Gateway(9001, "0211223344556677");
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
		return gateway;
	}

	/** The payload of the last write to a group address that reached the gateway in this test (null: none). */
	protected byte[] written(String groupAddress) {
		String[] a = groupAddress.split("/");
		int address = (Integer.parseInt(a[0]) * 16 + Integer.parseInt(a[1])) << 8 | Integer.parseInt(a[2]);
		byte[] payload = null;
		List<byte[]> frames = gateway().received;
		for (byte[] f : frames.subList(framesBefore, frames.size()))
			if (f[5] == 0 && f[6] == (byte) 0x80 && ((f[2] & 0xff) << 8 | (f[3] & 0xff)) == address)
				payload = Arrays.copyOfRange(f, 7, f.length - 2);
		return payload;
	}

	/** Logs a new user in on a fresh phone, restores the home from the cloud; the home screen once the gateway is reachable. */
	protected HomeActivity home() {
		framesBefore = gateway().received.size();
		String phone = cloud().addUser("secret1", true);
		chatId = cloud().addDevice(phone, String.format("0211223344%06x", ++devices), "Gateway", "127.0.0.1", "Flat");
		cloud().putInitConfig(chatId, profile());
		cloud().gateway(chatId, new InetSocketAddress("127.0.0.1", gateway().port));
		HomeActivity home = (HomeActivity) logIn(phone, "secret1");
		// an earlier test's relay link may have logged in again with its own user: drop it, as a
		// dropped link is, so that the app logs in with this user
		TCPSenderTao.close_Socket_ReceivingThread_Heartbeat();
		new Thread(TCPSenderTao::loginToTCPServer).start();
		// first use on this phone: "old user, restore from the cloud"
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until("the restored home", () -> ShadowToast.showedToast(app.getString(R.string.downloadHomeConfigSuccess)));
		until("the gateway on the relay", () -> MessageSender.getDeviceConnectNew() == MessageSender.TCP);
		return home;
	}

	/** The views of a type in a tree, in drawing order. */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	protected static <T extends View> List<T> views(Activity screen, Class<T> type) {
		return views(screen.getWindow().getDecorView(), type);
	}

	/** The com.sytezo action bar's home button (-1) or item. */
	protected static void actionBar(Activity screen, int item) {
		ViewGroup bar = screen.findViewById(R.id.gd_action_bar);
		(item < 0 ? bar.getChildAt(0) : ((ViewGroup) bar.getChildAt(2)).getChildAt(item).findViewById(R.id.gd_action_bar_item)).performClick();
		idle();
	}

	/** The view of the dialog (a styled-dialog fragment) that the screen shows. */
	protected static View dialog(Activity screen) {
		for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments())
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog().isShowing()) return f.getView();
		throw new AssertionError("no dialog on " + screen);
	}

	/** Picks an item of the screen's list dialog. */
	protected static void pick(Activity screen, int position) {
		ListView list = dialog(screen).findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	/** Types into the screen's dialog's fields (in order) and presses its positive button. */
	protected static void answer(Activity screen, String... fields) {
		View d = dialog(screen);
		List<android.widget.EditText> edits = views(d, android.widget.EditText.class);
		for (int i = 0; i < fields.length; i++) edits.get(i).setText(fields[i]);
		d.findViewById(android.R.id.button1).performClick();
		idle();
	}

	private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

	@Override
	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		if (intent == null) intent = new Intent(app, screen);
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** The user comes back to a screen (it pauses and resumes). */
	protected void resume(Activity screen) {
		screens.get(screen).pause().resume();
		idle();
	}

	/** A finger on the middle of a view for a while: the touch goes to the view's window, as from the screen. */
	protected static void touch(View target, long holdMs) {
		int[] at = new int[2];
		target.getLocationOnScreen(at);
		float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		target.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		target.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected static void tap(View target) {
		touch(target, 50);
	}

	protected static void longPress(View target) {
		touch(target, 1000);
	}

	/** Another app (gallery, crop) started for a result by the screen answers it; returns what was asked. */
	protected static Intent reply(Activity screen, Intent data) {
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, data);
		idle();
		return asked;
	}

	/** The settings, from the action bar of the ground floor's (only) room. */
	protected SettingActivity settings(HomeActivity home) {
		views(home, RectFloor.class).get(0).findViewById(R.id.button).performClick();
		Activity room = openNext();
		actionBar(room, 0);
		return (SettingActivity) openNext();
	}

	/** Presses a row of a settings screen. */
	protected static void row(Activity screen, int section, int row) {
		for (SettingRowItem item : views(screen, SettingRowItem.class))
			if (item.getSection() == section && item.getRow() == row) {
				item.findViewById(R.id.button).performClick();
				idle();
				return;
			}
		throw new AssertionError("no row " + section + "," + row);
	}

	private static Map<String, Object> act(int event, Object value) {
		return Map.of("events", List.of(event), "valueList", List.of(value));
	}

	private static Map<String, Object> scene(String label, String on) {
		return Map.of("label", label, "sceneelements", Map.of("0", Map.of("selected", "1", "switch", on)));
	}

	static byte[] profile() {
		Map<String, Object> root = Map.of(
				"sections", List.of(
						Map.of("label", "Ground floor", "pages", List.of(
								Map.of("label", "Living room", "controlAndDisplayElements", List.of(0, 1, 2)))),
						Map.of("label", "First floor", "pages", List.of(
								Map.of("label", "Bedroom", "controlAndDisplayElements", List.of()),
								Map.of("label", "Study", "controlAndDisplayElements", List.of())))),
				"controls", List.of(
						Map.of("controlType", "VersatileControl", "label", "Ceiling light", "switch", act(0, 1)),
						Map.of("controlType", "VersatileControl", "label", "Dimmer", "switch", act(1, 1), "slider", act(2, 0)),
						Map.of("controlType", "scene", "label", "Good night",
								"sceneelements", Map.of("0", Map.of("selected", "1", "switch", "0")))),
				"events", List.of(
						Map.of("address", "1/0/1", "type", "1bit"),
						Map.of("address", "1/0/2", "type", "1bit"),
						Map.of("address", "1/0/3", "type", "8bit-uint", "minValue", 0, "maxValue", 255)),
				"shortcuts", List.of(scene("All on", "1"), scene("All off", "0"),
						Map.of("label", "Dim", "sceneelements", Map.of("1", Map.of("selected", "1", "switch", "1", "slider", "40"))),
						Map.of()));
		try {
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			PropertyListParser.saveAsXML(NSObject.fromJavaObject(root), xml);
			return CustomBase64.encodeToByte(xml.toByteArray(), true);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
