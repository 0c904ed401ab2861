/*
 * Decides whether a throwable should be saved and, if so, writes its full stack trace to a new
 * crash file. handleException is the entry point: in debug mode every throwable is recorded,
 * otherwise only those whose message or own stack frames mention the SDK package name. It relies
 * on ContextHolder for a context and on SdkConfig for the package name.
 */
package cn.zenbedex.android.bugly.crash;

import android.content.Context;
import android.text.TextUtils;

import cn.zenbedex.android.bugly.ContextHolder;
import cn.zenbedex.android.bugly.config.SdkConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CrashHandler {

    /**
     * The message is checked first, then each frame's text, e.g. "cn.x.Foo.bar(Foo.java:10)"
     * matches package "cn.x". Causes' frames are not scanned.
     */
    private boolean isFromSdk(Throwable ex) {
        String exMsg = ex.getMessage();
        String pkg = SdkConfig.getPackageName();

        if (!TextUtils.isEmpty(exMsg) && exMsg.contains(pkg)) {
            return true;
        }

        StackTraceElement[] trace = ex.getStackTrace();
        for (int i = 0; i < trace.length; ++i) {
            StackTraceElement e = trace[i];
            if (e != null && e.toString().contains(pkg)) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldRecord(Throwable ex) {
        return isDebugMode() || isFromSdk(ex);
    }

    /**
     * IOExceptions are printed and dropped, so a failed write never escapes handleException.
     */
    private void saveCrash(Throwable error) {
        Context context = ContextHolder.getContext();
        AppInfo.ensureDir(context); // ensure location
        try {
            File crashFile = AppInfo.createCrashFile(context, SdkConfig.getPackageName());
            writeStackTrace(error, crashFile);
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        }
    }

    public void handleException(Throwable ex) {
        if (shouldRecord(ex)) {
            saveCrash(ex);
        }
    }

    private boolean isDebugMode() {
        return SdkConfig.isDebug();
    }

    /**
     * FileWriter truncates any existing content, and printStackTrace also writes the cause chain.
     * Closing the PrintWriter closes the wrapped writers too.
     */
    private void writeStackTrace(Throwable ex, File crashFile) throws IOException {
        FileWriter fw = new FileWriter(crashFile);
        BufferedWriter bw = new BufferedWriter(fw);
        PrintWriter pw = new PrintWriter(bw);
        ex.printStackTrace(pw);
        pw.flush();
        pw.close();
    }

}
