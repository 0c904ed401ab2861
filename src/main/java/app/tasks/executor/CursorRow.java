package app.tasks.executor;

import android.database.Cursor;

/**
 * Row position and total together with the cursor they refer to.
 */
public class CursorRow {

    public final int rowIndex;
    public final int rowCount;

    public final Cursor cursor;

    /**
     * Values are stored as given; no check that rowIndex lies within rowCount.
     */
    public CursorRow(int rowIndex, int rowCount, Cursor cursor) {
        this.rowIndex = rowIndex;
        this.rowCount = rowCount;
        this.cursor = cursor;
    }
}
