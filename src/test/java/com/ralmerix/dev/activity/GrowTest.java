/*
 * Seeds Backend.logs for one user, with twelve entries on one day this month, one of them an
 * image, and two days last month. It then checks the growth calendar end to end: active days
 * tinted and counted, a day's timeline loaded in pages of ten, the image opening full screen and
 * closing on a tap, and another month picked from the date picker. row scrolls a list until a
 * position has a holder, and day walks the calendar's cells by their day text. The last part binds
 * one row to two days in turn to show the tint is cleared on rebind.
 */
package com.ralmerix.dev.activity;

import static com.ralmerix.dev.activity.Screens.click;
import static com.ralmerix.dev.activity.Screens.next;
import static com.ralmerix.dev.activity.Screens.settle;
import static com.ralmerix.dev.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.AppHosts;
import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.DataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import app.list.adapter.DateAdapter;
import app.util.AppUtils;

import backend.Backend;

/**
 * Job 7: the growth calendar (opened by its intent): days with activity marked, another month,
 * a day's paged timeline, and an image of it full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowTest {
    /**
     * The tint an active day's top_image carries, compared by equals with the view's color filter.
     */
    private static final PorterDuffColorFilter MARKED = new PorterDuffColorFilter(Color.parseColor("#f07950"), PorterDuff.Mode.SRC_ATOP);

    /**
     * Start and end share the same time. Entries with an image get pType 2, and those without get
     * 0.
     */
    private static void log(Backend.User user, String begin, String content, String image) {
        Backend.Log log = new Backend.Log();
        log.userId = user.userId;
        log.beginTime = log.endTime = begin;
        log.logContent = content;
        log.userGenContent = image;
        log.pType = image == null ? 0 : 2;
        log.duration = 60;
        Backend.logs.add(log);
    }

    /** The row the list shows at position, scrolled into view. */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        // Scrolls and settles only when the position has no holder yet, since
        // findViewHolderForAdapterPosition covers only laid-out rows.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            settle();
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View day(GrowActivity grow, int day) throws InterruptedException {
        RecyclerView days = grow.findViewById(R.id.date_detail_list);
        // Walks positions from 0 until a cell's top_tv equals the day number, so any leading cells
        // that are not days are skipped.
        for (int i = 0; ; i++) {
            View cell = row(days, i);
            if (String.valueOf(day).equals(text(cell, R.id.top_tv))) {
                return cell;
            }
        }
    }

    @Test
    public void calendarMarksActiveDaysAndOpensPagedTimelineAndImage() throws Exception {
        String host = AppHosts.startBackend();
        Backend.User user = Screens.login("13900000009");
        LocalDate today = LocalDate.now();
        // Keeps the active day apart from today: on the 1st it is the 2nd, on any other day it is
        // the 1st.
        LocalDate active = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
        // Day 15 of the previous month, a mid-month day in the other month the picker will show.
        LocalDate earlier = today.minusMonths(1).withDayOfMonth(15);
        log(user, active + " 08:00:00", "练习 0", host + "/wxvideo/seed/banner1.jpg");
        for (int i = 1; i < 12; i++) {
            // i runs 1 to 11, giving entries at 09:00 through 19:00; with the 08:00 image entry
            // the day has twelve.
            log(user, active + String.format(" %02d:00:00", 8 + i), "练习 " + i, null);
        }
        log(user, earlier + " 09:00:00", "阅读", null);
        log(user, earlier.withDayOfMonth(1) + " 00:00:00", "睡前故事", null); // at midnight, as the month begins

        GrowActivity grow = Screens.open(GrowActivity.class, null);
        // Only one day this month has entries, so the count is 1.
        assertEquals("共活跃 1 天", text(grow, R.id.bottom_tv));
        View cell = day(grow, active.getDayOfMonth());
        assertEquals(MARKED, ((ImageView) cell.findViewById(R.id.top_image)).getColorFilter());

        cell.performClick();
        DateDetailActivity detail = next(grow, DateDetailActivity.class);
        // The detail screen titles itself with the day in LocalDate's year-month-day form.
        assertEquals(active.toString(), text(detail, R.id.back_image));
        RecyclerView timeline = detail.findViewById(R.id.recy_list);
        // The first page holds ten entries. Scrolling to the tenth loads the rest, for twelve.
        assertEquals(10, timeline.getAdapter().getItemCount());
        timeline.smoothScrollToPosition(9);
        settle();
        assertEquals(12, timeline.getAdapter().getItemCount());
        for (int i = 0; i < 12; i++) {
            // The entries come back in time order, matching the numbers in their content.
            assertEquals("练习 " + i, text(row(timeline, i), R.id.pic_name));
        }

        // Row 0 is the 08:00 entry, the only one with an image.
        row(timeline, 0).findViewById(R.id.pic_image).performClick();
        ImagePagerActivity pager = next(detail, ImagePagerActivity.class);
        ImageView photo = pager.findViewById(R.id.iv);
        // Waits for the image to load before tapping, since the pager is tested with its picture
        // shown.
        Screens.settleUntil(() -> photo.getDrawable() != null);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the image's centre form a tap, which must close the
        // pager.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
        settle();
        assertTrue(pager.isFinishing());

        click(grow, R.id.rili_icon);
        // The picker gets a zero-based month: for March getMonthValue() is 3 and the picker gets
        // 2.
        Screens.pickDate(earlier.getYear(), earlier.getMonthValue() - 1, 1);
        // The header shows the year and a two-digit month.
        assertEquals(String.format("%d年%02d月", earlier.getYear(), earlier.getMonthValue()), text(grow, R.id.back_image_date));
        assertEquals(MARKED, ((ImageView) day(grow, 15).findViewById(R.id.top_image)).getColorFilter());
        assertEquals(MARKED, ((ImageView) day(grow, 1).findViewById(R.id.top_image)).getColorFilter());
        // The 15th and the midnight entry on the 1st both count, making two active days.
        assertEquals("共活跃 2 天", text(grow, R.id.bottom_tv));

        // a row that showed another day, bound again to today, loses that day's tint
        RecyclerView days = grow.findViewById(R.id.date_detail_list);
        List<DataBean> month = AppUtils.getCurrentMonthDays();
        DataBean now = month.get(today.getDayOfMonth() - 1);
        // The first element is the active day: month index 0 (the 1st), or index 1 (the 2nd) when
        // today is the 1st.
        DateAdapter adapter = new DateAdapter(grow, Arrays.asList(month.get(now == month.get(0) ? 1 : 0), now));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(days, 0);
        ImageView image = holder.itemView.findViewById(R.id.top_image);
        // Bound to the active day, the row gets a tint; bound again to today, which has no
        // entries, it must lose it.
        adapter.onBindViewHolder(holder, 0);
        assertNotNull(image.getColorFilter());
        adapter.onBindViewHolder(holder, 1);
        assertNull(image.getColorFilter());
    }
}
