/*
 * Covers the main menu, ticket redemption and paging through the redemption record. Tickets are
 * seeded on the test server and redeemed through the app. The record test then drives the
 * pull-to-refresh list with synthetic drags from pull and checks the rows, the page counter and
 * the error path.
 */
package com.syvorix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvorix.teacher.money.MyMoneyAccountActivity;
import com.syvorix.teacher.net.HttpHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Main screen, redeem a lesson ticket, redemption record. */
public class LessonTest extends ServerTest {

    @Test
    public void mainScreenOpensTheOtherScreens() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_use_lesson_button);
        assertEquals(UseLessonToWriteActivity.class.getName(), next(main));
        click(main, R.id.main_record_button);
        assertEquals(VerificationRecordActivity.class.getName(), next(main));
        click(main, R.id.main_money_button);
        assertEquals(MyMoneyAccountActivity.class.getName(), next(main));
        click(main, R.id.main_user_info_button);
        assertEquals(UserInfoSettingActivity.class.getName(), next(main));
    }

    @Test
    public void ticketIsRedeemedOnce() throws Exception {
        register("13700000001", "pw");
        server.addTicket("T1", "120.00", "钢琴课", "王小明");
        UseLessonToWriteActivity use = start(UseLessonToWriteActivity.class);
        click(use, R.id.use_lesson_button);
        // An empty ticket number is refused before any request, so the toast is already there.
        assertEquals("课时编号为空！", ShadowToast.getTextOfLatestToast());
        redeem("T9", "课时券不存在");
        redeem("T1", "核销成功");
        redeem("T1", "课时券已被使用");
    }

    /** A finger drag on the pull-to-refresh list, down from the top or up from the bottom. */
    static void pull(View list, boolean down) {
        // Drag shape: ACTION_DOWN at y=from, then 45 moves of 20 px each, 10 ms apart, which end
        // 900 px away at 450 ms, and ACTION_UP there at 500 ms; a pull down goes from 100 to 1000,
        // a pull up from 1000 to 100.
        long time = SystemClock.uptimeMillis();
        float from = down ? 100 : 1000;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int step = 1; step <= 45; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 100, from + (down ? 20 : -20) * step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, 100, from + (down ? 900 : -900), 0));
        // Idling the main looper for a second lets the list's refresh handling and any posted
        // callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void recordPagesLoadByPulling() throws Exception {
        register("13700000002", "pw");
        // Eleven redeemed tickets of 10 each give a total of 110.00 and need two pages.
        for (int i = 1; i <= 11; i++) {
            server.addTicket("R" + i, "10", "课程" + i, "学生" + i);
            redeem("R" + i, "核销成功");
        }
        // The activity starts while the server is unreachable, so the rows arrive only through the
        // pull below.
        VerificationRecordActivity record = startWhileServerIsGone(VerificationRecordActivity.class);
        pull(record.pullToRefreshListView, false);
        await(() -> record.data.size() == 11);
        // Row 0 carries the total and the newest record follows it, so page 1 is the total plus
        // ten records, eleven entries.
        assertEquals("110.00", record.data.get(0).get("all"));
        assertEquals("课程11", record.data.get(1).get("ticket_name"));
        ListView list = record.recordListView;
        await(() -> list.getChildCount() > 2);
        assertEquals("学生：学生11", ((TextView) list.getChildAt(2).findViewById(R.id.record_item_student_name)).getText().toString());

        pull(record.pullToRefreshListView, false);
        // Page 2 appends the one remaining record, the oldest, which gives 12 entries.
        await(() -> record.data.size() == 12);
        assertEquals("课程1", record.data.get(11).get("ticket_name"));
        pull(record.pullToRefreshListView, false);
        awaitToast("没有啦！");
        // An empty page leaves the counter at 2 instead of advancing it.
        assertEquals(2, record.page);

        pull(record.pullToRefreshListView, true);
        // Pulling down reloads page 1 and replaces the rows instead of appending to them.
        await(() -> record.page == 1 && record.data.size() == 11);

        HttpHelper.HOST = base + "gone/";
        pull(record.pullToRefreshListView, false);
        awaitToast("网络连接异常，请稍后重试！");
        // A failed load leaves the page counter unchanged.
        assertEquals(1, record.page);
    }
}
