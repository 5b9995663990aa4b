/*
 * Drives the diary screens while no test here calls online(), so each job works only on the local
 * diary table. Each test seeds rows through DatabaseHandlerDiaryData and opens a screen with the
 * ScreenTest helpers. It then acts as a user would and checks both what the screen shows and the
 * rows that localRows reads back. Rows keep yyyy-MM-dd dates and an offline or online flag. The
 * screens show dd/MM/yyyy dates and an icon for the flag.
 */
package com.lanreren.personaldiary.dash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanreren.personaldiary.R;
import com.lanreren.personaldiary.ScreenTest;
import com.lanreren.personaldiary.internetaccess.DatabaseHandlerDiaryData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The diary jobs on the local table, with no connection (no proxy setting). */
public class OfflineDiaryTest extends ScreenTest {

	/**
	 * This is a field, so each test gets its own handle, built on the same application context the
	 * screens use.
	 */
	private final DatabaseHandlerDiaryData local = new DatabaseHandlerDiaryData(RuntimeEnvironment.getApplication());

	/** Opens the dashboard offline and waits for the list of the local rows. */
	private DashboardContiner dashboard(int rows) {
		DashboardContiner screen = start(DashboardContiner.class);
		ListView list = screen.findViewById(R.id.diary_list);
		// The adapter is set after a background load, so this polls until the adapter exists and
		// holds the expected count. A wrong count ends in waitFor's fifteen-second timeout.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return screen;
	}

