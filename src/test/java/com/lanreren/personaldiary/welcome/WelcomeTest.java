package com.lanreren.personaldiary.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lanreren.personaldiary.R;
import com.lanreren.personaldiary.ScreenTest;
import com.lanreren.personaldiary.internetaccess.DatabaseHandlerUserData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WelcomeTest extends ScreenTest {

	private static String splashRoute() {
		start(SplashScreen.class);
		return awaitNextScreen();
	}

	@Test
	public void splashShowsTheGuideOnceThenSignin() {
		assertEquals(".welcome.Guide", splashRoute());
		assertEquals("true", RuntimeEnvironment.getApplication()
				.getSharedPreferences("personalofflinepin", 0).getString("newuser", ""));
		assertEquals(".welcome.SigninnSignup", splashRoute());
	}

	@Test
	public void splashSendsASignedInAccountToItsPin() {
		Context app = RuntimeEnvironment.getApplication();
		new DatabaseHandlerUserData(app).addUser("ann@mail.example", "uid-1");
		start(SplashScreen.class);
		assertEquals(".welcome.CreatePinCode", nextScreen());
		app.getSharedPreferences("personalofflinepin", 0).edit().putString("pincode_pass", "1234").commit();
		start(SplashScreen.class);
		assertEquals(".welcome.UnlockPincode", nextScreen());
	}

	@Test
	public void guideLeadsToSignin() {
		Guide guide = start(Guide.class);
		click(guide, R.id.guide_next_btn);
		assertEquals(".welcome.SigninnSignup", nextScreen());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void tabsAndSwipesSwitchPages() {
		SigninnSignup screen = start(SigninnSignup.class);
		ViewPager pager = screen.findViewById(R.id.viewpager_signin_signup);
		TextView signin = screen.findViewById(R.id.tv_tab_signin);
		TextView signup = screen.findViewById(R.id.tv_tab_signup);
		click(screen, R.id.tv_tab_signup);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Color.BLACK, signup.getCurrentTextColor());
		assertEquals(Color.parseColor("#2f4f4f"), signin.getCurrentTextColor());
		assertTrue(screen.getSupportFragmentManager().getFragments().get(1) instanceof SignupFragment);
		pager.setCurrentItem(0);
		idle();
		assertEquals(Color.BLACK, signin.getCurrentTextColor());
		assertEquals(Color.parseColor("#2f4f4f"), signup.getCurrentTextColor());
		assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof SigninFragment);
	}

	@Test
	public void createPinChecksThenStoresAndOpensTheDashboard() {
		CreatePinCode screen = start(CreatePinCode.class);
		click(screen, R.id.create_offline_login);
		assertEquals("Fill the pincode", error(screen, R.id.createpincode));
		type(screen, R.id.createpincode, "1234");
		click(screen, R.id.create_offline_login);
		assertEquals("Fill the Re-pincode", error(screen, R.id.recreatepincode));
		type(screen, R.id.recreatepincode, "4321");
		click(screen, R.id.create_offline_login);
		assertEquals("Enter the Same Pincode Re-pincode", error(screen, R.id.recreatepincode));
		assertNull(nextScreen());
		type(screen, R.id.recreatepincode, "1234");
		click(screen, R.id.create_offline_login);
		assertEquals("1234", screen.getSharedPreferences("personalofflinepin", 0).getString("pincode_pass", ""));
		assertEquals(".dash.DashboardContiner", nextScreen());
	}

	@Test
	public void unlockWantsTheStoredPin() {
		RuntimeEnvironment.getApplication().getSharedPreferences("personalofflinepin", 0)
				.edit().putString("pincode_pass", "1234").commit();
		UnlockPincode screen = start(UnlockPincode.class);
		type(screen, R.id.pincode, "9999");
		click(screen, R.id.offline_login);
		assertEquals("Please ,Enter the Correct Pincode", error(screen, R.id.pincode));
		assertNull(nextScreen());
		type(screen, R.id.pincode, "1234");
		click(screen, R.id.offline_login);
		assertEquals(".dash.DashboardContiner", nextScreen());
		click(start(UnlockPincode.class), R.id.forgetpin);
		assertEquals(".welcome.ForgetPincodeOffline", nextScreen());
	}
}
