/*
 * Keeps author_cell_table equal to the latest list of cells through a mark-and-sweep pass. Every
 * row is flagged 0, each incoming cell is updated or inserted with flag 1, and rows still at 0 are
 * deleted. The two single-row helpers always set flag to 1 so the rows they touch survive that
 * sweep. Reads return every cell sorted by cell_id.
 */
package com.melmenia.smartsecurity.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melmenia.smartsecurity.bean.PoliceCellInfo;

import java.util.ArrayList;
import java.util.List;

public class PoliceAuthorCellDBUtil {

    /**
     * Returns the new row id, or -1 for a null or closed database. Any insert failure also comes
     * back as -1.
     */
    public static long insertCellIntoDB(SQLiteDatabase database, PoliceCellInfo cellInfo) {
        long value = -1;
        if(database == null || !database.isOpen())
            return value;
        ContentValues values = new ContentValues();
        values.put("cell_id" , cellInfo.getCellId());
        values.put("cell_name" , cellInfo.getName());
        //flag 1插入的数据
        values.put("flag" , 1);
        value = database.insert("author_cell_table" , null , values);
        return value;
    }

    /**
     * Matches on cell_id and returns the number of rows changed, or -1 when the database is
     * unusable.
     */
    public static int updateCellFromDB(SQLiteDatabase database, PoliceCellInfo cellInfo) {
        int value = -1;
        if(database == null || !database.isOpen())
            return value;
        ContentValues values = new ContentValues();
        values.put("cell_name" , cellInfo.getName());
        //初始为1

        values.put("flag" , 1);
        value = database.update("author_cell_table" , values , "cell_id = ? " , new String[]{cellInfo.getCellId() +""});
        return value;
    }

    /**
     * Replaces the table contents with cells. A null or empty list leaves every row at flag 0, so
     * the final delete empties the table. Cells already present keep their rows and get the new
     * name.
     */
    public static void updateCellsData(SQLiteDatabase database , List<PoliceCellInfo> cells) {
        if(database == null || !database.isOpen())
            return;
        //标志位置0
        ContentValues values = new ContentValues();
        values.put("flag" , 0);
        // Marks every existing row stale before the incoming list is applied.
        database.update("author_cell_table" , values , null , null);
        //删除或者更新数据
        if(cells != null) {
            for (PoliceCellInfo cellInfo : cells) {
                // Looks up each cell_id to decide between update and insert. A null cursor is
                // treated as missing, so the cell is inserted.
                Cursor cursor = database.query("author_cell_table" , new String[]{"cell_id"} , "cell_id = ?" ,
                        new String[]{cellInfo.getCellId()+""} , null ,null , null);
                if(cursor != null ){
                    if(cursor.moveToNext()){
                        updateCellFromDB(database , cellInfo);
                    }else {
                        //没有插入
                        insertCellIntoDB(database , cellInfo);
                    }
                    cursor.close();
                }else {
                    insertCellIntoDB(database , cellInfo);
                }
            }
        }
        // Sweeps rows no incoming cell touched, since those are still flagged 0.
        database.delete("author_cell_table" , "flag = ?" ,
                new String[]{"0"});
    }

    /**
     * Returns null for a null or closed database or a null cursor. It returns an empty list when
     * the table has no rows.
     */
    public static List<PoliceCellInfo> queryPoliceCells(SQLiteDatabase database){
        if(database == null || !database.isOpen())
            return null;
        List<PoliceCellInfo> infos = null;
        Cursor cursor = database.query("author_cell_table" , new String[]{"cell_id" , "cell_name"} , null , null , null , null , "cell_id");
        if(cursor != null){
            infos = new ArrayList<>();
            while (cursor.moveToNext()){
                int cellId = cursor.getInt(0);
                String cellName = cursor.getString(1);
                PoliceCellInfo info = new PoliceCellInfo(cellName , cellId);
                infos.add(info);
            }
            cursor.close();
        }
        return infos;
    }
}
