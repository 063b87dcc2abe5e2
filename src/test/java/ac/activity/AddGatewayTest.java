package ac.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import gateway.Gateway;

import com.sytezo.AppHarness;
import com.sytezo.d3a.R;

/** Adding a gateway from the settings tab: found on the LAN, or read from a shared QR code. */
public class AddGatewayTest extends AppHarness {

	/** The current home had gateway A; B, found by the search, takes its place and A gets a home of its own. */
	@Test
	public void gatewayFoundOnTheLanIsRegisteredAndConfiguredInTheCurrentHome() throws Exception {
		System.setProperty("d3a.broadcast", "127.0.0.1");
		String phone = cloud().addUser("secret1", true);
		cloud().addDevice(phone, "0100000000000001", "Gateway A", "127.0.0.1", "Flat");
		long b = 0x0200000000000002L;
		cloud().putInitConfig(b, Profiles.bytes("Floor B"));
		Gateway gateway = new Gateway(9001, "0200000000000002");
		try {
			Activity main = logIn(phone, "secret1");
			click(main, R.id.homeActivityIndicatorSetting);
			click(main, R.id.settingAddDevice);
			Activity add = openNext();
			click(add, R.id.addDeviceAutoSearch);
			Activity search = openNext();
			ListView found = search.findViewById(R.id.foundDeviceList);
			until("the gateway's answer", () -> found.getAdapter().getCount() == 1);
			assertEquals("10008+" + b + "\n", texts(found.getAdapter().getView(0, null, found)));
			found.performItemClick(null, 0, 0);
			Activity name = openNext();
			click(name, R.id.addNewDevice);
			until("the registration", name::isFinishing);
			deliverResult(name, search);
			deliverResult(search, add);
			deliverResult(add, main);
			until("the cloud's list", () -> HomeSettingManager.getHomeCount() == 2);
			assertEquals(String.valueOf(b), HomeSettingManager.getCurrentDeviceId());
			assertEquals("10008+" + b, HomeSettingManager.getCurrentHomeJavaObject().getCurrentDevice().getInfo().getName());
			assertEquals("Floor B", ACSettingManager.getPmng().getFloorFirstNameAtFloor(0));
		} finally {
			gateway.stop();
		}
	}
}
