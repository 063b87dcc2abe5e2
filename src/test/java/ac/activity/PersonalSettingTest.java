/*
 * Exercises the profile and account flows that a logged-in user reaches from the settings tab.
 * These are the first-run profile that blocks the way home until it is filled, an avatar that is
 * picked, cropped across a recreation of the screen and uploaded, password and phone changes,
 * logging out, and deleting the account. Each test checks the screen and also the cloud's customer
 * record or the saved preferences. personalSettings and input are shared steps: the first logs in
 * and opens the personal settings, and the second fills one text row and waits for its save.
 */
package ac.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ac.common.PreferenceManager;
import ac.common.network.TCP.MessageSender;

import com.sytezo.AppHarness;
import com.sytezo.d3a.R;

/** The profile and account screens reached from the settings tab, and the first-run profile. */
public class PersonalSettingTest extends AppHarness {

	/** Logs in and opens the personal settings from the home screen's settings tab. */
	private Activity personalSettings(String phone) {
		// The password is fixed at secret1, so callers must create the user with it.
		Activity home = logIn(phone, "secret1");
		click(home, R.id.homeActivityIndicatorSetting);
		click(home, R.id.settingPersonal);
		return openNext();
	}

	/**
	 * Opens the input screen for one row, types the text and confirms. The save counts as done
	 * once that screen finishes; no result is delivered back to the calling screen.
	 */
	private void input(Activity screen, int row, String text) {
		click(screen, row);
		Activity input = openNext();
		type(input, R.id.inputText, text);
		click(input, R.id.button_right);
		until("the save", input::isFinishing);
	}

	@Test
	public void firstRunProfileIsFilledThenHomeOpens() {
		String phone = cloud().addUser("secret1", false);
		Activity first = logIn(phone, "secret1");
		// Before any profile field is filled, the right button is refused with a toast and home
		// does not open.
		click(first, R.id.button_right);
		assertEquals("请先完善您的信息", toast());

		input(first, R.id.settingFirstLoginActivityNickName, "Ann");
		input(first, R.id.settingFirstLoginActivityEmail, "ann@mail.example");
		click(first, R.id.selectSex);
		// Picks the second item of the sex list, which the cloud later holds as sex 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(first, R.id.settingFirstLoginActivityBirthday);
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 is May. The cloud then holds 1990-5-17, with no zero
		// padding on the month.
		birthday.updateDate(1990, 4, 17);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The profile counts as complete only once every field above is saved.
		until("the profile saved", () -> PreferenceManager.getUserInf(app).infComplete());

		click(first, R.id.button_right);
		assertEquals(HomeActivity.class, openNext().getClass());
		Map<String, Object> saved = cloud().customer(phone);
		assertEquals("Ann", saved.get("cust_name"));
		assertEquals("ann@mail.example", saved.get("email"));
		assertEquals(2, saved.get("sex"));
		assertEquals("1990-5-17", saved.get("birthday"));
	}

