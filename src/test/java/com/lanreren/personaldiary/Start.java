package com.lanreren.personaldiary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanreren.personaldiary.welcome.SplashScreen;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservice.WebService;

/**
 * The start (README): brings up the web service stand-in, points the app at it with the JVM's
 * proxy settings, trusts its certificate, boots the launcher activity in Robolectric and prints
 * the screen it leads to.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		int port = WebService.start(8765);
		ScreenTest.pointAt(port);
		System.out.println("web service stand-in on 127.0.0.1:" + port + " (http(s).proxyHost/http(s).proxyPort)");
		Result result = JUnitCore.runClasses(Launch.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void launch() throws InterruptedException {
			SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
			System.out.println("SplashScreen is showing");
			Intent next;
			while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
				Thread.sleep(100);
			}
			System.out.println("SplashScreen leads to " + next.getComponent().getClassName());
		}
	}
}
