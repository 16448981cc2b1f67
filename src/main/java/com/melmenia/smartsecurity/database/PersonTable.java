/*
 * Defines the SQLite table of people, with create and drop statements. Each row holds a name, a
 * phone, a type, an address, badge text and a delete flag.
 */
package com.melmenia.smartsecurity.database;

import android.provider.BaseColumns;

public class PersonTable implements BaseColumns {
    public static final String TABLE_NAME = "person_info";
    public static final String COLUMN_NAME_PERSON_NAME = "person_name";
    public static final String COLUMN_NAME_PERSON_PHONE = "person_phone";
    public static final String COLUMN_NAME_PERSON_TYPE = "person_type";
    public static final String COLUMN_NAME_PERSON_ADDR = "person_address";
    public static final String COLUMN_NAME_POLICE_BADGE = "police_badge";
    public static final String COLUMN_NAME_FLAG = "delete_flag";

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * This create uses IF NOT EXISTS, so it is a no-op on a database that already has the table.
     * The phone column has INTEGER affinity, so SQLite stores a phone string that looks like a
     * number as an integer, and any leading zero is lost.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY," +
                    COLUMN_NAME_PERSON_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_PERSON_PHONE + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_PERSON_TYPE + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_PERSON_ADDR + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_POLICE_BADGE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_FLAG + INT_TYPE + " )";
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;
}