	@Test
	public void avatarIsCroppedAndUploaded() throws Exception {
		String phone = cloud().addUser("secret1", true);
		Activity home = logIn(phone, "secret1");
		click(home, R.id.homeActivityIndicatorSetting);
		click(home, R.id.settingPersonal);
		// Builds the screen from the intent that the settings click started, through a controller,
		// so the same screen can be recreated later.
		ActivityController<PersonalSettingActivity> screen = Robolectric.buildActivity(PersonalSettingActivity.class, nextStarted()).setup();
		Activity settings = screen.get();
		click(settings, R.id.settingFirstLoginActivityUserPicture);
		// Item 0 of the avatar dialog starts the gallery pick, as the next assert checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// the gallery hands back a picture, the crop writes it where it was asked to
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Handing back a content URI as the picked image makes the screen start the crop request
		// read next.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
		// A plain 150 by 150 JPEG is written to the very file that the crop request named in
		// EXTRA_OUTPUT, as a crop app would.
		BufferedImage image = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		try (FileOutputStream out = new FileOutputStream(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()))) {
			out.write(jpeg.toByteArray());
		}
		settings = screen.recreate().get(); // the system recreated the screen while the crop ran
		// The result carries no data: the image is only in the output file. It reaches the
		// recreated instance, so whatever the screen needs to upload must survive recreation.
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, null);

		// The avatar address appears in the cloud record first, and the app saves it in its
		// preferences afterwards.
		until("the upload", () -> cloud().customer(phone).get("avatar_url") != null);
		String url = (String) cloud().customer(phone).get("avatar_url");
		until("the saved address", () -> url.equals(PreferenceManager.getUserAvatarNormal(app)));
		// The file stored under the address's path must equal the written JPEG byte for byte.
		assertArrayEquals(jpeg.toByteArray(), cloud().file(new URL(url).getPath()));
	}

	@Test
	public void passwordChangeChecksTheOldOne() {
		String phone = cloud().addUser("secret1", true);
		Activity settings = personalSettings(phone);
		// Each pair is old then new. The second round's old password is the first round's new one,
		// so the app must check against the password saved by the first change.
		for (String[] change : new String[][] { { "secret1", "secret2" }, { "secret2", "secret3" } }) {
			click(settings, R.id.personalSettingActivityChangePasswordButon);
			Activity screen = openNext();
			// A wrong old password is refused even though the new password and its confirmation
			// match.
			type(screen, R.id.oldPasswordEditText, "wrong12");
			type(screen, R.id.registerActivityPasswordEditText, change[1]);
			type(screen, R.id.registerActivityConfirmPasswordEditText, change[1]);
			click(screen, R.id.button_right);
			assertEquals(app.getString(R.string.oldPasswordErrorInf), toast());
			// the old one is the one saved by the login or the last change
			type(screen, R.id.oldPasswordEditText, change[0]);
			click(screen, R.id.button_right);
			until("the change", screen::isFinishing);
		}
		// secret3 is the password after both rounds.
		cloud().login(phone, "secret3");
	}

	@Test
	public void phoneChangeNeedsTheCodeSentToTheNewNumber() {
		String phone = cloud().addUser("secret1", true);
		// A number that no added user has, so the change moves the record rather than colliding
		// with another one.
		String newPhone = "15900000002";
		Activity settings = personalSettings(phone);
		click(settings, R.id.personalSettingActivityChangePhoneButton);
		Activity screen = openNext();
		type(screen, R.id.register_activity_phone_number_edit_text, newPhone);
		click(screen, R.id.registerActivityGetVerficationCode);
		until("the code", () -> app.getString(R.string.verificationSent).equals(toast()));
		// The code must be the one sent to the new number, not the old one.
		type(screen, R.id.register_activity_verification_code_edit_text, cloud().lastCode(newPhone));
		type(screen, R.id.registerActivityPasswordEditText, "secret1");
		click(screen, R.id.button_right);
		until("the change", screen::isFinishing);
		deliverResult(screen, settings);

		// Once the result is delivered, the settings row shows the new number.
		assertEquals(newPhone, ((TextView) settings.findViewById(R.id.personalSettingActivityChangePhoneButton)).getText().toString());
		// The record is moved: the old number finds nothing.
		assertNull(cloud().customer(phone));
		assertEquals(newPhone, cloud().customer(newPhone).get("phone"));
	}

	@Test
	public void logOutClosesTheSession() {
		String phone = cloud().addUser("secret1", true);
		Activity settings = personalSettings(phone);
		// Waits for the relay login first, so the final assertFalse shows that logging out closed
		// the link, and not that it never opened.
		until("the relay login", MessageSender::isTCPHostConnectedNew);
		click(settings, R.id.personalSettingActivityQuiteAccountButton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginActivity.class, openNext().getClass());
		// -1 stands for no current user in the saved preferences.
		assertEquals(-1L, (long) PreferenceManager.getCurrentUserId(app));
		assertFalse(MessageSender.isTCPHostConnectedNew());
	}

	@Test
	public void accountIsDeletedFromTheSettingsTab() {
		String phone = cloud().addUser("secret1", true);
		Activity home = logIn(phone, "secret1");
		click(home, R.id.homeActivityIndicatorSetting);
		// The delete screen removes the account with one click and no confirmation dialog, then
		// goes back to the login screen.
		click(home, R.id.settingDeleteAccount);
		Activity delete = openNext();
		click(delete, R.id.deleteAccount);
		assertEquals(LoginActivity.class, openNext().getClass());
		assertNull(cloud().customer(phone));
		assertEquals(-1L, (long) PreferenceManager.getCurrentUserId(app));
	}
}
