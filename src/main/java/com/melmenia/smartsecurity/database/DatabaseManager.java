/*
 * Shares one writable SQLite connection among callers through a reference count. Each openDatabase
 * call must be paired with one closeDatabase or closeAndChangeDatabase call. The connection is
 * opened only when the count goes from zero to one and closed only when it falls back to zero.
 */
package com.melmenia.smartsecurity.database;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * The helper is built from the first activity passed in, and later activities are ignored. A
     * new database name is only picked up after closeAndChangeDatabase has cleared the singleton.
     */
    public static synchronized DatabaseManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = SmartDatabaseHelper.newInstance(activity);
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if(mOpenCounter.incrementAndGet() == 1) {
            if(mDatabaseHelper != null) {
                mDatabase = mDatabaseHelper.getWritableDatabase();
            }
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {
            if(mDatabase != null) {
                mDatabase.close();
                mDatabase = null;
            }
        }
    }

    /**
     * When the last user closes, it also drops the helper and the singleton, so the next
     * getInstance builds a new helper and with it a newly derived file name.
     */
    public synchronized void closeAndChangeDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {
            if(mDatabase != null) {
                mDatabase.close();
                mDatabase = null;
            }
            mDatabaseHelper = null;
            instance = null;
        }
    }

    /**
     * Returns null once closeAndChangeDatabase has cleared the helper.
     */
    public String getDatabaseName() {
        return mDatabaseHelper != null ? mDatabaseHelper.getDatabaseName() : null;
    }
}
