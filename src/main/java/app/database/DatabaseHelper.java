/*
 * Opens SQLite databases either through the standard helper or, unless raw, directly from a file
 * in the shared database directory, keeping that file's handle until close.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {
    // Database file under StorageUtils.getDatabaseDir(); null means the default database location is used.
    public File databaseFile;

    private SQLiteDatabase fileDatabase;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, boolean isRaw) {
        super(context, name, factory, version);
        // When not raw, an empty file named after the database is created immediately.
        this.databaseFile = isRaw ? null : StorageUtils.createFile(StorageUtils.getDatabaseDir(), name);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase database = (databaseFile == null) ? super.getReadableDatabase() : openFileDatabase();
        // onCreate runs on every call, not only on first creation, so it must cope with existing
        // tables.
        this.onCreate(database);
        return database;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase database = (databaseFile == null) ? super.getWritableDatabase() : openFileDatabase();
        this.onCreate(database);
        return database;
    }

    @Override
    public synchronized void close() {
        if (fileDatabase != null && fileDatabase.isOpen()) {
            fileDatabase.close();
        }
        // Cleared so the next get reopens the file.
        fileDatabase = null;
        super.close();
    }

    private synchronized SQLiteDatabase openFileDatabase() {
        if (fileDatabase == null || !fileDatabase.isOpen()) {
            // Opened directly, so version and onUpgrade are never applied; readable and writable
            // calls share this handle.
            fileDatabase = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        }
        return fileDatabase;
    }
}
