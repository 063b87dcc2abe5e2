/*
 * Works through one gateway's settings in a single test. It sets the IP and position through the
 * input screen and reopens the page to see both kept. It then restores the factory configuration
 * and finally deletes the gateway. The helpers use main to reopen device settings and wait for the
 * cloud record before returning the page. They also route each input screen's result back to the
 * device page.
 */
package ac.activity;

import static com.sytezo.GatewayHomeHarness.oneFloor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import ac.common.network.TCP.MessageSender;

import com.sytezo.AppHarness;
import com.sytezo.d3a.R;

/** The current gateway's settings (settings tab): its cloud record, IP, position, factory configuration, removal. */
public class DeviceSettingTest extends AppHarness {

	/**
	 * The home screen, assigned after login; deviceSettings reads it, so it must be set before the
	 * first call.
	 */
	private Activity main;

	private Activity deviceSettings() {
		click(main, R.id.settingDevice);
		Activity device = openNext();
		// The page fills its fields from the cloud asynchronously, so returning earlier would read
		// them before they are filled.
		until("the cloud's record", () -> "Gateway A".equals(text(device, R.id.deviceName)));
		return device;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void input(Activity device, int button, String value) {
		click(device, button);
		Activity input = openNext();
		type(input, R.id.inputText, value);
		click(input, R.id.button_right);
		// The input screen must finish before its result is delivered, matching the order of a
		// real back stack.
		until("the input's end", input::isFinishing);
		deliverResult(input, device);
	}

	@Test
	public void gatewayIsEditedRestoredAndDeleted() {
		String phone = cloud().addUser("secret1", true);
		long a = cloud().addDevice(phone, "0100000000000004", "Gateway A", "127.0.0.1", "Flat");
		cloud().putInitConfig(a, oneFloor("Floor A", "127.0.0.1"));
		main = logIn(phone, "secret1");
		until("the relay login", MessageSender::isTCPHostConnectedNew);
		click(main, R.id.homeActivityIndicatorSetting);
		Activity device = deviceSettings();
		input(device, R.id.deviceIPButton, "127.0.0.2");
		input(device, R.id.devicePositionButton, "Hall");
		assertEquals("127.0.0.2", text(device, R.id.deviceIP));
		assertEquals("Hall", text(device, R.id.devicePosition));
		// opened again: the cloud's record has the new IP, the position is kept on the phone
		device = deviceSettings();
		assertEquals("127.0.0.2", text(device, R.id.deviceIP));
		assertEquals("Hall", text(device, R.id.devicePosition));
		assertEquals("127.0.0.2", HomeSettingManager.getCurrentDeviceIp());

		// No floors exist before the restore, so a floor name afterwards can only come from the
		// factory configuration.
		assertEquals(0, ACSettingManager.getPmng().getFloorCount());
		click(device, R.id.deviceSettingRestoreFactorySetting);
		// Confirms the restore dialog with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until("the factory configuration", () -> "恢复出厂设置成功".equals(toast()));
		assertEquals("Floor A", ACSettingManager.getPmng().getFloorFirstNameAtFloor(0));

		click(device, R.id.deleteDevice);
		until("the removal", device::isFinishing);
		// Deleting the home's only gateway leaves no current device id.
		assertNull(HomeSettingManager.getCurrentDeviceId());
		click(main, R.id.settingDevice);
		// With no gateway, the device settings row answers with this toast.
		assertEquals("No gateway in this home", toast());
	}
}
