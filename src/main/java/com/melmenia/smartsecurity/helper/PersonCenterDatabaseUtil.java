/*
 * Keeps the signed-in person's profile as a single row of person_info. Reads take the first row.
 * updatePersionalDatas inserts when the table is empty and otherwise overwrites every row with the
 * given values. The name is trimmed before it is saved.
 */
package com.melmenia.smartsecurity.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melmenia.smartsecurity.bean.PersonCenterInfo;

/**
 * 类功能描述：个人信息中心数据库接口类
 */

public class PersonCenterDatabaseUtil {

    /**
     * 插入对象估值存入数据库
     */
    public static int updatePersonInfoToDB(SQLiteDatabase database , PersonCenterInfo obj){
        // The result is -1 for a null or closed database and 0 for a null obj. Otherwise it is
        // insert's return value: the new row id, or -1 if the insert failed.
        int value = 0;
        if(database == null || !database.isOpen())
            return -1;
        if (obj != null) {
            ContentValues values = new ContentValues();
            values.put("person_name", obj.getPersonName().trim());
            values.put("person_phone", obj.getPersonPhone());
            values.put("person_type", obj.getOwnerType());
            values.put("person_address", obj.getWorkAddress());
            values.put("police_badge", obj.getBadge());
            value += database.insert("person_info", null, values);
        }
        return value;
    }


    /**
     * 查询人员信息
     */
    public static PersonCenterInfo queryPersonInfoByCellId(SQLiteDatabase database){
        if(database == null || !database.isOpen())
            return null;
        PersonCenterInfo info = null;
        Cursor cursor = database.query("person_info" , new String[]{"person_name" , "person_phone" ,  "person_type" , "person_address" , "police_badge"} , null , null , null ,null , null, null);
        if(cursor != null ){
            // Only the first row is read. An empty table returns null.
            if(cursor.moveToNext()){
                info = new PersonCenterInfo();
                info.setPersonName(cursor.getString(cursor.getColumnIndexOrThrow("person_name")));
                info.setPersonPhone(cursor.getLong(cursor.getColumnIndexOrThrow("person_phone")));
                info.setOwnerType(cursor.getInt(cursor.getColumnIndexOrThrow("person_type")));
                info.setWorkAddress(cursor.getString(cursor.getColumnIndexOrThrow("person_address")));
                info.setBadge(cursor.getString(cursor.getColumnIndexOrThrow("police_badge")));
            }
            cursor.close();
        }
        return info;
    }

    /**
     * Acts as an upsert. It first checks whether any row exists, and if none does it delegates to
     * the insert path.
     */
    public static void updatePersionalDatas(SQLiteDatabase database , PersonCenterInfo info) {
        if(database == null || !database.isOpen())
            return;
        Cursor cursor = database.query("person_info" , new String[]{"person_name"} , null , null , null ,null , null);
        // A null or empty cursor means no profile yet, so it inserts, closing any cursor first.
        if(cursor == null || !cursor.moveToNext()){
            if(cursor != null) cursor.close();
            updatePersonInfoToDB(database , info);
            return;
        }
        cursor.close();
        ContentValues values = new ContentValues();
        // Expects info to be non-null with a non-null name. It is dereferenced here without a
        // check.
        values.put("person_name", info.getPersonName().trim());
        values.put("person_phone", info.getPersonPhone());
        values.put("person_type", info.getOwnerType());
        values.put("person_address", info.getWorkAddress());
        values.put("police_badge", info.getBadge());
        // The update has no where clause, so it rewrites every row in the table.
        database.update("person_info" , values , null , null);
    }


}
