/*
 * Installs itself as the process-wide default uncaught-exception handler. For crashes whose text
 * contains the package prefix, it sends the trace with app-version and device details as a
 * tracking event, then passes the crash on to the handler that was installed before. init must run
 * first because it stores the context and the earlier handler. Reporting is checked against a
 * config switch at crash time, and infos is refilled in place on each report.
 */
package com.obronix.common.core.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quavatro.cyvozo.tracker.Trackers;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.core.impl.NvwaSdkConfigSwitch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 异常捕获 日志上报
 */
public class NvwaCrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Holds whatever handler was the default when init ran. Every crash is passed on to it, reported
     * or not.
     */
    public Thread.UncaughtExceptionHandler mDefaultHandler;// 系统默认的UncaughtException处理类
    /**
     * Created when the class loads; getInstance returns this same object.
     */
    public static NvwaCrashHandler INSTANCE = new NvwaCrashHandler();// CrashHandler实例
    public Context mContext;// 程序的Context对象
    /**
     * Keys are versionName, versionCode and Build field names. The map is reused across reports,
     * so later values overwrite earlier ones.
     */
    public Map<String, String> infos = new HashMap<String, String>();// 用来存储设备信息
    public DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");// 用于格式化日期,作为日志文件名的一部分
    public static final String TAG = "CrashHandler";

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static NvwaCrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // The current default is read before it is replaced, so the earlier handler is kept for
        // forwarding.
        mContext = context;
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Returns true only when the crash was reported. The previous handler is called either way.
        boolean isHandleException = handleException(ex);
        // If there was no earlier handler, nothing further happens after reporting.
        if (mDefaultHandler != null) {
            // 交给系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // A switch value of 0 turns reporting off; every crash still goes to the previous handler.
        if (0 == NvwaSdkConfigSwitch.getInstance().getCrashLogSwitch()) {// 关闭上报
            return false;
        }
        // printStackTrace already prints the cause chain; the loop appends each cause's trace once
        // more, so an exception with one cause includes that cause's frames twice.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = stringWriter.toString();
        String token = "com.obronix.common";
        // Only traces that contain this package prefix anywhere, causes included, are reported.
        // All other crashes only go to the previous handler.
        if (result.contains(token)) {
            // Uses the context stored by init.
            collectDeviceInfo(mContext);
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> entry : infos.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Each detail becomes one "key=value" line, such as "versionCode=12", placed
                // before the trace.
                sb.append(key + "=" + value + "\n");
            }
            sb.append(result);
            String ex_msg = "ex.getCause().getMessage()=" + sb;
            // 日志上报
            TrackCrashLogInfo info = new TrackCrashLogInfo();
            // The event carries only the app key and the combined details and trace.
            info.appkey = LiveCommonStorage.getAppKey();
            info.crash_info = sb.toString();
            Trackers.getInstance().sendTrackData(info);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名称
     */
    private String saveCrashInfo2File(StringBuffer sb) {
        try {
            long timestamp = System.currentTimeMillis();
            String time = formatter.format(new Date());
            // The name is the formatted time, a dash, the raw milliseconds and ".log"; any
            // exception while writing returns null instead of a name.
            String fileName = time + "-" + timestamp + ".log";
            // A "nvwacrash" folder under the app's files directory, created along with any missing
            // parents.
            File dir = new File(NvwaGlobalContext.getAppContext().getFilesDir() + "/nvwacrash");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(dir + "/" + fileName);
            fos.write(sb.toString().getBytes());
            fos.close();
            return fileName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // If the package is not found, the exception is swallowed and the version keys are
            // left as they were.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the text "null".
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reads Build's static fields by reflection with a null receiver. A field whose value is
        // null makes toString throw, and the catch skips just that field.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                String log = field.getName() + " : " + field.get(null);
            } catch (Exception e) {
            }
        }
    }
}
