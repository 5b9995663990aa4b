/*
 * Runs the diary screens against the web service that online() starts, and checks the local table
 * and the service's entries together. Every test signs in a fresh account, so entries never
 * collide across tests. serviceDown() keeps the connection check passing while requests fail.
 * Tests use it to reach the error path, then retry once online() points back at the service.
 */
package com.lanreren.personaldiary.dash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanreren.personaldiary.R;
import com.lanreren.personaldiary.ScreenTest;
import com.lanreren.personaldiary.internetaccess.DatabaseHandlerDiaryData;
import com.lanreren.personaldiary.internetaccess.DatabaseHandlerUserData;
import com.lanreren.personaldiary.internetaccess.UserFunctions;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The diary jobs that reach the web service stand-in. */
public class OnlineDiaryTest extends ScreenTest {

	private final DatabaseHandlerDiaryData local = new DatabaseHandlerDiaryData(RuntimeEnvironment.getApplication());

	@Before
	public void connect() throws Exception {
		// This runs before each test. ScreenTest's @After method clears the proxy again, so each
		// test starts connected.
		online();
	}

	@Test
	public void dashboardUploadsOfflineRowsThenReloadsFromTheService() throws Exception {
		String uid = signedIn();
		new UserFunctions().storediary(uid, "2026-12-01", "first");
		// This row is flagged online but is absent from the service. The reload after the upload
		// drops it, which is why only two rows remain.
		local.adddiary("2026-11-11", "gone from the service", "online");
		local.adddiary("2026-12-07", "written offline", "offline");
		DashboardContiner screen = start(DashboardContiner.class);
		ListView list = screen.findViewById(R.id.diary_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The offline row was uploaded and the table rebuilt from the service's reply, so both
		// rows end up flagged online.
		assertEquals(Arrays.asList("2026-12-07|online|written offline", "2026-12-01|online|first"), localRows());
		assertEquals("written offline", served(uid).get("2026-12-07"));
		assertEquals("All Diarys are online", text(screen, R.id.sync_btn));
	}

	@Test
	public void anAccountWithNoEntriesShowsTheEmptyMessage() throws Exception {
		signedIn();
		DashboardContiner screen = start(DashboardContiner.class);
		// For an account with no entries the service answers something other than an array, and
		// the dashboard shows this as the empty message with the list hidden.
		waitFor(() -> text(screen, R.id.list_error_tv).startsWith("Your new diary is empty"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.listempty_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.diary_list).getVisibility());
	}

	private static void write(String text) {
		DiaryWriterPage writer = start(DiaryWriterPage.class);
		type(writer, R.id.writediary_edt, text);
		click(writer, R.id.savediary_btn);
		waitFor(writer::isFinishing);
	}

	@Test
	public void writingStoresOnlineAndAppendsToTheSameDate() throws Exception {
		String uid = signedIn();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		write("first");
		assertEquals(Arrays.asList(today + "|online|first"), localRows());
		assertEquals("first", served(uid).get(today));
		write("second");
		assertEquals(Arrays.asList(today + "|online|first\n\nsecond"), localRows());
		assertEquals("first\n\nsecond", served(uid).get(today));
		// With the service unreachable, the save falls back to the local table: it appends to
		// today's row and flips its flag to offline.
		serviceDown();
		write("third");
		assertEquals(Arrays.asList(today + "|offline|first\n\nsecond\n\nthird"), localRows());
	}

	private static Intent entry(String date, String content) {
		return new Intent(RuntimeEnvironment.getApplication(), FullSceernDiary.class)
				.putExtra("date", date).putExtra("content", content);
	}

	@Test
	public void deleteRemovesTheEntryHereAndOnline() throws Exception {
		String uid = signedIn();
		new UserFunctions().storediary(uid, "2026-12-03", "to delete");
		local.adddiary("2026-12-03", "to delete", "online");
		FullSceernDiary screen = start(FullSceernDiary.class, entry("03/12/2026", "to delete"));
		// The service goes down only after the screen is open, so only the delete request fails,
		// and the screen stays open for a retry.
		serviceDown();
		click(screen, R.id.deletediary_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_delete_l).performClick();
		waitFor(() -> "Error in Connection ".equals(toast()));
		online();
		click(screen, R.id.deletediary_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_delete_l).performClick();
		waitFor(screen::isFinishing);
		assertEquals("Deleted successfully.", toast());
		assertFalse(served(uid).containsKey("2026-12-03"));
		// The delete also removes the local row, so the table ends up empty.
		assertEquals(0, localRows().size());
	}

	@Test
	public void editReplacesTheTextOnline() throws Exception {
		String uid = signedIn();
		new UserFunctions().storediary(uid, "2026-12-03", "old");
		UpdateDiaryWriterPage screen = start(UpdateDiaryWriterPage.class,
				new Intent().putExtra("date", "03/12/2026").putExtra("content", "old"));
		assertEquals("old", text(screen, R.id.writediary_edt));
		type(screen, R.id.writediary_edt, "new");
		serviceDown();
		click(screen, R.id.savediary_btn);
		waitFor(() -> "Error in Connection ".equals(toast()));
		// After the failed request, the latest dialog must not be left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		online();
		click(screen, R.id.savediary_btn);
		waitFor(screen::isFinishing);
		assertEquals("Diary updated in online account successfully.", toast());
		assertEquals("new", served(uid).get("2026-12-03"));
	}

	@Test
	public void syncUploadsOfflineRowsAndFlagsThemOnline() throws Exception {
		String uid = signedIn();
		local.adddiary("2026-12-01", "a", "offline");
		local.adddiary("2026-12-02", "b", "offline");
		// Clearing the proxy keeps the dashboard's own load from uploading the rows, so the count
		// of two stays for the sync button to handle.
		offline();
		DashboardContiner screen = start(DashboardContiner.class);
		waitFor(() -> "Offline Diary - 2".equals(text(screen, R.id.sync_btn)));
		serviceDown();
		click(screen, R.id.sync_btn);
		waitFor(() -> toast().startsWith("Please, Check the internet connection"));
		// A failed sync leaves both rows flagged offline.
		assertEquals(2, local.getOfflineFlagCount());
		online();
		click(screen, R.id.sync_btn);
		// Waits on both conditions, since the table and the label are checked separately.
		waitFor(() -> local.getOfflineFlagCount() == 0 && "All Diarys are online".equals(text(screen, R.id.sync_btn)));
		Map<String, String> served = served(uid);
		assertEquals("a", served.get("2026-12-01"));
		assertEquals("b", served.get("2026-12-02"));
		assertEquals(Arrays.asList("2026-12-02|online|b", "2026-12-01|online|a"), localRows());
	}

	@Test
	public void changePasswordFromTheDashboard() throws Exception {
		signedIn();
		// The email is read now, before logoutUser clears the stored account further down.
		String email = new DatabaseHandlerUserData(RuntimeEnvironment.getApplication()).getUserDetails().get("email").toString();
		click(start(DashboardContiner.class), R.id.changepassword_tv);
		assertEquals(".dash.PasswordChange", nextScreen());
		PasswordChange screen = start(PasswordChange.class);
		type(screen, R.id.password_change_editText, "newsecret");
		click(screen, R.id.password_sub);
		waitFor(screen::isFinishing);
		// Signing in with the new password shows the change reached the service.
		assertEquals("1", new UserFunctions().signin(email, "newsecret").getString("success"));

		UserFunctions.logoutUser(screen);
		// A stored uid that the service does not know makes the change fail with the service's
		// message, and the screen stays open.
		new DatabaseHandlerUserData(screen).addUser(newEmail(), "no-such-uid");
		PasswordChange unknown = start(PasswordChange.class);
		type(unknown, R.id.password_change_editText, "newsecret");
		click(unknown, R.id.password_sub);
		waitFor(() -> "User not exist".equals(toast()));
		serviceDown();
		click(unknown, R.id.password_sub);
		waitFor(() -> "Error in Connection ".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
