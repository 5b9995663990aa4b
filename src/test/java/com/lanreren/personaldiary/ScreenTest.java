package com.lanreren.personaldiary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.lanreren.personaldiary.internetaccess.DatabaseHandlerDiaryData;
import com.lanreren.personaldiary.internetaccess.DatabaseHandlerUserData;
import com.lanreren.personaldiary.internetaccess.UserFunctions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

/** Helpers for driving the real screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	private static int servicePort;
	private static int accounts;

	/** Points the app at the web service stand-in, starting it on first use. */
	protected static void online() throws IOException {
		if (servicePort == 0) {
			servicePort = WebService.start(0);
		}
		pointAt(servicePort);
	}

	/**
	 * Points the app at the web service stand-in on this port with the JVM's proxy settings, and
	 * trusts the stand-in's certificate.
	 */
	static void pointAt(int port) {
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(port));
		}
		System.setProperty("javax.net.ssl.trustStore", WebService.KEY_STORE);
		System.setProperty("javax.net.ssl.trustStorePassword", WebService.KEY_STORE_PASSWORD);
	}

	/** Keeps the connection check working while the web service can't be reached, as when it is down. */
	protected static void serviceDown() throws IOException {
		online();
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	@After
	public void offline() {
		for (String scheme : new String[] { "http", "https" }) {
			System.clearProperty(scheme + ".proxyHost");
			System.clearProperty(scheme + ".proxyPort");
		}
	}

	protected static String newEmail() {
		return "user" + (++accounts) + "." + System.nanoTime() + "@mail.example";
	}

	/** Registers an account (password "secret") with the service and returns its uid. */
	protected static String register(String email) throws JSONException {
		UserFunctions user = new UserFunctions();
		user.signup("secret", email);
		return user.signin(email, "secret").getJSONObject("user").getString("uid");
	}

	/** Registers an account and signs it in on the device; returns its uid. */
	protected static String signedIn() throws JSONException {
		String email = newEmail();
		String uid = register(email);
		new DatabaseHandlerUserData(RuntimeEnvironment.getApplication()).addUser(email, uid);
		return uid;
	}

	/** The entries that the service holds for an account: date to content. */
	protected static Map<String, String> served(String uid) throws JSONException {
		Map<String, String> entries = new HashMap<>();
		JSONArray array = new UserFunctions().getalldiary(uid);
		for (int i = 0; array != null && i < array.length(); i++) {
			entries.put(array.getJSONObject(i).getString("date"), array.getJSONObject(i).getString("content"));
		}
		return entries;
	}

	/** The local diary table in its own order, a "date|flag|content" string a row. */
	protected static List<String> localRows() {
		List<String> rows = new ArrayList<>();
		Cursor c = new DatabaseHandlerDiaryData(RuntimeEnvironment.getApplication()).getDiary();
		while (c.moveToNext()) {
			rows.add(c.getString(1) + "|" + c.getString(3) + "|" + c.getString(2));
		}
		c.close();
		return rows;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen that the app asked to start, or null. */
	protected static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String nextScreen() {
		Intent intent = next();
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	/** Waits for the app to ask for a next screen, and names it. */
	protected static String awaitNextScreen() {
		String[] screen = new String[1];
		waitFor(() -> (screen[0] = nextScreen()) != null);
		return screen[0];
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String error(Activity screen, int id) {
		CharSequence error = ((TextView) screen.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background tasks do their work. */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
