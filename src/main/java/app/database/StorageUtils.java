/*
 * Resolves and creates the directory and empty files used for database storage, under the app
 * context's private files or cache directory. The database directory is computed once and cached
 * in a static field.
 */
package app.database;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
    public static File databaseDir = null;
    public static Context appContext;
    public final static String fileSeparator = File.separator;

    public static File getDatabaseDir() {
        if (StorageUtils.databaseDir == null) {
            // appContext must be set before the first call, since getStorageDir reads its
            // directories; the result is kept even if appContext changes later.
            StorageUtils.databaseDir = getStorageDir(appContext, getAppName() + fileSeparator + "database");
        }
        return StorageUtils.databaseDir;
    }

    public static String getAppName() {
        return appContext != null ? "acmecorp" : "acmesdk_2460";
    }

    public static File createFile(File parent, String child) {
        File file = new File(parent, child);
        try {
            if (!file.exists()) {
                // Exceptions are only printed, so the returned File may not exist on disk.
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    // Uses the app's private files directory when external storage is mounted, otherwise the app's cache directory.
    public static File getStorageDir(Context context, String dir) {
        String storageState = Environment.getExternalStorageState();
        File storageDir = storageState.equals(Environment.MEDIA_MOUNTED)
                ? new File(context.getFilesDir(), dir)
                : new File(context.getCacheDir(), dir);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return storageDir;
    }
}
