/*
 * Drives both ways of adding a gateway from the settings tab through real activity transitions.
 * The first test has the LAN search find a gateway started by the harness. The second reads the QR
 * code shown in one user's device settings and feeds it to another user's scan screen as a camera
 * frame. Both flows end by handing activity results back from the innermost screen outward. They
 * then wait for the home list that comes back from the cloud.
 */
package ac.activity;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import ac.common.network.TCP.MessageSender;
import ac.zxing.activity.CaptureActivity;

import com.sytezo.GatewayHomeHarness;
import com.sytezo.d3a.R;

/** Adding a gateway from the settings tab: found on the LAN, or read from a shared QR code. */
public class AddGatewayTest extends GatewayHomeHarness {

	/** The current home had gateway A; B, found by the search, takes its place and A gets a home of its own. */
	@Test
	public void gatewayFoundOnTheLanIsRegisteredAndConfiguredInTheCurrentHome() throws Exception {
		// Points the app's broadcast search at loopback, where the gateway started below listens.
		System.setProperty("d3a.broadcast", "127.0.0.1");
		String phone = cloud().addUser("secret1", true);
		cloud().addDevice(phone, "0100000000000001", "Gateway A", "127.0.0.1", "Flat");
		// Gateway B's id. Its 16 hex digits are the string given to startGateway, and the app
		// shows its decimal value.
		long b = 0x0200000000000002L;
		// With this initial configuration in the cloud, registering B gives the home one floor,
		// named Floor B.
		cloud().putInitConfig(b, oneFloor("Floor B", "127.0.0.1"));
		startGateway("0200000000000002");
		Activity main = logIn(phone, "secret1");
		click(main, R.id.homeActivityIndicatorSetting);
		click(main, R.id.settingAddDevice);
		Activity add = openNext();
		click(add, R.id.addDeviceAutoSearch);
		Activity search = openNext();
		ListView found = search.findViewById(R.id.foundDeviceList);
		// The reply arrives asynchronously, so until polls until the list holds the single found
		// gateway.
		until("the gateway's answer", () -> found.getAdapter().getCount() == 1);
		// The row's text is 10008+ followed by B's id in decimal.
		assertEquals("10008+" + b + "\n", texts(found.getAdapter().getView(0, null, found)));
		found.performItemClick(null, 0, 0);
		Activity name = openNext();
		click(name, R.id.addNewDevice);
		until("the registration", name::isFinishing);
		// Results are delivered by hand from the name screen outward, so each screen's result
		// handler runs in back-stack order.
		deliverResult(name, search);
		deliverResult(search, add);
		deliverResult(add, main);
		until("the cloud's list", () -> HomeSettingManager.getHomeCount() == 2);
		assertEquals(String.valueOf(b), HomeSettingManager.getCurrentDeviceId());
		// The name registered for B is the same text the search row showed.
		assertEquals("10008+" + b, HomeSettingManager.getCurrentHomeJavaObject().getCurrentDevice().getInfo().getName());
		assertEquals("Floor B", ACSettingManager.getPmng().getFloorFirstNameAtFloor(0));
	}

	/** User 1 shares gateway A by the QR code of its device settings; user 2, on this phone next, scans it. */
	@Test
	public void gatewaySharedByQrCodeIsBoundByAnotherUser() throws Exception {
		String owner = cloud().addUser("secret1", true), member = cloud().addUser("secret2", true);
		long a = cloud().addDevice(owner, "0100000000000003", "Gateway A", "127.0.0.1", "Flat");
		cloud().putInitConfig(a, oneFloor("Floor A", "127.0.0.1"));
		Activity main = logIn(owner, "secret1");
		// Waits until the relay TCP connection is up before the device settings are opened.
		until("the relay login", MessageSender::isTCPHostConnectedNew);
		click(main, R.id.homeActivityIndicatorSetting);
		click(main, R.id.settingDevice);
		click(openNext(), R.id.deviceQRCode);
		Activity qr = openNext();
		// The bitmap is taken from the ImageView's drawable so that the same image can be fed to
		// the scanner later.
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.QRCode)).getDrawable()).getBitmap();

		click(main, R.id.settingPersonal);
		click(openNext(), R.id.personalSettingActivityQuiteAccountButton);
		// Confirming the quit-account dialog leads to the login screen, where the second user
		// signs in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity login = openNext();
		type(login, R.id.login_activity_username, member);
		type(login, R.id.login_activity_password, "secret2");
		click(login, R.id.login_activity_login_button);
		main = openNext();
		click(main, R.id.homeActivityIndicatorSetting);
		click(main, R.id.settingAddDevice);
		Activity add = openNext();
		click(add, R.id.addDeviceActivityScanButton);
		Activity scan = openNext();
		SurfaceView preview = scan.findViewById(R.id.capturePreview);
		// Under Robolectric the fake surface gets no real callbacks, so each registered callback
		// is told by hand that the surface exists; only then does the capture screen start its
		// camera.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
		// CaptureActivity's camera field is private, so reflection fetches the instance whose
		// shadow receives the built frame.
		java.lang.reflect.Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		shadowOf((Camera) f.get(scan)).invokePreviewCallback(frame(code));
		Activity name = openNext();
		type(name, R.id.changeDeviceActivityName, "Our gateway");
		click(name, R.id.addNewDevice);
		until("the registration", name::isFinishing);
		deliverResult(name, scan);
		deliverResult(scan, add);
		deliverResult(add, main);
		// Polled because the current device becomes A only after the cloud's answer has been
		// handled.
		until("the gateway in the home", () -> String.valueOf(a).equals(HomeSettingManager.getCurrentDeviceId()));
		until("the cloud's list", () -> "Gateway A".equals(HomeSettingManager.getCurrentHomeJavaObject().getCurrentDevice().getInfo().getName()));
		assertEquals("Floor A", ACSettingManager.getPmng().getFloorFirstNameAtFloor(0));
	}

	/**
	 * The camera's 640x480 preview (NV21): the QR code in the middle, one pixel for each pixel of its
	 * 128-pixel matrix (shown 8 times as large). Larger, zxing misreads some codes of this length.
	 */
	private static byte[] frame(Bitmap code) {
		// side is the QR matrix width: a 1024-pixel bitmap gives 1024 / 8 = 128.
		int w = 640, h = 480, side = code.getWidth() / 8;
		// NV21 stores a full-size luminance plane and then a half-size chroma plane, so the frame
		// needs w*h*3/2 bytes: 460800 for 640x480.
		byte[] yuv = new byte[w * h * 3 / 2];
		// Fills the frame with white so the area around the code is blank.
		java.util.Arrays.fill(yuv, (byte) 255);
		// Each matrix pixel is sampled at the top-left of its 8x8 block and centered in the frame,
		// starting at x (640-128)/2 = 256 and y (480-128)/2 = 176. & 0xff keeps the blue channel,
		// which equals the gray level in a black-and-white image.
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++)
				yuv[(y + (h - side) / 2) * w + x + (w - side) / 2] = (byte) (code.getPixel(x * 8, y * 8) & 0xff);
		return yuv;
	}
}
