/*
 * Robolectric tests of the open-door record screen for door GATE of cell 101. gatewayData lays out
 * the record times so that each page size is known in advance. build and shown start
 * OpenDoorRecodeActivity, pick out its VideoRecodeFragment and list, and wait for the first page.
 * shownRecords collects the rows and checks their order as it goes. The tests cover paging on
 * scroll into last month, a page that finishes while the screen is paused, a single fragment after
 * recreation, recovery after a failed load, range queries and the ranges that are refused, and the
 * snapshot and person screens.
 */
package com.melmenia.smartsecurity.fragment.videoRecode;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.melmenia.smartsecurity.GatewayTestBase;
import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.activity.OpenDoorPersonInfoActivity;
import com.melmenia.smartsecurity.activity.OpenDoorRecodeActivity;
import com.melmenia.smartsecurity.bean.OpenDoorRecodeInfo;
import com.melmenia.smartsecurity.database.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenRecordsTest extends GatewayTestBase {

    /**
     * Times are built and read in the system zone, so the day and month limits here agree with the
     * zone the tests run in.
     */
    private static final ZoneId ZONE = ZoneId.systemDefault();
    /** The 15th of last month, where three records lie an hour apart from 10:00. */
    private static final LocalDate LAST_MONTH = LocalDate.now(ZONE).withDayOfMonth(15).minusMonths(1);

    private OpenDoorRecodeActivity activity;
    private VideoRecodeFragment fragment;
    private RecyclerView list;

    private static long seconds(LocalDateTime time) {
        return time.atZone(ZONE).toEpochSecond();
    }

    /** 25 records of the gate this month before now, three last month, and one of another door. */
    @Override
    protected List<String> gatewayData() {
        List<String> data = super.gatewayData();
        // now and monthStart are both epoch seconds, the unit used for record times in the data
        // lines.
        long now = System.currentTimeMillis() / 1000;
        long monthStart = seconds(LocalDate.now(ZONE).withDayOfMonth(1).atStartOfDay());
        for (int i = 1; i <= 25; i++) {
            // Record i sits at i/26 of the way from the start of the month to now, so all 25 fall
            // this month, before now, and in rising order. For example, record 25 lies one
            // twenty-sixth of the span before now. Every third record (i = 3, 6, …, 24, eight in
            // all) goes to OTHER_OFFICER.
            data.add("record|" + GATE + "|" + (i % 3 == 0 ? OTHER_OFFICER : OFFICER) + "|" + (monthStart + (now - monthStart) * i / 26));
        }
        for (int hour = 10; hour <= 12; hour++) {
            data.add("record|" + GATE + "|" + OFFICER + "|" + seconds(LAST_MONTH.atTime(hour, 0)));
        }
        // A record of another device a minute ago must never reach GATE's list, which keeps the
        // counts at 25 + 3.
        data.add("record|GD10100000000002|" + OFFICER + "|" + (now - 60));
        return data;
    }

    private ActivityController<OpenDoorRecodeActivity> build() {
        // The same three extras that a door click in MonitorFragmentTest sends: cell id, device id
        // as bytes, and door name.
        Intent intent = new Intent(app, OpenDoorRecodeActivity.class)
                .putExtra(OpenDoorRecodeActivity.CELL_ID, 101)
                .putExtra(OpenDoorRecodeActivity.DEVICE_ID, GATE.getBytes())
                .putExtra(OpenDoorRecodeActivity.DEVICE_NAME, "东大门");
        return Robolectric.buildActivity(OpenDoorRecodeActivity.class, intent);
    }

    private void shown(ActivityController<OpenDoorRecodeActivity> controller) throws Exception {
        activity = controller.get();
        // The fragment is looked up by the tag "fragment-ye". The tests then read its
        // isLoadingFinish, adapter, isLastMonth and scrollListener fields directly.
        fragment = (VideoRecodeFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment-ye");
        list = (RecyclerView) activity.findViewById(R.id.video_list);
        waitUntil("the first page shows", () -> fragment.isLoadingFinish);
    }

    private void open() throws Exception {
        shown(build().setup());
    }

    /** The records shown, checking that days and records run newest first and each record is under its day. */
    private List<OpenDoorRecodeInfo> shownRecords() {
        List<OpenDoorRecodeInfo> records = new ArrayList<>();
        // Starting at Long.MAX_VALUE lets the first day header pass the strictly-decreasing check.
        long day = Long.MAX_VALUE;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Header rows are strings holding the day's epoch second, record rows are
            // OpenDoorRecodeInfo, and null rows (the dividers) are skipped.
            Object row = fragment.adapter.getItemValue(i);
            if (row instanceof String) {
                assertTrue(Long.parseLong((String) row) < day);
                day = Long.parseLong((String) row);
            } else if (row != null) {
                OpenDoorRecodeInfo record = (OpenDoorRecodeInfo) row;
                // Turns the record's epoch second into local time using the zone's offset at that
                // instant, cuts it to midnight and turns it back into an epoch second, which must
                // equal the latest header.
                assertEquals(day, LocalDateTime.ofEpochSecond(record.getTime(), 0, ZONE.getRules().getOffset(
                        java.time.Instant.ofEpochSecond(record.getTime()))).truncatedTo(ChronoUnit.DAYS).atZone(ZONE).toEpochSecond());
                // The check is strictly newer-first, so two records with the same second would
                // fail it.
                assertTrue(records.isEmpty() || records.get(records.size() - 1).getTime() > record.getTime());
                records.add(record);
            }
        }
        return records;
    }

    private void scrollToTheEnd() throws Exception {
        // The small upward scroll first makes sure the big downward one moves the list, even when
        // the list already sits at its end.
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);
        waitUntil("the page loads", () -> fragment.isLoadingFinish);
    }

    @Test
    public void recordsShowByDayNewestFirstAndOlderOnesPageInOnScrolling() throws Exception {
        open();
        // The first page is 20 of this month's 25 records, and the next scroll brings in the other
        // 5. By the third scroll the fragment has switched to last month. After the fourth, all 28
        // show, with last month's 10:00 record last.
        assertEquals(20, shownRecords().size());
        scrollToTheEnd();
        assertEquals(25, shownRecords().size());
        scrollToTheEnd();
        assertTrue(fragment.isLastMonth);
        scrollToTheEnd();
        List<OpenDoorRecodeInfo> records = shownRecords();
        assertEquals(28, records.size());
        assertEquals(seconds(LAST_MONTH.atTime(10, 0)), records.get(27).getTime());
        waitUntilConnectionsClose();
    }

    @Test
    public void aPageStillLoadingWhenTheScreenPausesShowsWhenItComesBack() throws Exception {
        ActivityController<OpenDoorRecodeActivity> controller = build().create();
        DatabaseManager manager = DatabaseManager.getInstance(controller.get());
        synchronized (manager) { // the load waits at the database until the screen has paused
            // The whole start-resume-pause sequence runs while the database is held. Once the lock
            // is released, the load can finish while the screen is paused, and the later resume
            // must still show the 20 records.
            controller.start().resume().pause();
        }
        controller.resume();
        shown(controller);
        assertEquals(20, shownRecords().size());
    }

    @Test
    public void aRecreatedScreenKeepsOneRecordList() throws Exception {
        ActivityController<OpenDoorRecodeActivity> controller = build().setup();
        shown(controller);
        controller.recreate();
        int lists = 0;
        // Counts VideoRecodeFragment instances after recreation; a fragment added again on top of
        // the restored one would make the count 2.
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            lists += page instanceof VideoRecodeFragment ? 1 : 0;
        }
        assertEquals(1, lists);
    }

    @Test
    public void afterAFailedLoadTheNextQueryStillShowsItsRecords() throws Exception {
        // With the gateway down, the first load fails. A new gateway with the same data then comes
        // up, and a range query must still show its two records.
        gateway.stop();
        open();
        gateway = startGateway(gatewayData());
        activity.findViewById(R.id.toolbar_right_tv).performClick();
        pickRange(LAST_MONTH.atTime(9, 30), LAST_MONTH.atTime(11, 30));
        waitUntil("the range shows", () -> shownRecords().size() == 2);
    }

    /**
     * Clicks the field and idles the main looper so the picker dialog appears. It then sets the
     * values, passing the month 1-based and turning it into the date picker's 0-based month,
     * presses the positive button, and idles again so the field takes the new text. Date fields
     * take year, month and day; time fields take hour and minute.
     */
    private void pick(int field, int... values) {
        activity.findViewById(field).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        if (picker instanceof DatePickerDialog) {
            ((DatePickerDialog) picker).updateDate(values[0], values[1] - 1, values[2]);
        } else {
            ((TimePickerDialog) picker).updateTime(values[0], values[1]);
        }
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private void pickRange(LocalDateTime begin, LocalDateTime end) {
        pick(R.id.begin_date_tv, begin.getYear(), begin.getMonthValue(), begin.getDayOfMonth());
        pick(R.id.begin_time_tv, begin.getHour(), begin.getMinute());
        pick(R.id.end_date_tv, end.getYear(), end.getMonthValue(), end.getDayOfMonth());
        pick(R.id.end_time_tv, end.getHour(), end.getMinute());
        // The confirm step is called directly with a null view rather than through a click.
        activity.chooseTimeFinishTV(null);
    }

    @Test
    public void aRangeShowsJustItsRecordsAndStopsPagingWhileBadRangesAreRefused() throws Exception {
        open();
        View timeContainer = activity.findViewById(R.id.timeContainer);
        activity.findViewById(R.id.toolbar_right_tv).performClick();
        assertEquals(View.VISIBLE, timeContainer.getVisibility());
        // Before any choice, the begin time shows midnight, so its text ends in "00:00".
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.begin_time_tv)).getText().toString().endsWith("00:00"));

        // Three refused ranges: begin after end, a begin tomorrow, and a range from last month
        // into this month. Each shows its own toast, and the picker stays open with the 20 records
        // still shown.
        pickRange(LAST_MONTH.atTime(10, 30), LAST_MONTH.atTime(9, 0));
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        LocalDate tomorrow = LocalDate.now(ZONE).plusDays(1);
        pickRange(tomorrow.atTime(0, 10), tomorrow.atTime(0, 20));
        assertEquals("请正确选择开始时间", ShadowToast.getTextOfLatestToast());
        pickRange(LAST_MONTH.atTime(9, 30), LocalDate.now(ZONE).atStartOfDay());
        assertEquals("只能选择某一个月内的时间段，暂不支持跨月查询", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, timeContainer.getVisibility());
        assertEquals(20, shownRecords().size());

        // 9:30 to 11:30 on the 15th of last month covers only the 10:00 and 11:00 records, and
        // 11:00 comes first.
        pickRange(LAST_MONTH.atTime(9, 30), LAST_MONTH.atTime(11, 30));
        assertEquals(View.GONE, timeContainer.getVisibility());
        waitUntil("the range shows", () -> shownRecords().size() == 2);
        assertEquals(seconds(LAST_MONTH.atTime(11, 0)), shownRecords().get(0).getTime());
        // Reads RecyclerView's private mScrollListeners list by reflection to check that the
        // fragment's scroll listener was removed, so a range result stops paging.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(list)).contains(fragment.scrollListener));
        waitUntilConnectionsClose();
    }

    @Test
    public void aSnapshotShowsItsPictureAndAnAvatarOpensThePersonsDetails() throws Exception {
        open();
        // Position 0 is the newest day's header, which makes position 1 the newest record.
        OpenDoorRecodeInfo newest = (OpenDoorRecodeInfo) fragment.adapter.getItemValue(1);
        // the door's second snapshot of that opening: the first is missing
        File picture = new File(app.getFilesDir(), "oss/open-door-image/" + newest.getPhoneNum() + "-" + GATE + "-" + newest.getTime() + "-2.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40×30 PNG written under a .jpg name; the wait below checks for width 40 to know
            // the shown bitmap is this one.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VideoItemViewHolder row = (VideoItemViewHolder) list.findViewHolderForAdapterPosition(1);
        row.contentImageView.performClick();
        shadowOf(activity.getMainLooper()).idle();
        final ShowPicturesFragmentDialog dialog = (ShowPicturesFragmentDialog) activity.getSupportFragmentManager().findFragmentByTag("pic_fragment");
        final ImageView shown = (ImageView) dialog.getView().findViewById(R.id.show_picture_image);
        waitUntil("the picture shows", () -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);

        // The avatar must open the person screen with cell 101 and the record's phone number as a
        // long extra.
        row.personHeadIV.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenDoorPersonInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(101, details.getIntExtra(OpenDoorPersonInfoActivity.CELL_ID, 0));
        assertEquals(newest.getPhoneNum(), details.getLongExtra(OpenDoorPersonInfoActivity.PHONE_STR, 0));
    }
}
