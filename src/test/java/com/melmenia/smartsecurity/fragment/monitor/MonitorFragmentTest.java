/*
 * Robolectric tests of the monitoring tab of MainActivity, run with the gateway data.
 * openMonitoring selects the second tab and waits until the cell spinner holds three cells. The
 * tests then read the spinner's items, the rows of the door list and the intent that a row click
 * starts. The first test checks that the cells are also written to the local database, and are
 * still listed after the gateway stops and the activity is recreated. The second follows a chosen
 * cell to its doors and on to the record screen.
 */
package com.melmenia.smartsecurity.fragment.monitor;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmenia.smartsecurity.GatewayTestBase;
import com.melmenia.smartsecurity.MainActivity;
import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.activity.OpenDoorRecodeActivity;
import com.melmenia.smartsecurity.bean.PoliceCellInfo;
import com.melmenia.smartsecurity.database.DatabaseManager;
import com.melmenia.smartsecurity.helper.PoliceAuthorCellDBUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h800dp")
public class MonitorFragmentTest extends GatewayTestBase {

    /**
     * Tab index 1 is the monitoring page, and the wait for exactly three items means both tests
     * need data that gives the user three cells.
     */
    private static Spinner openMonitoring(MainActivity activity) throws Exception {
        ((TabLayout) activity.findViewById(R.id.main_tabLayout)).getTabAt(1).select();
        final Spinner spinner = (Spinner) activity.findViewById(R.id.cell_spinner);
        waitUntil("the cells are listed", () -> spinner.getAdapter().getCount() == 3);
        return spinner;
    }

    /**
     * Reads each item's name in adapter order; the cast holds only while the spinner's adapter
     * holds PoliceCellInfo objects.
     */
    private static String[] spinnerNames(Spinner spinner) {
        String[] names = new String[spinner.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((PoliceCellInfo) spinner.getAdapter().getItem(i)).getName();
        }
        return names;
    }

    @Test
    public void theSpinnerListsTheGatewaysCellsAndKeepsThemForNextTime() throws Exception {
        ActivityController<MainActivity> controller = launchMain();
        Spinner spinner = openMonitoring(controller.get());
        String[] names = {"幸福小区", "阳光花园", "和谐家园"};
        assertArrayEquals(names, spinnerNames(spinner));
        DatabaseManager manager = DatabaseManager.getInstance(controller.get());
        SQLiteDatabase db = manager.openDatabase();
        // The stored names keep the full district and street prefix, e.g. "东城区-和平街道-阳光花园" at index
        // 1, while the spinner shows only the last part, "阳光花园".
        List<PoliceCellInfo> stored = PoliceAuthorCellDBUtil.queryPoliceCells(db);
        manager.closeDatabase();
        assertEquals("东城区-和平街道-阳光花园", stored.get(1).getName());

        // With the gateway stopped, the recreated activity can get the three names only from what
        // it kept, so getting the same array proves they were kept.
        gateway.stop();
        controller.recreate();
        assertArrayEquals(names, spinnerNames(openMonitoring(controller.get())));
    }

    /**
     * Joins each laid-out row as its door name, followed by "+camera " when the camera mark is
     * visible or a single space when it is not, then trims the end. For example, "南门" with a
     * camera and "2单元" without give "南门+camera 2单元". Only the children currently laid out are
     * read.
     */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.monitor_door_name)).getText())
                    .append(row.findViewById(R.id.monitor_door_camera).getVisibility() == View.VISIBLE ? "+camera " : " ");
        }
        return rows.toString().trim();
    }

    @Test
    public void aChosenCellListsItsDoorsWithCameraMarksAndADoorOpensItsRecords() throws Exception {
        MainActivity activity = launchMain().get();
        Spinner spinner = openMonitoring(activity);
        final ListView doors = (ListView) activity.findViewById(R.id.monitor_door_list);
        waitUntil("the first cell's doors show", () -> rows(doors).equals("东大门+camera 1单元+camera 地下车库 1号电梯"));

        spinner.setSelection(1);
        waitUntil("the second cell's doors show", () -> rows(doors).equals("南门+camera 2单元"));
        // Row 0 of the second cell must start the record screen with cell id 102, the door's
        // device id as bytes and the door's name.
        doors.performItemClick(doors.getChildAt(0), 0, 0);
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenDoorRecodeActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(102, records.getIntExtra(OpenDoorRecodeActivity.CELL_ID, 0));
        assertEquals("GD10200000000001", new String(records.getByteArrayExtra(OpenDoorRecodeActivity.DEVICE_ID)));
        assertEquals("南门", records.getStringExtra(OpenDoorRecodeActivity.DEVICE_NAME));
        waitUntilConnectionsClose();
    }
}
