/*
 * Sends an error log to a URL as a form-encoded HTTP POST and reports whether it succeeded.
 * sendTypeA and sendTypeB differ only in the trace type they pass. Each one calls buildParams to
 * collect AppInfo values, Build fields, a fingerprint-derived id, the network type and the time
 * into a map, then postParams turns the map into a body and sendRequest posts it. AppInfo.init
 * should run first, otherwise the SDK and app fields stay empty and postParams drops them.
 */
package cn.zenbedex.android.bugly.report;

import android.os.Build;
import android.text.TextUtils;
import android.util.StringBuilderPrinter;

import cn.zenbedex.android.bugly.info.AppInfo;
import cn.zenbedex.android.bugly.util.FingerprintParser;
import cn.zenbedex.android.bugly.util.IoUtils;
import cn.zenbedex.android.bugly.util.TextCodec;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @link 上报错误Log
 */

public class ErrorReporter {

    /**
     * Sent as the traceType parameter. These fields are public and not final, so other code can
     * change them.
     */
    public static int TRACE_TYPE_A = 2;
    public static int TRACE_TYPE_B = 3;

    public static String METHOD_POST = "POST";

    public static int HTTP_OK = 200;

    //发送Trace类型A的错误
    public static boolean sendTypeA(String url, String errorLog) {
        // Returns false only when building the parameters throws; network failures come back as
        // false from postParams instead.
        try {
            return postParams(url, buildParams(errorLog, TRACE_TYPE_A));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    //发送Trace类型B的错误
    public static boolean sendTypeB(String url, String errorLog) {
        try {
            return postParams(url, buildParams(errorLog, TRACE_TYPE_B));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static HashMap buildParams(String errorMsg, int traceType)
        throws UnsupportedEncodingException {

        // Sized for the fifteen keys put below.
        HashMap<String, String> params = new HashMap<String, String>(15);

        params.put("sdkName", AppInfo.getSdkName());
        params.put("sdkVersion", AppInfo.getSdkVersion());
        params.put("appName", AppInfo.getAppName());
        params.put("appVersion", AppInfo.getAppVersion());
        params.put("platform", "2");
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("releaseVersion", String.valueOf(Build.VERSION.SDK_INT));

        String cpuAbi = AppInfo.getCpuAbi();
        params.put("cpuHardware", cpuAbi);

        String buglyId = FingerprintParser.parse(Build.FINGERPRINT);
        params.put("buglyId", buglyId);
        params.put("productType", String.valueOf(AppInfo.getProductType()));
        params.put("traceType", String.valueOf(traceType));
        params.put("occurTime", String.valueOf(System.currentTimeMillis()));

        String networkType = IoUtils.getNetworkType();
        params.put("networkType", networkType);

        // errorMsg holds three lines: the id with the network type, then brand, model, release and
        // ABIs, then the caller's log.
        StringBuilder debugInfo = new StringBuilder();
        StringBuilderPrinter printer = new StringBuilderPrinter(debugInfo);

        printer.println(buglyId + ", " + networkType);
        printer.println(Build.BRAND + ", " + Build.MODEL + ", " + Build.VERSION.RELEASE + ", " + cpuAbi);
        printer.println(errorMsg);

        // The text is turned into bytes with the platform default charset, passed through
        // TextCodec.encode, and the result is read back as UTF-8.
        params.put("errorMsg", new String(TextCodec.encode(debugInfo.toString().getBytes()), "utf-8"));

        return params;
    }

    public static boolean postParams(String url, Map params) {
        boolean ret = false;
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String value = entry.getValue();
            // Null or empty values are skipped, so their key is left out of the body entirely.
            if (!TextUtils.isEmpty(value)) {
                try {
                    // If encoding fails, the raw value is sent instead.
                    value = URLEncoder.encode(value, "utf-8");
                } catch (Throwable ex) {

                }
                sb.append(entry.getKey()).append("=").append(value).append("&");
            }
        }

        // Removes the trailing "&", so {a=1, b="x y"} becomes "a=1&b=x+y". Pair order follows
        // HashMap iteration and is not fixed.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        try {
            // A malformed URL makes the method return false without any request being sent.
            ret = sendRequest(new URL(url), METHOD_POST, sb.toString().getBytes("utf-8"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static boolean sendRequest(URL url, String method, byte[] bytes) {

        boolean ret = false;
        OutputStream os = null;
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(1000 * 10);
            conn.setReadTimeout(1000 * 10);
            // Output must be enabled before getOutputStream can send a request body.
            conn.setDoOutput(true);
            conn.setRequestMethod(method);
            os = conn.getOutputStream();
            os.write(bytes);
            os.flush();

            // Only an exact 200 counts as success; any exception, including a timeout, is
            // swallowed below and leaves the result false.
            if (conn.getResponseCode() == HTTP_OK) {
                ret = true;
            }
        } catch (Throwable ex) {

        }
        // Always runs, also after an exception.
        IoUtils.closeQuietly(os);
        // conn is still null only when openConnection itself failed.
        if (conn != null) {
            conn.disconnect();
        }
        return ret;
    }
}
