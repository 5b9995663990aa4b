/*
 * Exercises the account screens against the web service that online() starts. Outcomes are checked
 * on screen and also by signing in directly through UserFunctions. register() gives each account
 * the password secret. A success of "1" or "0" from loginSuccess therefore shows whether a
 * registration or a password reset really took effect.
 */
package com.lanreren.personaldiary.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lanreren.personaldiary.R;
import com.lanreren.personaldiary.ScreenTest;
import com.lanreren.personaldiary.internetaccess.DatabaseHandlerUserData;
import com.lanreren.personaldiary.internetaccess.UserFunctions;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

/** Sign up, sign in, forgot password and PIN recovery against the web service stand-in. */
public class AccountTest extends ScreenTest {

	@Before
	public void connect() throws Exception {
		online();
	}

	/**
	 * Returns the success field of a direct sign-in, which is "1" when the email and password
	 * match a registered account.
	 */
	private static String loginSuccess(String email, String password) throws Exception {
		return new UserFunctions().signin(email, password).getString("success");
	}

	@Test
	public void signUpRegistersOnceAndReturnsToSignin() throws Exception {
		SigninnSignup screen = start(SigninnSignup.class);
		ViewPager pager = screen.findViewById(R.id.viewpager_signin_signup);
		click(screen, R.id.tv_tab_signup);
		String email = newEmail();
		type(screen, R.id.edt_email_signup, email);
		type(screen, R.id.edt_password_signup, "secret");
		// The retyped password differs only in the case of one letter. The check is
		// case-sensitive, so sign-up is refused and no account is created.
		type(screen, R.id.edt_repassword_signup, "secreT");
		click(screen, R.id.btn_signup_signup);
		assertEquals("Re-enter the same password above", error(screen, R.id.edt_repassword_signup));
		assertEquals("0", loginSuccess(email, "secret"));

		type(screen, R.id.edt_repassword_signup, "secret");
		serviceDown();
		click(screen, R.id.btn_signup_signup);
		waitFor(() -> "Error in Connection ".equals(toast()));
		online();
		click(screen, R.id.btn_signup_signup);
		// A successful sign-up moves the pager back to page 0, the sign-in page, and clears the
		// form.
		waitFor(() -> pager.getCurrentItem() == 0);
		assertEquals("", text(screen, R.id.edt_email_signup));
		assertEquals("1", loginSuccess(email, "secret"));

		click(screen, R.id.tv_tab_signup);
		type(screen, R.id.edt_email_signup, email);
		type(screen, R.id.edt_password_signup, "other");
		type(screen, R.id.edt_repassword_signup, "other");
		// Registering the same email again is refused with an error on the email field, and the
		// first password still signs in.
		click(screen, R.id.btn_signup_signup);
		waitFor(() -> error(screen, R.id.edt_email_signup) != null);
		assertEquals("This E-Mail-id already Registed", error(screen, R.id.edt_email_signup));
		assertEquals("1", loginSuccess(email, "secret"));
	}

	@Test
	public void privacyPolicyOpensABrowser() {
		SigninnSignup screen = start(SigninnSignup.class);
		click(screen, R.id.privacypolicy_btn);
		Intent intent = next();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.notebook-app.example/privacypolicy.html", intent.getDataString());
	}

	@Test
	public void signInStoresTheAccountAndAsksForAPin() throws Exception {
		String email = newEmail();
		String uid = register(email);
		SigninnSignup screen = start(SigninnSignup.class);
		type(screen, R.id.edt_email_signin_rec, email);
		type(screen, R.id.edt_password_signin_rec, "wrong");
		click(screen, R.id.btn_signin_signin_rec);
		waitFor(() -> "Enter the Correct Email ID and Password".equals(toast()));
		// A wrong password stores no account on the device.
		assertEquals(0, new DatabaseHandlerUserData(screen).getRowCount());

		type(screen, R.id.edt_password_signin_rec, "secret");
		serviceDown();
		click(screen, R.id.btn_signin_signin_rec);
		waitFor(() -> "Error in Connection ".equals(toast()));
		online();
		click(screen, R.id.btn_signin_signin_rec);
		// Sign-in saves the email and uid on the device before asking for a PIN.
		assertEquals(".welcome.CreatePinCode", awaitNextScreen());
		HashMap account = new DatabaseHandlerUserData(screen).getUserDetails();
		assertEquals(email, account.get("email"));
		assertEquals(uid, account.get("uid"));

		click(screen, R.id.tv_forgetpassword_signin);
		assertEquals(".welcome.ForgetPassword", nextScreen());
	}

	@Test
	public void forgotPasswordSetsANewOneForARegisteredEmail() throws Exception {
		String email = newEmail();
		register(email);
		ForgetPassword screen = start(ForgetPassword.class);
		type(screen, R.id.forgetpassword_edt, newEmail());
		click(screen, R.id.forgetpassword_btn);
		// An unregistered email only raises the toast, and the screen stays open for another try.
		waitFor(() -> "Enter your correct Registered Email-Id".equals(toast()));

		type(screen, R.id.forgetpassword_edt, email);
		click(screen, R.id.forgetpassword_btn);
		waitFor(screen::isFinishing);
		assertEquals("Check your email for the recovery password", toast());
		// The recovery replaced the password, so the one set by register no longer signs in.
		assertEquals("0", loginSuccess(email, "secret"));
	}

	@Test
	public void forgotPinSignsInAgainThenAsksForANewPin() throws Exception {
		String email = newEmail();
		register(email);
		ForgetPincodeOffline screen = start(ForgetPincodeOffline.class);
		type(screen, R.id.edt_email_signin_rec, email);
		type(screen, R.id.edt_password_signin_rec, "wrong");
		click(screen, R.id.btn_signin_signin_rec);
		waitFor(() -> "Enter the Correct Email ID and Password".equals(toast()));
		// A wrong password starts no screen.
		assertNull(nextScreen());

		type(screen, R.id.edt_password_signin_rec, "secret");
		click(screen, R.id.btn_signin_signin_rec);
		assertEquals(".welcome.CreatePinCode", awaitNextScreen());
		// On success this screen also finishes, so back does not return to the recovery form.
		assertTrue(screen.isFinishing());
	}
}
