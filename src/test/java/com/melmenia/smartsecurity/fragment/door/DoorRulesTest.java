/*
 * Tests the rules behind the door grid and the door sync. The adapter and the span lookup flatten
 * cell groups into headers, doors and padding. DoorInfo survives a Parcel when its arrays are
 * null. Syncing from the gateway removes the doors and cells it stops sending. The sync test
 * launches the main screen only to get a database, then restarts the gateway with trimmed data.
 */
package com.melmenia.smartsecurity.fragment.door;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.melmenia.smartsecurity.GatewayTestBase;
import com.melmenia.smartsecurity.MainActivity;
import com.melmenia.smartsecurity.bean.CellInfo;
import com.melmenia.smartsecurity.bean.DoorInfo;
import com.melmenia.smartsecurity.database.DatabaseManager;
import com.melmenia.smartsecurity.helper.CellsDatabaseUtil;
import com.melmenia.smartsecurity.helper.DoorsDatabaseUtil;
import com.melmenia.smartsecurity.helper.DoorsMessageControl;
import com.melmenia.smartsecurity.service.DoorMsgNet;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class DoorRulesTest extends GatewayTestBase {

    /**
     * Builds count empty doors; only their number and identity matter in the grouping test.
     */
    private static ArrayList<DoorInfo> doors(int count) {
        ArrayList<DoorInfo> doors = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            doors.add(new DoorInfo());
        }
        return doors;
    }

    @Test
    public void groupsArePaddedToWholeRowsSoEachHeaderStartsARow() {
        // four doors leave their last row short, three fill it, the last group is not padded
        ArrayList<ArrayList<DoorInfo>> groups = new ArrayList<>(Arrays.asList(doors(4), doors(3), doors(1)));
        // A null second argument and an empty cell list are enough for counting items and reading
        // view types.
        AllDoorsCtrlListAdapter adapter = new AllDoorsCtrlListAdapter(groups, null, new ArrayList<CellInfo>());
        CustomSpanSizeLookup lookup = new CustomSpanSizeLookup(groups);
        // 13 = (1 + 4 + 2 padding) + (1 + 3) + (1 + 1): the four doors leave 4 mod 3 = 1, so two
        // padding cells complete the row.
        assertEquals(13, adapter.getItemCount());
        // Position 0 is a header, so its type serves as the header type for every other position.
        int header = adapter.getItemViewType(0);
        List<Integer> headers = Arrays.asList(0, 7, 11);
        for (int position = 0; position < 13; position++) {
            boolean isHeader = headers.contains(position);
            assertEquals(isHeader, adapter.getItemViewType(position) == header);
            // A header takes all 3 spans to fill a row, while doors and padding take 1.
            assertEquals(isHeader ? 3 : 1, lookup.getSpanSize(position));
        }
        assertSame(groups.get(0).get(3), adapter.getItem(4));
        // Padding positions have no door and return null.
        assertNull(adapter.getItem(5));
        assertNull(adapter.getItem(6));
        assertSame(groups.get(1).get(0), adapter.getItem(8));
        assertSame(groups.get(1).get(2), adapter.getItem(10));
        assertSame(groups.get(2).get(0), adapter.getItem(12));
    }

    @Test
    public void aDoorPassesThroughAParcelWhateverItsArrays() {
        DoorInfo door = new DoorInfo();
        // Only the valid time is set, so the device id is left as a null array.
        door.setDoorvalidTime("2027-01-01 12:00:00".getBytes());
        Parcel parcel = Parcel.obtain();
        door.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DoorInfo back = DoorInfo.CREATOR.createFromParcel(parcel);
        assertNull(back.getAucDeviceID());
        assertEquals("2027-01-01 12:00:00", new String(back.getDoorvalidTime()));
        // A door whose status was never set comes back with -1.
        assertEquals(-1, back.getStatus());
    }

    private void syncFromGateway(SQLiteDatabase db) throws Exception {
        // Fetches the door message for OFFICER from the gateway and applies it to the given
        // database.
        DoorsMessageControl.executeDoorMessageUpdate(db, DoorMsgNet.responseDoorMsg(DoorMsgNet.requestDoorMsg(app, OFFICER)));
    }

    @Test
    public void theSyncDropsTheDoorsAndCellsThatTheGatewayNoLongerSends() throws Exception {
        MainActivity activity = launchMain().get();
        DatabaseManager manager = DatabaseManager.getInstance(activity);
        SQLiteDatabase db = manager.openDatabase();
        syncFromGateway(db);
        assertEquals(7, DoorsDatabaseUtil.queryAllDoors(db).size());
        // Cell 103 is stored with owner type 1 and its full district name before the gateway data
        // changes.
        CellInfo expired = CellsDatabaseUtil.queryCellInfoById(db, 103);
        assertEquals(1, expired.getOwnertype());
        assertEquals("东城区-安定门街道-和谐家园", expired.getCellName());

        gateway.stop();
        List<String> data = gatewayData();
        // Removing the access line drops cell 103, and the second removal drops the lift door of
        // cell 101.
        data.remove("access|" + OFFICER + "|103");
        data.remove("door|GD10100000000004|101|1号电梯|3|online|none");
        gateway = startGateway(data);
        syncFromGateway(db);
        // Seven minus the lift and minus the single door of cell 103 leaves 5.
        assertEquals(5, DoorsDatabaseUtil.queryAllDoors(db).size());
        assertEquals(0, DoorsDatabaseUtil.queryCellDoors(db, 103).size());
        // The sync deletes the cell row as well as its doors, leaving two cells.
        assertEquals(2, CellsDatabaseUtil.queryCells(db).size());
        assertNull(CellsDatabaseUtil.queryCellInfoById(db, 103));
        manager.closeDatabase();
    }
}
