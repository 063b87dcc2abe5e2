/*
 * Starts a local engineer server with one account and two projects. A logged-in user with a
 * gateway then opens the engineer debug page from the device settings. A wrong password is refused
 * first. The right one opens the project list, where picking the second project imports its
 * configuration into the current device. A second login through another row starts the QR code
 * screen and uploads the device's initial configuration to the cloud. The server is stopped in
 * finally, even when an assertion fails.
 */
package ac.activity;

import static com.sytezo.GatewayHomeHarness.oneFloor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import ac.common.network.TCP.MessageSender;
import engineer.EngineerServer;

import com.sytezo.AppHarness;
import com.sytezo.SettingListProject;
import com.sytezo.d3a.R;

/** The engineer tools of the device settings: a project from the engineer server, then the device's initial configuration. */
public class EngineerTest extends AppHarness {

	/**
	 * Opens the engineer login screen from the given debug row and submits the credentials. The
	 * screen is returned, so a refused login can be retried on it.
	 */
	private Activity logInToEngineerServer(Activity debug, int row, String password) {
		click(debug, row);
		Activity opt = openNext();
		type(opt, R.id.backupOptUsername, "engineer");
		type(opt, R.id.backupOptPassword, password);
		click(opt, R.id.backupOptSubmit);
		return opt;
	}

	@Test
	public void projectIsImportedAndTheInitialConfigurationUploadedWithItsQrCode() {
		EngineerServer server = EngineerServer.start();
		// Set before the app first contacts the engineer server, so it reaches the local instance.
		System.setProperty("d3a.engineer.url", server.url);
		try {
			server.addAccount("engineer", "pass1");
			// Each project's file is a one-floor configuration, turned from bytes into an ASCII
			// string.
			server.addProject("engineer", "Office", new String(oneFloor("Office floor", "127.0.0.1"), StandardCharsets.US_ASCII));
			server.addProject("engineer", "Villa", new String(oneFloor("Villa floor", "127.0.0.7"), StandardCharsets.US_ASCII));
			String phone = cloud().addUser("secret1", true);
			long a = cloud().addDevice(phone, "0100000000000006", "Gateway A", "127.0.0.1", "Flat");
			Activity main = logIn(phone, "secret1");
			until("the relay login", MessageSender::isTCPHostConnectedNew);
			click(main, R.id.homeActivityIndicatorSetting);
			click(main, R.id.settingDevice);
			Activity device = openNext();
			click(device, R.id.deviceActivityEngineerDebugButton);
			Activity debug = openNext();

			Activity opt = logInToEngineerServer(debug, R.id.cloudBackupActivityDownloadLayout, "wrong");
			until("the refusal", () -> "登录失败".equals(toast()));
			// Retries on the same login screen, which stays open after the refusal.
			type(opt, R.id.backupOptPassword, "pass1");
			click(opt, R.id.backupOptSubmit);
			Activity projects = openNext();
			assertEquals(SettingListProject.class, projects.getClass());
			ViewGroup rows = projects.findViewById(R.id.floor_linearlayout);
			assertTrue(texts(rows).contains("Office\nVilla"));
			// Child 1 is Villa's row, the second in the list; its button starts the import.
			rows.getChildAt(1).findViewById(R.id.button).performClick();
			until("the import", projects::isFinishing);
			// The list's result goes back to the login screen, which then shows the success toast.
			deliverResult(projects, opt);
			assertEquals("下载成功", toast());
			assertEquals("127.0.0.7", HomeSettingManager.getCurrentDeviceIp());
			// The imported configuration is stored under the device's own profile file name.
			assertEquals(ACSettingManager.getDeviceConfigFileName(String.valueOf(a)), HomeSettingManager.getCurrentProfileName());
			assertEquals("Villa floor", ACSettingManager.getPmng().getFloorFirstNameAtFloor(0));

			opt = logInToEngineerServer(debug, R.id.engineer_third_row_cell, "pass1");
			Intent qr = nextStarted();
			assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
			// The QR screen's device extra is JSON containing the gateway's chat_id.
			assertTrue(qr.getStringExtra("device").contains("\"chat_id\":" + a));
			until("the upload", () -> "上传配置文件成功！".equals(toast()));
			// The upload is stored at the device's init.xml path in the cloud.
			assertTrue(cloud().file("/deviceconfig/" + a + "/init.xml") != null);
		} finally {
			server.stop();
		}
	}
}
