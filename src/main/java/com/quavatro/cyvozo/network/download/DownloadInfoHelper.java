/*
 * SQLite helper for the download-task table, opened with the application context held by the HTTP
 * client manager. On first creation it builds the table and a unique index on taskKey in one
 * transaction. On upgrade from versions below 3 it rebuilds both, and from version 3 it adds the
 * priority column. Every schema change runs in a transaction whose exceptions are swallowed, so a
 * failed step rolls back without being reported.
 */
package com.quavatro.cyvozo.network.download;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavatro.cyvozo.network.http.OkHttpClientManager;

public class DownloadInfoHelper extends SQLiteOpenHelper {

    public static final String TAG = DownloadInfoHelper.class.getSimpleName();
    /**
     * Upgrades only act on old versions below 3 or exactly 3; any other old version leaves the
     * schema as it is.
     */
    public static final int DB_CACHE_VERSION = 4;
    public static final String DB_CACHE_NAME = "dowanload_server.db";
    public static final String TABLE_NAME = "download_table";

    /**
     * One row per task, keyed uniquely by taskKey. It holds the URL, target folder and path, file
     * name, progress, lengths, speed, state, priority, and the request stored as a blob.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + "(" + "_id"
            + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + "taskKey VARCHAR,"

            + " url VARCHAR,"
            + " targetFolder VARCHAR,"
            + " targetPath VARCHAR,"
            + " fileName VARCHAR,"

            + " progress REAL,"
            + " totalLength INTEGER,"
            + " downloadLength INTEGER,"


            + " networkSpeed INTEGER,"

            + " state INTEGER,"
            + " priority INTEGER DEFAULT 0,"

            + "downloadRequest BLOB)";

    // 下载cache唯一索引
    public static final String SQL_CREATE_UNIQUE_INDEX = "CREATE UNIQUE INDEX cache_unique_index ON "
            + TABLE_NAME
            + "(\"taskKey\")";


    public static final String SQL_DELETE_TABLE = "DROP TABLE " + TABLE_NAME;

    public static final String SQL_DELETE_UNIQUE_INDEX = "DROP INDEX cache_unique_index";

    /**
     * Needed only when upgrading from version 3, since the create statement already includes
     * priority.
     */
    public static final String SQL_ADD_PRIORITY_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN priority INTEGER DEFAULT 0";

    public DownloadInfoHelper() {
        super(OkHttpClientManager.getAppContext(), DB_CACHE_NAME, null, DB_CACHE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL(SQL_CREATE_TABLE); // Create Table
            db.execSQL(SQL_CREATE_UNIQUE_INDEX); // Create Index
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is swallowed; without setTransactionSuccessful, endTransaction rolls
            // back and no table exists.
            e.getMessage();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: from 2 to 4, oldVersion < 3 and newVersion > 2, so the index and table are
        // dropped and recreated, losing every stored row. From 3 to 4, only the priority column is
        // added.
        if (newVersion != oldVersion) {
            db.beginTransaction();
            try {
                if (oldVersion < 3) {
                    if (newVersion > 2) {
                        db.execSQL(SQL_DELETE_UNIQUE_INDEX); //Delete Index
                        db.execSQL(SQL_DELETE_TABLE); //Delete Table
                    }

                    db.execSQL(SQL_CREATE_TABLE); // Create Table
                    db.execSQL(SQL_CREATE_UNIQUE_INDEX); // Create Index
                } else if (oldVersion == 3) {
                    db.execSQL(SQL_ADD_PRIORITY_COLUMN);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.getMessage();
            } finally {
                db.endTransaction();
            }
        }
    }

}
