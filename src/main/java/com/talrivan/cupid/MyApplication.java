/*
 * Prepares each app process at startup. attachBaseContext runs the bootstrap, registers the
 * application with GlobalContext, then calls handleWebviewDir. On Android P and later, that gives
 * any process other than the main one its own WebView data directory and probes the directory's
 * lock file. onCreate registers GlobalContext again, and only in the main process starts
 * CupidLauncher and the memory observer.
 */
package com.talrivan.cupid;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.talrivan.cupid.utils.ProcessUtil;
import com.tencent.chat.flutter.push.tencent_cloud_chat_push.application.TencentCloudChatPushApplication;

import com.quavatro.cyvozo.tracker.utils.ProcessUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import bootstrap.core.AppBootstrap;

public class MyApplication extends TencentCloudChatPushApplication {

    /**
     * 处理api28以上 webview data问题
     */
    private void configWebViewCacheDirWithAndroidP() {
        // 解决Android P上WebView多进程问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 获取 application 进程名
            String processName = getProcessName();
            // The main process keeps the default WebView directory, and only other processes get a
            // suffix.
            if (!getPackageName().equals(processName)) {
                // 给webview的目录设置一个新名字
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public static void createFile(File file, boolean delete) {
        try {
            // A file is created only when delete is true and it is absent, so a caller passing a
            // failed delete result leaves the file untouched.
            if (delete && !file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before any WebView use in the process, which is why attachBaseContext calls it. The
     * main process keeps an empty suffix. Other processes use their name, or the package name if
     * the name is empty. For example, "com.talrivan.cupid:push" checks
     * app_webview_com.talrivan.cupid:push/webview_data.lock.
     */
    public static void handleWebviewDir(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            String suffix = "";
            String processName = Application.getProcessName();
            // A null process name does not equal the package name, so it takes this branch and
            // falls back to the package name.
            if (!TextUtils.equals(context.getPackageName(), processName)) {
                if (TextUtils.isEmpty(processName)) {
                    processName = context.getPackageName();
                }
                WebView.setDataDirectorySuffix(processName);
                suffix = "_" + processName;
            }
            tryLockOrRecreateFile(context, suffix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static void tryLockOrRecreateFile(Context context, String suffix) {
        String lockFilePath = context.getDataDir().getAbsolutePath() + "/app_webview" + suffix + "/webview_data.lock";

        File lockFile = new File(lockFilePath);
        if (lockFile.exists()) {
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw")) {
                FileChannel channel = randomAccessFile.getChannel();
                // tryLock returns null when another process holds an overlapping lock. On success
                // the lock is released at once, so this only probes whether the file is free.
                FileLock fileLock = channel.tryLock();
                if (fileLock != null) {
                    fileLock.close();
                } else {
                    // The file is held elsewhere, so it is deleted and recreated empty. It is
                    // recreated only if the delete succeeded.
                    createFile(lockFile, lockFile.delete());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Opening or locking failed, so the file is deleted if present and recreated
                // empty.
                createFile(lockFile, lockFile.exists() && lockFile.delete());
            }
        }
    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs after super.attachBaseContext so the base context is set before bootstrap and
        // GlobalContext use this.
        AppBootstrap.attach(this);
        com.quavatro.cyvozo.base.utils.GlobalContext.setAppContext(this);
        com.quavatro.cyvozo.base.utils.GlobalContext.setApplication(this);
        handleWebviewDir(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.quavatro.cyvozo.base.utils.GlobalContext.setAppContext(this);
        com.quavatro.cyvozo.base.utils.GlobalContext.setApplication(this);
        // Launcher startup and memory callbacks run only in the main process. Secondary processes
        // stop after the GlobalContext registration.
        if (ProcessUtil.isMainProcess(getApplicationContext())) {
            com.quavatro.cyvozo.base.utils.GlobalContext.setAppContext(this);
            com.quavatro.cyvozo.base.utils.GlobalContext.setApplication(this);
            CupidLauncher.onAppCreate();

            registerMemoryCallback();
        }
    }

    /**
     * 注册内存监听
     */
    private void registerMemoryCallback() {
        String processName = ProcessUtils.getCurrentProcessName(this);
        String packageName = this.getPackageName();
        // The process name is checked again here, and registration happens only when both names
        // are non-empty and equal.
        if (!TextUtils.isEmpty(processName) && !TextUtils.isEmpty(packageName) && packageName.equals(processName)) {
            // 注册
            registerComponentCallbacks(new MemoryObserver());
        }
    }

}
