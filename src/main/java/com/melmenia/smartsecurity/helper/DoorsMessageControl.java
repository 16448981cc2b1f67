/*
 * Applies one door message to the local database: its door list goes to the door table and its
 * cell list to the cell table. Both updates share one transaction. If either throws, nothing
 * commits. A null or closed database, or a null message, makes the call do nothing.
 */
package com.melmenia.smartsecurity.helper;

import android.database.sqlite.SQLiteDatabase;

import com.melmenia.smartsecurity.bean.CellInfo;
import com.melmenia.smartsecurity.bean.DoorInfo;
import com.melmenia.smartsecurity.bean.DoorMessage;

import java.util.List;

public class DoorsMessageControl {
    public static void executeDoorMessageUpdate(SQLiteDatabase database , DoorMessage message){
        if(database == null || !database.isOpen() || message == null)
            return;
        database.beginTransaction();
        try {
            List<DoorInfo> doorInfos = message.getDoorInfos();
            List<CellInfo> cellInfos = message.getCellInfos();
            //门禁数据库门禁
            DoorsDatabaseUtil.updateDoorsData(database , doorInfos);
            //小区门禁
            CellsDatabaseUtil.updateCellsData(database , cellInfos);
            // Reached only if both updates return normally. Without this call, endTransaction
            // rolls back both tables.
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
    }
}
