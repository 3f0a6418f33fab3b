/*
 * Tests the sleep list through the settings sidebar, and the Act5_3_SleepListModel helpers on
 * their own. The screen test seeds sleeps on Host.cloud, checks day grouping with per-day and
 * per-sleep durations, pages with load more and refreshes with a pull. The model tests pin
 * getCountHour's hour, minute and end values, showHour's wording, and getDate's relative day,
 * month and year labels at fixed local times.
 */
package iBV.record.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import andon.common.R;
import andon.host.Host;
import iBV.record.model.Act5_3_SleepListModel;
import iBV.record.model.DragListView;
import iBV.setting.act.Act6_1_Setting;

@RunWith(RobolectricTestRunner.class)
public class Act5_3_SleepListTest {

	private RecordsHost r;

	@After
	public void close() {
		if (r != null) {
			r.close();
		}
	}

	/** Seconds of a local time: days back from today at hour:minute. */
	private static long at(int daysBack, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysBack);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * Clears the calendar first so seconds and milliseconds are zero; the month is given from 1
	 * and stored from 0, e.g. (2024, 3, 9) is 9 March 2024.
	 */
	private static long at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTimeInMillis() / 1000;
	}

	@Test
	public void sleepsGroupedByDayWithDurationsRefreshAndLoadMore() {
		r = new RecordsHost("sleep");
		// A sleep from 22:30 two days ago to 06:30 yesterday, eight hours, is grouped under the
		// day it started.
		Host.cloud.addSleep(r.mac, at(2, 22, 30), at(1, 6, 30));
		Host.cloud.addSleep(r.mac, at(2, 13, 0), at(2, 14, 45));
		// Days 3 to 35 give 33 one-hour sleeps, 35 sleeps in all with the two above.
		for (int d = 3; d < 36; d++) {
			Host.cloud.addSleep(r.mac, at(d, 12, 0), at(d, 13, 0));
		}
		Act6_1_Setting setting = r.open(Act6_1_Setting.class);
		setting.findViewById(R.id.btn_setting_sidebar_sleep).performClick();
		Act5_3_SleepList screen = r.host.waitForScreen(Act5_3_SleepList.class, 5000);
		DragListView list = (DragListView) screen.findViewById(R.id.lv_sleep_list);
		r.waitForCount(list, 10);
		String shown = r.host.screen();
		// The day heading is followed by the day's total, 8h + 1h45 = 9 hours and 45 mins, and
		// then each sleep's length and range.
		assertTrue(shown, shown.contains("2 days ago\n  9 hours and 45 mins\n  8 hours\n  10:30 PM - 06:30 AM\n"
				+ "  1 hour and 45 mins\n  01:00 PM - 02:45 PM\n  3 days ago\n  1 hour\n  1 hour\n  12:00 PM - 01:00 PM"));

		// load more: the cached rows ten at a time, then the rest from sleepdownload.htm, then the end
		for (int rows : new int[] { 20, 30, 35, 35 }) {
			// Each tap adds ten rows until all 35 are shown, and the last tap finds nothing more
			// and stays at 35.
			r.loadMore(list);
			r.waitForCount(list, rows);
		}

		// pull to refresh: a new sleep yesterday comes first and the list starts again
		Host.cloud.addSleep(r.mac, at(1, 13, 0), at(1, 14, 0));
		// The list is scrolled back to the top first, since the pull gesture starts from the
		// list's top.
		list.setSelection(0);
		r.host.pump();
		r.pull(list);
		r.waitForCount(list, 10);
		shown = r.host.screen();
		assertTrue(shown, shown.contains("Yesterday\n  1 hour\n  1 hour\n  01:00 PM - 02:00 PM\n  2 days ago"));
	}

	@Test
	public void durationsCountAcrossMidnightAndRoundSeconds() {
		Context c = RuntimeEnvironment.getApplication();
		Act5_3_SleepListModel model = new Act5_3_SleepListModel(c);
		long start = at(2024, 3, 9, 22, 30);
		// Across midnight, 22:30 to 06:30 counts 8 hours and 0 minutes, and the third value is the
		// end in milliseconds, start plus the counted time.
		assertArrayEquals(new long[] { 8, 0, (start + 8 * 3600) * 1000 }, model.getCountHour(start, at(2024, 3, 10, 6, 30)));
		assertArrayEquals(new long[] { 0, 20, (start + 20 * 60) * 1000 }, model.getCountHour(start, start + 20 * 60));
		// One hour 40 minutes 50 seconds gives 1 and 41: the leftover seconds round the minutes
		// up.
		long[] borrowed = model.getCountHour(start, start + 3600 + 40 * 60 + 50);
		assertEquals(1, borrowed[0]);
		assertEquals(41, borrowed[1]);
		// Singular and plural are chosen per unit, "and" joins the two parts, a zero part is
		// dropped, and zero overall gives an empty string.
		assertEquals("8 hours", model.showHour(8, 0, c));
		assertEquals("1 hour and 1 min", model.showHour(1, 1, c));
		assertEquals("2 hours and 5 mins", model.showHour(2, 5, c));
		assertEquals("1 min", model.showHour(0, 1, c));
		assertEquals("", model.showHour(0, 0, c));
	}

	@Test
	public void relativeDatesCountElapsedDaysAcrossMonthsAndYears() {
		Context c = RuntimeEnvironment.getApplication();
		Act5_3_SleepListModel model = new Act5_3_SleepListModel(c);
		long now = at(2024, 4, 1, 8, 0);
		// Five past midnight on the same date is still Today, so the days are counted by calendar
		// date and not in 24-hour spans.
		assertEquals("Today", model.getDate(at(2024, 4, 1, 0, 5), now, c));
		assertEquals("Yesterday", model.getDate(at(2024, 3, 31, 23, 0), now, c));
		// Yesterday also holds across a year end, from 31 December to 1 January.
		assertEquals("Yesterday", model.getDate(at(2023, 12, 31, 23, 0), at(2024, 1, 1, 8, 0), c));
		// 12 March to 1 April is 20 elapsed days, shown in days.
		assertEquals("20 days ago", model.getDate(at(2024, 3, 12, 9, 0), now, c));
		// 1 March to 1 April is 31 days and is shown as a month.
		assertEquals("1 month ago", model.getDate(at(2024, 3, 1, 9, 0), now, c));
		// 20 January to 1 April 2024 is 72 days, 2024 being a leap year, and is shown as 2 months;
		// 20 March 2023 is a year back.
		assertEquals("2 months ago", model.getDate(at(2024, 1, 20, 9, 0), now, c));
		assertEquals("1 year ago", model.getDate(at(2023, 3, 20, 9, 0), now, c));
	}
}
