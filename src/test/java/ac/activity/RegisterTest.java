/*
 * Covers registration and password reset. Each asks the cloud for an SMS code and reads that code
 * back through lastCode to fill the form. Registration is first tried with no code requested and
 * then with a wrong code, both refused, before the right code succeeds. The new phone number then
 * comes back to the login screen, and the first login leads to the profile screen. The reset test
 * logs in with the new password.
 */
package ac.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;

import com.sytezo.AppHarness;
import com.sytezo.d3a.R;

/** Registering and resetting a password, each with the SMS code the cloud sends to the phone. */
public class RegisterTest extends AppHarness {

	private Activity loginScreen() {
		// cloud() is called before the splash opens, but no user is added, so the splash leads to
		// the login screen.
		cloud();
		open(SplashActivity.class, null);
		return openNext();
	}

	/**
	 * Types the password twice, so the confirmation always matches.
	 */
	private void fill(Activity register, String phone, String code, String password) {
		type(register, R.id.register_activity_phone_number_edit_text, phone);
		type(register, R.id.register_activity_verification_code_edit_text, code);
		type(register, R.id.registerActivityPasswordEditText, password);
		type(register, R.id.registerActivityConfirmPasswordEditText, password);
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		String phone = "15900000001";
		Activity login = loginScreen();
		click(login, R.id.login_activity_add_new_user_button);
		Activity register = openNext();
		click(register, R.id.register_activity_agree_clause);
		// The clause link opens the agreement screen. The checkbox is then ticked directly rather
		// than through that screen.
		assertEquals(AgreementActivity.class, openNext().getClass());
		((CheckBox) register.findViewById(R.id.registerActivityIsAgree)).setChecked(true);

		// no code asked for this number yet
		fill(register, phone, "1234", "secret1");
		click(register, R.id.button_right);
		// No code has been asked for this number yet, so the form is refused whatever code it
		// carries.
		assertEquals(register.getString(R.string.MobileNumberIsChange), toast());

		click(register, R.id.registerActivityGetVerficationCode);
		until("the code", () -> register.getString(R.string.verificationSent).equals(toast()));
		String code = cloud().lastCode(phone);
		// Picks a code that surely differs from the real one: 1111 if the real code is 0000,
		// otherwise 0000.
		fill(register, phone, code.equals("0000") ? "1111" : "0000", "secret1");
		click(register, R.id.button_right);
		until("the refusal", () -> "Wrong verification code".equals(toast()));

		fill(register, phone, code, "secret1");
		click(register, R.id.button_right);
		until("the registration", register::isFinishing);
		deliverResult(register, login);
		// The registration result fills the login screen's user name with the new number.
		assertEquals(phone, ((TextView) login.findViewById(R.id.login_activity_username)).getText().toString());
		type(login, R.id.login_activity_password, "secret1");
		click(login, R.id.login_activity_login_button);
		// a new account has no profile yet
		assertEquals(PersonalSettingActivity.class, openNext().getClass());
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() {
		String phone = cloud().addUser("secret1", true);
		Activity login = loginScreen();
		// The reset screen reuses the registration form's fields, so fill applies to it.
		click(login, R.id.find_password);
		Activity reset = openNext();
		type(reset, R.id.register_activity_phone_number_edit_text, phone);
		click(reset, R.id.registerActivityGetVerficationCode);
		until("the code", () -> reset.getString(R.string.verificationSent).equals(toast()));
		fill(reset, phone, cloud().lastCode(phone), "secret2");
		click(reset, R.id.button_right);
		until("the reset", reset::isFinishing);

		type(login, R.id.login_activity_username, phone);
		type(login, R.id.login_activity_password, "secret2");
		click(login, R.id.login_activity_login_button);
		// The new password opens home directly, because the user was created with a complete
		// profile.
		assertEquals(HomeActivity.class, openNext().getClass());
	}
}
