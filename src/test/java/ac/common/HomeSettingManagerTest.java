package ac.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ac.entity.Device;

import com.google.gson.Gson;
import com.sytezo.AppHarness;

/** The homes file: a gateway, every field of it, saved as a plist and loaded back. */
public class HomeSettingManagerTest extends AppHarness {

	@Test
	public void gatewaySurvivesThePlistRoundTrip() {
		String phone = cloud().addUser("secret1", true);
		cloud().addDevice(phone, "8000000000000001", "Gateway D", "127.0.0.1", "Flat");
		logIn(phone, "secret1");
		Device device = HomeSettingManager.getCurrentHomeJavaObject().getCurrentDevice();
		assertTrue(device.getInfo().getChat_id() < 0); // a code with the top bit set
		device.setAuthCodeEncode("CDCCCCCCCCCCCCCE");
		device.setPosition("Hall");
		// Taken before saving and compared as JSON, so every field of the device is checked, not
		// just the two set here.
		String saved = new Gson().toJson(device);
		HomeSettingManager.setDevice(HomeSettingManager.getHomeIndex(), device);

		// Reads the homes file back from storage; it returns true when the file loads.
		assertTrue(HomeSettingManager.loadEncodedDoc());
		assertEquals(saved, new Gson().toJson(HomeSettingManager.getCurrentHomeJavaObject().getCurrentDevice()));
	}
}
