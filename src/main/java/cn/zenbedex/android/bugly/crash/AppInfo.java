/*
 * Keeps crash records as files in a "TDCrash" folder inside the app's cache directory.
 * createCrashFile names each file crash_<package without dots>_<millis>.dat. listCrashFiles finds
 * those files again by that prefix, and readFileLines or readFileBytes reads one back as text.
 * Call ensureDir first, because createNewFile throws IOException when the folder does not exist.
 */
package cn.zenbedex.android.bugly.crash;

import android.content.Context;

import cn.zenbedex.android.bugly.util.CloseUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AppInfo {

    /**
     * The result of mkdirs is ignored, so a failure here only shows up later in createCrashFile.
     */
    public static void ensureDir(Context context) {
        String crashDir = getCrashDir(context);
        File fDir = new File(crashDir);
        if (!fDir.exists()) {
            fDir.mkdirs();
        }
    }

    public static File createCrashFile(Context context, String packageName) throws IOException {
        String crashDir = getCrashDir(context);
        long currentTimeMillis = System.currentTimeMillis();
        String formattedName = packageName.replace(".", "");
        // Example: package "com.foo.app" at 12345 ms gives TDCrash/crash_comfooapp_12345.dat.
        String sb = crashDir + File.separator + "crash_" + formattedName + "_" + currentTimeMillis + ".dat";
        File file = new File(sb);
        // Two calls in the same millisecond return the same existing file instead of failing.
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }


    public static String readFileLines(File file) {
        StringBuilder res = new StringBuilder();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String line;
            // readLine strips line endings, so every line, including the last, gets a "\n", and
            // "\r\n" becomes "\n".
            while ((line = br.readLine()) != null) {
                res.append(line);
                res.append("\n");
                // stop once roughly 60 KB have been collected
                if (res.length() > (60 * 1024)) {
                    break;
                }
            }
        } catch (Throwable e) {
            CloseUtils.closeQuietly(fis);
            CloseUtils.closeQuietly(isr);
            CloseUtils.closeQuietly(br);
            return res.toString();
        }
        CloseUtils.closeQuietly(fis);
        CloseUtils.closeQuietly(isr);
        CloseUtils.closeQuietly(br);
        return res.toString();
    }

    public static String readFileBytes(File file) {
        StringBuilder res = new StringBuilder();
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            InputStreamReader reader = new InputStreamReader(bis);
            // Reads the whole file with no size cap, 1024 characters at a time, in the platform
            // default charset.
            char[] buffer = new char[1024];
            int length;
            while ((length = reader.read(buffer)) != -1) {
                res.append(buffer, 0, length);
            }
        } catch (Throwable e) {
            CloseUtils.closeQuietly(fis);
            CloseUtils.closeQuietly(bis);
            return res.toString();
        }
        CloseUtils.closeQuietly(fis);
        CloseUtils.closeQuietly(bis);
        return res.toString();
    }

    public static ArrayList listCrashFiles(String crashDir, String packageName) {
        ArrayList resultFiles = new ArrayList<File>();
        File dir = new File(crashDir);
        if (!dir.exists()) {
            return resultFiles; // returns empty list if dir not found
        }
        File[] files = dir.listFiles();
        if (files == null) return resultFiles;

        // Filters files whose names start with: crash_<packageName without dots>
        String pkgNoDot = packageName.replace(".", "");
        // The prefix for "a.b" is "crash_ab", so it also matches files made for "a.bc".
        String startPrefix = "crash_" + pkgNoDot;

        for (File file : files) {
            String fname = file.getName();
            boolean matches = fname.startsWith(startPrefix);
            // Folders are skipped, and the order follows listFiles.
            if (file.isFile() && matches) {
                resultFiles.add(file);
            }
        }
        return resultFiles;
    }

    public static boolean isCinfoFile(String filename) {
        // The suffix check is case-sensitive.
        return filename.endsWith(".cinfo");
    }

    public static String getCrashDir(Context context) {
        String cacheDir = context.getCacheDir().getAbsolutePath();
        return cacheDir + File.separator + "TDCrash";
    }

}
