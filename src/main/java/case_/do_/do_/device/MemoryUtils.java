/*
 * Reports device memory as human-readable size strings. Available memory comes from
 * ActivityManager, and the total comes from the first line of /proc/meminfo.
 */
package case_.do_.do_.device;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtils {
    public static String getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(context, mi.availMem);
    }
    public static String getTotalMemory(Context context) {
        String path = "/proc/meminfo";
        long totalRAM = 0;
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader(path);
            br = new BufferedReader(fr, 8192);
            // The first meminfo line has the form "MemTotal: 3844084 kB", so splitting on
            // whitespace puts the kilobyte count at index 1.
            String[] array = br.readLine().split("\\s+");
            for (String s : array) {
                s = s + "\t";
            }
            // A missing file or read error leaves totalRAM at 0, so the result is a formatted zero
            // size.
            totalRAM = Long.valueOf(array[1]);
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {

        }
        // The count is in kilobytes, so multiplying by 1024 converts it to the bytes that
        // formatFileSize expects.
        return Formatter.formatFileSize(context, totalRAM * 1024);
    }
}