	/** The list as shown: "date|icon|content" a row. */
	private static List<String> shown(DashboardContiner screen) {
		ListView list = screen.findViewById(R.id.diary_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The icon is recognised by the resource it was created from. Any other resource shows
			// as a question mark, so a wrong icon fails the comparison.
			int icon = shadowOf(((ImageView) row.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId();
			rows.add(((TextView) row.findViewById(R.id.date_diarylistitem_tv)).getText() + "|"
					+ (icon == R.drawable.iconoffline ? "offline" : icon == R.drawable.icononline ? "online" : "?") + "|"
					+ ((TextView) row.findViewById(R.id.diarycontent_tv)).getText());
		}
		return rows;
	}

	private void twoEntries() {
		// One offline row and one online row on different days, so both the ordering and the icons
		// can be told apart.
		local.adddiary("2026-12-01", "first", "offline");
		local.adddiary("2026-12-05", "second", "online");
	}

	@Test
	public void listShowsLocalRowsWithIconsAndCountsOfflineOnes() {
		twoEntries();
		DashboardContiner screen = dashboard(2);
		// Newest first, with each stored date reshown day first. The sync label's count of one
		// matches the single offline row.
		assertEquals(Arrays.asList("05/12/2026|online|second", "01/12/2026|offline|first"), shown(screen));
		assertTrue(screen.findViewById(R.id.diary_list).getHeight() > 0);
		waitFor(() -> "Offline Diary - 1".equals(text(screen, R.id.sync_btn)));
	}

	@Test
	public void leavingWhileTheListLoadsEndsItsTasksQuietly() {
		twoEntries();
		List<Runnable> background = new ArrayList<>();
		// Background tasks are queued instead of run, so the screen can be destroyed before any of
		// them runs. Running the first one afterwards must neither throw nor queue more work.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Robolectric.buildActivity(DashboardContiner.class).setup().pause().stop().destroy();
		background.remove(0).run();
		idle();
		assertTrue(background.isEmpty());
	}

	@Test
	public void anEmptyTableShowsTheEmptyMessage() {
		DashboardContiner screen = start(DashboardContiner.class);
		waitFor(() -> text(screen, R.id.list_error_tv).startsWith("Your new diary is empty"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.listempty_layout).getVisibility());
		// With no offline rows, the sync label reports that nothing waits for upload.
		assertEquals("All Diarys are online", text(screen, R.id.sync_btn));
	}

	private static void save(DiaryWriterPage writer, String text) {
		type(writer, R.id.writediary_edt, text);
		click(writer, R.id.savediary_btn);
		waitFor(writer::isFinishing);
	}

	@Test
	public void writingKeepsEntriesOfflineAndAppendsToTheSameDate() {
		// A new entry takes today's date, which is built here in the stored format for the
		// expected row.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		DiaryWriterPage writer = start(DiaryWriterPage.class);
		click(writer, R.id.savediary_btn);
		assertEquals("Fill the Diary before save it", error(writer, R.id.writediary_edt));
		save(writer, "first");
		save(start(DiaryWriterPage.class), "second");
		// Two saves on one day keep a single row, with the second text joined after a blank line
		// and the row still flagged offline.
		assertEquals(Arrays.asList(today + "|offline|first\n\nsecond"), localRows());

		DiaryWriterPage picked = start(DiaryWriterPage.class);
		click(picked, R.id.datepicker_tv);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero, so index 2 is March. The label shows day 5 and month 3 without
		// zero padding, while the row keeps the padded stored form.
		picker.updateDate(2026, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("5/3/2026", text(picked, R.id.datepicker_tv));
		save(picked, "spring");
		assertTrue(localRows().contains("2026-03-05|offline|spring"));
	}

	@Test
	public void backWithUnsavedTextAsksToSave() {
		DiaryWriterPage cancelled = start(DiaryWriterPage.class);
		type(cancelled, R.id.writediary_edt, "not kept");
		cancelled.onBackPressed();
		// Cancelling in the save dialog closes the screen without storing anything, so the table
		// stays empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(0, localRows().size());

		DiaryWriterPage saved = start(DiaryWriterPage.class);
		type(saved, R.id.writediary_edt, "kept");
		// Tapping the action bar asks the same question as back, and choosing save there stores
		// the text as an offline row.
		click(saved, R.id.custom_actionbar_writer);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_save_l).performClick();
		waitFor(saved::isFinishing);
		assertTrue(localRows().get(0).endsWith("|offline|kept"));
	}

	@Test
	public void aListTapOpensTheEntryFullScreen() {
		twoEntries();
		DashboardContiner screen = dashboard(2);
		// Position 1 is the older entry because the list shows the newest first. The intent that
		// this tap starts is handed on to open the full screen.
		shadowOf((ListView) screen.findViewById(R.id.diary_list)).performItemClick(1);
		FullSceernDiary full = start(FullSceernDiary.class, next());
		assertEquals("01/12/2026", text(full, R.id.date_diarylistitem_tv_full));
		assertEquals("first", text(full, R.id.diarycontent_fullscreen_tv));
	}

	@Test
	public void editKeepsTheChangeOffline() {
		// The row starts flagged online. Editing it with no connection must replace its content,
		// not append to it, and flip its flag to offline.
		local.adddiary("2026-12-03", "old", "online");
		UpdateDiaryWriterPage screen = start(UpdateDiaryWriterPage.class,
				new Intent().putExtra("date", "03/12/2026").putExtra("content", "old"));
		type(screen, R.id.writediary_edt, "new");
		click(screen, R.id.savediary_btn);
		waitFor(screen::isFinishing);
		assertEquals(Arrays.asList("2026-12-03|offline|new"), localRows());
	}

	private static TextView sortChoice(DashboardContiner screen, int id) {
		// Opens the sort dialog afresh on each call, so the state of each choice is read from a
		// newly shown dialog.
		click(screen, R.id.sortby_tv);
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void sortingReversesTheListAndKeepsEachIcon() {
		twoEntries();
		DashboardContiner screen = dashboard(2);
		List<String> recent = shown(screen);
		List<String> fromLast = new ArrayList<>(recent);
		Collections.reverse(fromLast);

		TextView last = sortChoice(screen, R.id.fromlast_tv_al);
		last.performClick();
		assertEquals(fromLast, shown(screen));
		// The third compound drawable is the right-hand mark beside a choice. After choosing from
		// last, the recent choice has no mark.
		assertNull(sortChoice(screen, R.id.recentby_tv_al).getCompoundDrawables()[2]);
		sortChoice(screen, R.id.recentby_tv_al).performClick();
		assertEquals(recent, shown(screen));
		assertNull(sortChoice(screen, R.id.fromlast_tv_al).getCompoundDrawables()[2]);
	}

	@Test
	public void theDateDialogOpensThePickedEntry() {
		twoEntries();
		DashboardContiner screen = dashboard(2);
		click(screen, R.id.datesort_tv);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView dates = dialog.findViewById(R.id.alert_date_listView);
		// The date dialog lists the stored yyyy-MM-dd dates, newest first, while the intent it
		// starts carries the shown form.
		assertEquals("2026-12-05", dates.getAdapter().getItem(0));
		assertEquals("2026-12-01", dates.getAdapter().getItem(1));
		shadowOf(dates).performItemClick(1);
		Intent entry = next();
		assertEquals("01/12/2026", entry.getStringExtra("date"));
		assertEquals("first", entry.getStringExtra("content"));
	}
}
