/*
 * Robolectric unit tests of how records are grouped by day, with no gateway involved. One test
 * inserts records into an in-memory SQLite table and checks what
 * OpenDoorRecodeDBUtil.queryGroupByDay returns. The other gives VideoRecodeAdapter a map of days
 * and checks how it lays them out as a flat list of rows. The first test changes the default time
 * zone, and restoreZone puts back the zone captured when the test instance was created.
 */
package com.melmenia.smartsecurity.fragment.videoRecode;

import android.database.sqlite.SQLiteDatabase;

import com.melmenia.smartsecurity.bean.OpenDoorRecodeInfo;
import com.melmenia.smartsecurity.database.OpenDoorRecodeTable;
import com.melmenia.smartsecurity.helper.OpenDoorRecodeDBUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

    private static final byte[] GATE = "GD10100000000001".getBytes();
    /**
     * JUnit 4 builds a new instance for each test method, so this holds the zone as it was before
     * that test ran.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static OpenDoorRecodeInfo record(byte[] device, long phone, long time) {
        OpenDoorRecodeInfo info = new OpenDoorRecodeInfo();
        info.setDeviceId(device);
        info.setPhoneNum(phone);
        info.setTime(time);
        return info;
    }

    @Test
    public void recordsGroupByLocalDayNewestFirst() {
        // Both the JVM default and the ZoneId are set to the same zone, so the day limits in the
        // code under test and in this test agree.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        ZoneId shanghai = ZoneId.of("Asia/Shanghai");
        long dayOne = LocalDateTime.of(2026, 11, 30, 0, 0).atZone(shanghai).toEpochSecond();
        // dayOne is local midnight, and dayTwo is the next local midnight, 86400 seconds later.
        long dayTwo = dayOne + 86400;
        // A null path gives an in-memory database that exists only for this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(OpenDoorRecodeTable.SQL_CREATE_ENTRIES);
        // GATE gets four records: midnight of day one, its last second (dayTwo - 1), its noon
        // (dayOne + 43200), and midnight of day two. A fifth record belongs to another device. The
        // expected result is day two first with one record, then day one with three records newest
        // first; the other device's record is left out.
        OpenDoorRecodeDBUtil.insertRecodes(db, 101, Arrays.asList(
                record(GATE, 13800138001L, dayOne), record(GATE, 13800138002L, dayTwo - 1),
                record(GATE, 13800138001L, dayTwo), record(GATE, 13800138001L, dayOne + 43200),
                record("GD10100000000002".getBytes(), 13800138001L, dayOne + 60)));
        Map<String, List<OpenDoorRecodeInfo>> days = OpenDoorRecodeDBUtil.queryGroupByDay(db, 101, GATE);
        assertEquals(Arrays.asList(String.valueOf(dayTwo), String.valueOf(dayOne)), new ArrayList<>(days.keySet()));
        assertEquals(1, days.get(String.valueOf(dayTwo)).size());
        List<OpenDoorRecodeInfo> first = days.get(String.valueOf(dayOne));
        assertEquals(Arrays.asList(dayTwo - 1, dayOne + 43200, dayOne), Arrays.asList(first.get(0).getTime(), first.get(1).getTime(), first.get(2).getTime()));
        assertEquals(13800138002L, first.get(0).getPhoneNum());
    }

    @Test
    public void eachDayIsAHeaderItsRecordsAndADivider() {
        // Under key "86400", records a, b and c give a header, three records and a null divider,
        // which is 5 rows. Under key "0", record d gives 3 rows. That makes 8 in all.
        OpenDoorRecodeInfo a = record(GATE, 1, 30), b = record(GATE, 1, 20), c = record(GATE, 2, 10), d = record(GATE, 2, 5);
        Map<String, List<OpenDoorRecodeInfo>> data = new LinkedHashMap<>();
        data.put("86400", new ArrayList<>(Arrays.asList(a, b, c)));
        data.put("0", new ArrayList<>(Arrays.asList(d)));
        VideoRecodeAdapter adapter = new VideoRecodeAdapter("东大门", null, 101);
        adapter.setData(data);
        assertEquals(8, adapter.getItemCount());
        Object[] rows = {"86400", a, b, c, null, "0", d, null};
        for (int i = 0; i < rows.length; i++) {
            assertSame(rows[i], adapter.getItemValue(i));
        }
        // An index past the end gives null rather than throwing.
        assertNull(adapter.getItemValue(8));
        assertSame(d, adapter.getLastItem());
        // The view types are compared against one another, so the test does not depend on their
        // actual numbers.
        int header = adapter.getItemViewType(0), item = adapter.getItemViewType(1), divider = adapter.getItemViewType(4);
        assertEquals(Arrays.asList(header, item, divider), Arrays.asList(adapter.getItemViewType(5), adapter.getItemViewType(6), adapter.getItemViewType(7)));

        OpenDoorRecodeInfo e = record(GATE, 3, 1);
        Map<String, List<OpenDoorRecodeInfo>> older = new LinkedHashMap<>();
        older.put("0", new ArrayList<>(Arrays.asList(e)));
        // The key "0" is already present, so e joins that day instead of getting a new header. The
        // count rises by one to 9, e takes position 7 just before the final divider, and it
        // becomes the last item.
        adapter.addData(older);
        assertEquals(9, adapter.getItemCount());
        assertSame(e, adapter.getItemValue(7));
        assertSame(e, adapter.getLastItem());
    }
}
