/*
 * Opens a SQLite database whose schema is made of the five table classes in this package.
 * newInstance derives the file name and the schema version. SQLiteOpenHelper calls onCreate for a
 * new file and onUpgrade when the stored version is lower. onUpgrade drops every table and
 * recreates it empty.
 */
package com.melmenia.smartsecurity.database;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.SmartApplication;

/**
 * 数据库帮助工具类
 */
public class SmartDatabaseHelper extends SQLiteOpenHelper {

    private SmartDatabaseHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);
    }

    public static SQLiteOpenHelper newInstance(Activity activity) {
        SmartApplication application = (SmartApplication)activity.getApplication();
        // The file name is the application's phoneStr, then the app name, then .db. A phone string
        // P and app name N give the file P N .db joined without separators, so each phone string
        // gets its own database file.
        String databaseName = application.phoneStr + activity.getResources().getString(R.string.app_name) + ".db";

        PackageManager pm = activity.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The app's versionCode becomes the schema version, so any release with a higher code
        // triggers onUpgrade. 100 is used only when the package lookup fails.
        int version = 100;
        if (pi != null) {
            version = pi.versionCode; // 版本号
        }
        return new SmartDatabaseHelper(activity, databaseName, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DoorsTable.SQL_CREATE_ENTRIES);
        db.execSQL(CellsTable.SQL_CREATE_ENTRIES);
        db.execSQL(PersonTable.SQL_CREATE_ENTRIES);
        db.execSQL(AuthorCellTable.SQL_CREATE_ENTRIES);
        db.execSQL(OpenDoorRecodeTable.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped before onCreate recreates it, so all stored rows are lost on
        // upgrade.
        if (newVersion > oldVersion) {
            db.execSQL(DoorsTable.SQL_DELETE_ENTRIES);
            db.execSQL(CellsTable.SQL_DELETE_ENTRIES);
            db.execSQL(PersonTable.SQL_DELETE_ENTRIES);
            db.execSQL(AuthorCellTable.SQL_DELETE_ENTRIES);
            db.execSQL(OpenDoorRecodeTable.SQL_DELETE_ENTRIES);
            onCreate(db);
        }
    }
}
