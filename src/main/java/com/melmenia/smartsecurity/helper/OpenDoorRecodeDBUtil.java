/*
 * Stores door-open records per cell and device, and reads them back grouped by calendar day. Each
 * insert also saves day_time: the time in seconds of local midnight for that open's day. Day
 * lookups and grouping match on that column. Device ids are stored as the trimmed string of their
 * bytes, and every query converts its byte array the same way, so inserts and lookups agree. Times
 * are seconds, not milliseconds.
 */
package com.melmenia.smartsecurity.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melmenia.smartsecurity.bean.OpenDoorRecodeInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

public class OpenDoorRecodeDBUtil {

    /**
     * Inserts the whole list in one transaction, so a failure part way leaves none of the batch
     * committed. An empty list commits nothing new.
     */
    public static void insertRecodes(SQLiteDatabase database , int cellId , List<OpenDoorRecodeInfo> infos) {
        if(database == null || !database.isOpen() )
            return;
        database.beginTransaction();
        try {
            for(OpenDoorRecodeInfo info : infos){
                insertRecode(database , cellId , info);
            }
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }

    }

    /**
     * Builds one row from a record and inserts it. Rows differ only in cell_id, device_id,
     * phone_num, time and the derived day_time.
     */
    private static void insertRecode(SQLiteDatabase database , int cellId , OpenDoorRecodeInfo info){
        ContentValues values = new ContentValues();
        values.put("cell_id" , cellId);
        values.put("device_id" , new String(info.getDeviceId()).trim());
        values.put("phone_num" , String.valueOf(info.getPhoneNum()));
        values.put("time" , info.getTime());
        //根据开门时间来截取时间
        long time = info.getTime() * 1000l;
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        String todayTime = simpleFormat.format(time);
        try {
            // Formatting to a date-only pattern and parsing it back drops the hours. For example,
            // an open at 09:15 becomes that day's 00:00 in the default time zone, so every open on
            // one day gets the same day_time.
            Date date = simpleFormat.parse(todayTime);
            int day =(int) (date.getTime() / 1000l);
            values.put("day_time" , day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        database.insert("open_door_recode_table" , null , values);
    }

    /**
     * Returns a map with one entry, keyed by the day_time string of startTime's day. Its list
     * holds that day's records for the cell and device with time strictly before startTime, newest
     * first. The list is empty when none match.
     */
    public static Map<String , List<OpenDoorRecodeInfo>> queryRecodesByDayTime(SQLiteDatabase database , int cellId , byte[] devId , long startTime){
        if(database == null || !database.isOpen() )
            return null;
        Map<String , List<OpenDoorRecodeInfo>> results = new HashMap<>();
        long time = startTime * 1000l;
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(time);
        // Rebuilds local midnight of startTime's day, matching the value insertRecode stores in
        // day_time.
        DateTime dateTime = new DateTime(today.get(Calendar.YEAR) , today.get(Calendar.MONTH) + 1 ,
                today.get(Calendar.DAY_OF_MONTH) , 0 ,0);
        //当天零点的秒数，与day_time一致
        int day = (int) (dateTime.getMillis() / 1000l);
        // Uses "time < ?", not "<=", so the record at startTime itself is left out.
        Cursor cursor = database.query("open_door_recode_table" ,new String[]{"phone_num" , "time"} , "cell_id=? AND device_id=? AND day_time=? AND time < ?" , new String[]{cellId +"" , new String(devId).trim() , day+"" , startTime +""} , null , null ,"time DESC");
        try {
            List<OpenDoorRecodeInfo> list = new ArrayList<>();
            while (cursor.moveToNext()){
                String phoneNum = cursor.getString(0);
                int openTime = cursor.getInt(1);
                OpenDoorRecodeInfo info = new OpenDoorRecodeInfo();
                // The returned records reuse the caller's devId array rather than the stored
                // string.
                info.setDeviceId(devId);
                info.setPhoneNum(Long.valueOf(phoneNum));
                info.setTime(openTime);
                list.add(info);
            }
            results.put(day + "" ,list);
        }finally {
            cursor.close();
        }
        return results;
    }


    /**
     * The aggregate returns one row even when nothing matches, so -1 comes back when the database
     * is null or closed.
     */
    public static int queryMaxOpenRecodeTime(SQLiteDatabase database , int cellId, byte[] devId){
        if(database == null || !database.isOpen() )
            return -1;
        int maxTime = -1;
        Cursor cursor = database.rawQuery("SELECT MAX(time) FROM open_door_recode_table WHERE cell_id=? AND device_id=?" , new String[]{cellId + "" , new String(devId).trim()});
        try {
            if(cursor.moveToNext()){
                maxTime = cursor.getInt(0);
            }
        }finally {
            cursor.close();
        }
        return maxTime;
    }

    public static int queryMinOpenRecodeTime(SQLiteDatabase database , int cellId, byte[] devId){
        if(database == null || !database.isOpen())
            return -1;
        int minTime = -1;
        Cursor cursor = database.rawQuery("SELECT MIN(time) FROM open_door_recode_table WHERE cell_id=? AND device_id=?" , new String[]{cellId + "" , new String(devId).trim()});
        try {
            if(cursor.moveToNext()){
                minTime = cursor.getInt(0);
            }
        }finally {
            cursor.close();
        }
        return minTime;
    }

    /**
     * Deletes every record for all cells and devices.
     */
    public static void clearRecodeData(SQLiteDatabase database ){
        if(database == null || !database.isOpen() )
            return;
        database.delete("open_door_recode_table" ,null , null);
    }

    /**
     * Lists each distinct day for the cell and device, then runs one query per day to fill its
     * records. The LinkedHashMap keeps keys in the cursor's row order. Keys are day_time strings,
     * in the same form queryRecodesByDayTime uses.
     */
    public static Map<String , List<OpenDoorRecodeInfo>> queryGroupByDay(SQLiteDatabase database , int cellId , byte[] devId){
        if(database == null || !database.isOpen())
            return null;
        Cursor cursor = database.query("open_door_recode_table" , new String[]{"day_time"} , "cell_id=? AND device_id=?" , new String[]{"" + cellId , new String(devId).trim()} , "day_time" ,null ,"time DESC");
        Map<String , List<OpenDoorRecodeInfo>> results = new LinkedHashMap<>();
        while (cursor.moveToNext()){
            String day = cursor.getString(0);
            List<OpenDoorRecodeInfo> infos = queryAllRecodesByDayTime(database, cellId, devId, day);
            results.put(day , infos);
        }
        cursor.close();
        return results;
    }

    /**
     * Returns one day's records, newest first. It returns null only when the database is unusable,
     * and an empty list when the day has no rows.
     */
    private static List<OpenDoorRecodeInfo> queryAllRecodesByDayTime(SQLiteDatabase database , int cellId , byte[] devId , String day){
        if(database == null || !database.isOpen())
            return null;
        List<OpenDoorRecodeInfo> infos = new ArrayList<>();
        Cursor cursor = database.query("open_door_recode_table" ,new String[]{"phone_num" , "time"} , "cell_id=? AND device_id=? AND day_time=?" ,
                new String[]{cellId + "" , new String(devId).trim() , day} , null ,null , "time DESC");
        try {
            while (cursor.moveToNext()){
                String phoneNum = cursor.getString(0);
                int openTime = cursor.getInt(1);
                OpenDoorRecodeInfo info = new OpenDoorRecodeInfo();
                info.setDeviceId(devId);
                info.setPhoneNum(Long.valueOf(phoneNum));
                info.setTime(openTime);
                infos.add(info);
            }
        }finally {
            cursor.close();
        }
        return infos;
    }
}
