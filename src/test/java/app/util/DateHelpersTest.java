/*
 * Tests date and duration helpers in DateUtil and AppUtils: formatting epoch seconds in local
 * time, building the day list of a month, and short date and duration strings.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralmerix.dev.bean.DataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DateHelpersTest {

    @Test
    public void dateUtilReadsEpochSecondsInLocalTime() {
        Calendar c = Calendar.getInstance();
        // Clearing zeroes the milliseconds and other fields, so the seconds below are exact.
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 14, 7, 9);
        long seconds = c.getTimeInMillis() / 1000;
        assertEquals("2024-03-05", DateUtil.formatDate(seconds));
        assertEquals("2024-03-05 14:07:09", DateUtil.formatDateTime(seconds));
    }

    @Test
    public void monthDaysOfAPastMonth() {
        // February 2024 is a leap month, hence 29 days.
        List<DataBean> days = AppUtils.getMonthDays("2024-02");
        assertEquals(29, days.size());
        assertEquals("2024-02-01", days.get(0).getUploadBackData());
        // 1 February 2024 fell on a Thursday.
        assertEquals("周四", days.get(0).getWeek());
        assertEquals("29", days.get(28).getDay_txt());
        for (DataBean d : days) {
            assertFalse(d.isToday());
        }
    }

    @Test
    public void monthDaysOfTheCurrentMonthHaveItsOwnLengthAndToday() {
        Calendar now = Calendar.getInstance();
        int length = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Builds the current month as "yyyy-MM", e.g. "2025-04", to match the format getMonthDays
        // takes.
        String month = String.format("%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        List<DataBean> days = AppUtils.getMonthDays(month);
        assertEquals(length, days.size());
        assertEquals(month + "-" + length, days.get(length - 1).getUploadBackData());
        // Days are indexed from 0, so today's entry is at DAY_OF_MONTH minus 1.
        assertTrue(days.get(now.get(Calendar.DAY_OF_MONTH) - 1).isToday());
        assertEquals(length, AppUtils.getCurrentMonthDays().size());
    }

    @Test
    public void shortDatesAndDurations() {
        assertEquals("04-07", AppUtils.toMonthDay("2025-04-07 10:00:00"));
        // Empty input gives an empty string, not an exception.
        assertEquals("", AppUtils.toMonthDay(""));
        assertEquals("45秒", AppUtils.formatDuration(45));
        // 125 seconds is 2 × 60 + 5.
        assertEquals("2分5秒", AppUtils.formatDuration(125));
        // 3725 seconds is 3600 + 2 × 60 + 5; zero parts are left out, as in "45秒".
        assertEquals("1时2分5秒", AppUtils.formatDuration(3725));
    }
}
