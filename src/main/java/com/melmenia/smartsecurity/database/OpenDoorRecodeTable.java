/*
 * Defines a SQLite table of door-opening records, with create and drop statements run by
 * SmartDatabaseHelper. Each row holds a device id, a phone number, a time, a cell id and a day
 * time, and every column except the phone number is INTEGER.
 */
package com.melmenia.smartsecurity.database;

import android.provider.BaseColumns;

public class OpenDoorRecodeTable implements BaseColumns {

    public static final String TABLE_NAME = "open_door_recode_table";
    public static final String COLUMN_NAME_DEVICE_ID = "device_id";
    /**
     * The Java name says NAME, but the column is phone_num and is stored as TEXT.
     */
    public static final String COLUMN_NAME_PHONE_NAME = "phone_num";
    public static final String COLUMN_NAME_TIME = "time";
    public static final String COLUMN_NAME_CELL_ID = "cell_id";
    public static final String COLUMN_NAME_DAY_TIME = "day_time";

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY," +
                    COLUMN_NAME_DEVICE_ID + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_PHONE_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_TIME + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CELL_ID + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_DAY_TIME + INT_TYPE + " )";
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;
}
