/*
 * Runs one user through four backup actions, all started from the same personal-settings screen.
 * The first is a download before any backup exists, then an upload after renaming the home. A
 * download after a second rename must bring back the uploaded name. The last download goes to an
 * unreachable cloud address and must end with a failure dialog. The cloud URL property is restored
 * in finally, so later tests keep the harness's address.
 */
package ac.activity;

import static com.sytezo.GatewayHomeHarness.oneFloor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;

import com.sytezo.AppHarness;
import com.sytezo.d3a.R;

/** The user's cloud backup (personal settings): none yet, upload, download, a failed download. */
public class CloudBackupTest extends AppHarness {

	@Test
	public void backupIsUploadedAndDownloadedBack() {
		String phone = cloud().addUser("secret1", true);
		long a = cloud().addDevice(phone, "0100000000000005", "Gateway A", "127.0.0.1", "Flat");
		cloud().putInitConfig(a, oneFloor("Floor A", "127.0.0.1"));
		Activity main = logIn(phone, "secret1");
		click(main, R.id.homeActivityIndicatorSetting);
		click(main, R.id.settingPersonal);
		Activity personal = openNext();

		// none stored yet: the app says so and sets the gateway's factory configuration up
		click(personal, R.id.homeSettingCouldBackupButton);
		Activity backup = openNext();
		click(backup, R.id.cloudBackupActivityDownloadLayout);
		// The toast is the app's message for a user without a backup. The download still finishes,
		// and the gateway's initial configuration, checked next, is loaded.
		until("the message", () -> "您尚未备份，正在为您恢复出场设置".equals(toast()));
		until("the download", backup::isFinishing);
		assertEquals("Floor A", ACSettingManager.getPmng().getFloorFirstNameAtFloor(0));

		// Renaming before the upload gives the backup a value that the later download must bring
		// back.
		HomeSettingManager.changeHomeName("Backed up", 0);
		click(personal, R.id.homeSettingCouldBackupButton);
		backup = openNext();
		click(backup, R.id.cloudBackupActivityUploadLayout);
		until("the upload", backup::isFinishing);
		assertEquals(app.getString(R.string.uploadHomeConfigSuccess), toast());
		// The backup is stored under the customer's cust_id from the cloud record, so finding the
		// file shows the upload reached the server.
		assertNotNull(cloud().file("/deviceconfig/serversetting.dc/" + cloud().customer(phone).get("cust_id") + ".xml"));

		// A second rename, which the download below must overwrite with Backed up.
		HomeSettingManager.changeHomeName("Changed", 0);
		click(personal, R.id.homeSettingCouldBackupButton);
		backup = openNext();
		click(backup, R.id.cloudBackupActivityDownloadLayout);
		until("the download", backup::isFinishing);
		assertEquals(app.getString(R.string.downloadHomeConfigSuccess), toast());
		assertEquals("Backed up", HomeSettingManager.getHomeJavaObject(0).getName());

		// a download that fails for another reason than "none stored" ends the wait too
		String cloudUrl = System.getProperty("d3a.cloud.url");
		// Nothing normally listens on loopback port 1, so the download's connection fails.
		System.setProperty("d3a.cloud.url", "http://127.0.0.1:1");
		try {
			click(personal, R.id.homeSettingCouldBackupButton);
			backup = openNext();
			click(backup, R.id.cloudBackupActivityDownloadLayout);
			// The dialog is checked for null first, because until may poll before any dialog has
			// been shown.
			until("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& app.getString(R.string.downloadHomeConfigFailed).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		} finally {
			System.setProperty("d3a.cloud.url", cloudUrl);
		}
	}
}
