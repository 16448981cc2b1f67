/*
 * Defines the SQLite table of doors, with statements to create and drop it. Each row has a text
 * door id, the integer cell id it belongs to, a name, a type, a valid date, a last click time, a
 * status and a delete flag.
 */
package com.melmenia.smartsecurity.database;

import android.provider.BaseColumns;

/**
 * SQL语句规则表
 */
public class DoorsTable implements BaseColumns{
    public static final String TABLE_NAME = "door_info";
    public static final String COLUMN_NAME_DOOR_ID = "door_id";
    public static final String COLUMN_NAME_CELL_ID = "cell_id";
    public static final String COLUMN_NAME_DOOR_NAME = "door_name";
    public static final String COLUMN_NAME_DOOR_TYPE = "door_type";
    public static final String COLUMN_NAME_DOOR_VALID_DATE = "door_valid_date";
    public static final String COLUMN_NAME_DOOR_CLICK_TIME = "door_click_time";
    public static final String COLUMN_NAME_DOOR_STATUS = "door_status";
    public static final String COLUMN_NAME_FLAG = "delete_flag";

    /**
     * The quotes and trailing space are part of the SQL text, so rows inserted without a click
     * time get that literal string as their value.
     */
    private static final String CLICK_TIME_DEFALUT_VALUE = "'1970-01-01 00:00:00' ";
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    private static final String ADD_DEFAULT_VALUE = " DEFAULT ";
    /**
     * Assembled, the click time column reads door_click_time TEXT DEFAULT '1970-01-01 00:00:00'
     * followed by the comma. The door id is TEXT while the cell id is INTEGER.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY," +
                    COLUMN_NAME_DOOR_ID + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CELL_ID + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_DOOR_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_DOOR_TYPE + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_DOOR_VALID_DATE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_DOOR_CLICK_TIME + TEXT_TYPE + ADD_DEFAULT_VALUE + CLICK_TIME_DEFALUT_VALUE + COMMA_SEP +
                    COLUMN_NAME_DOOR_STATUS + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_FLAG + INT_TYPE + " )";
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

}
