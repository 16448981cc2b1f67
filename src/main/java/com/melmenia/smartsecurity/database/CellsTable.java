/*
 * Defines a SQLite table of cell data: id, name, owner valid date, owner type, valid days, monthly
 * fee, a family number switch and an update flag, with statements to create and drop it that
 * SmartDatabaseHelper runs from its create and upgrade hooks.
 */
package com.melmenia.smartsecurity.database;

import android.provider.BaseColumns;

public class CellsTable implements BaseColumns {
    public static final String TABLE_NAME = "cell_info";
    public static final String COLUMN_NAME_CELL_NAME = "cell_name";
    public static final String COLUMN_NAME_CELL_ID = "cell_id";
    public static final String COLUMN_NAME_CELL_VALID_DAYS = "cell_valid_days";
    public static final String COLUMN_NAME_CELL_MONTH_FEE = "cell_month_fee";
    public static final String COLUMN_NAME_CELL_FAMILY_NUM_ENABLE = "cell_family_num_enable";
    public static final String COLUMN_NAME_CELL_OWNER_VALID_DATE = "cell_owner_valid_date";
    public static final String COLUMN_NAME_OWNER_TYPE = "owner_type";
    /**
     * The Java name says FLAG, but the column it names is update_flag.
     */
    public static final String COLUMN_NAME_FLAG = "update_flag";

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * The owner valid date is kept as TEXT while every other field is INTEGER. This is a plain
     * CREATE TABLE without IF NOT EXISTS, so running it on a database that already has the table
     * fails; SmartDatabaseHelper runs it only on a fresh database or after the matching drop.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY," +
                    COLUMN_NAME_CELL_ID + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CELL_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CELL_OWNER_VALID_DATE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_OWNER_TYPE + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CELL_VALID_DAYS + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CELL_MONTH_FEE + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CELL_FAMILY_NUM_ENABLE + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_FLAG + INT_TYPE + " )";
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;
}
