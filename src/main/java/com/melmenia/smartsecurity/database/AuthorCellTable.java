/*
 * Holds the table name, column names and the create and drop statements for a SQLite table of cell
 * ids, cell names and an integer flag; SmartDatabaseHelper runs the create statement on a new
 * database and the drop statement before recreating on upgrade.
 */
package com.melmenia.smartsecurity.database;

import android.provider.BaseColumns;

public class AuthorCellTable implements BaseColumns {
    public static final String TABLE_NAME = "author_cell_table";
    public static final String COLUMN_NAME_CELL_ID = "cell_id";
    public static final String COLUMN_NAME_CELL_NAME = "cell_name";
    public static final String COLUMN_NAME_FLAG = "flag";

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * The _ID column comes from BaseColumns and becomes the integer primary key.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY," +
                    COLUMN_NAME_CELL_ID + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_CELL_NAME + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_FLAG + INT_TYPE + " )";
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;
}
