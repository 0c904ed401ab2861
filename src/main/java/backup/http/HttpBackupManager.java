package backup.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the HTTP backup URIs from the connection config ("single_backup_uri"); HttpBackupTask
 * polls them while the TCP channel is down.
 */
public class HttpBackupManager {

    public static volatile List<String> backupUris = new ArrayList<>();

    /**
     * Null and empty entries are skipped; a null or empty array keeps the URIs already held.
     */
    public static void setBackupUris(String[] uris) {
        if (uris == null || uris.length == 0) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (String uri : uris) {
            if (!TextUtils.isEmpty(uri)) {
                list.add(uri);
            }
        }
        if (!list.isEmpty()) {
            backupUris = list;
        }
    }

    public static String getBackupUri() {
        List<String> list = backupUris;
        return list.isEmpty() ? null : list.get(0);
    }
}
