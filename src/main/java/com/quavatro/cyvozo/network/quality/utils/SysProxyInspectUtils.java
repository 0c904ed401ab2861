/*
 * Reports which JVM proxy system properties are currently set, reading them fresh on every call
 * with no cached state. getProxyStatusDescription runs the four per-protocol checks in a fixed
 * order (ftp, http, https, socks) and joins the labels of those that pass with semicolons. Each
 * per-protocol check passes its host and port property names to hasSystemProxy, which decides
 * whether that pair describes a proxy.
 */
package com.quavatro.cyvozo.network.quality.utils;

import android.text.TextUtils;

import java.util.LinkedList;

public class SysProxyInspectUtils {

    // system properties for ftp, http, https, socks proxy
    private static final String SYS_FTP_PROPERTY_HOST = "ftp.proxyHost";
    private static final String SYS_FTP_PROPERTY_PORT = "ftp.proxyPort";

    private static final String SYS_HTTP_PROPERTY_HOST = "http.proxyHost";
    private static final String SYS_HTTP_PROPERTY_PORT = "http.proxyPort";

    private static final String SYS_HTTPS_PROPERTY_HOST = "https.proxyHost";
    private static final String SYS_HTTPS_PROPERTY_PORT = "https.proxyPort";

    private static final String SYS_SOCKS_PROPERTY_HOST = "socksProxyHost";
    private static final String SYS_SOCKS_PROPERTY_PORT = "socksProxyPort";

    // public methods for inspect system proxy
    //===============================================================================================

    /**
     * 返回系统代理的状态信息描述
     *
     * @return 空字符串，无代理。存在代理，将包含各自代理的字符描述，并用分号分隔，例如：http;https;socket
     */
    public static String getProxyStatusDescription() {
        LinkedList<String> descriptions = new LinkedList<>();
        if (hasFtpProxy()) {
            descriptions.add("ftp");
        }

        if (hasHttpProxy()) {
            descriptions.add("http");
        }

        if (hasHttpsProxy()) {
            descriptions.add("https");
        }

        if (hasSocksProxy()) {
            // The SOCKS label is "socket", not "socks", so anything parsing this description must
            // match that spelling.
            descriptions.add("socket");
        }

        // no proxy
        if (descriptions.isEmpty()) {
            // No proxy yields an empty string, never null.
            return "";
        }

        // For example, if only the http and https pairs are set, the result is "http;https".
        String description = TextUtils.join(";", descriptions);
        return description;
    }

    /**
     * 判断系统是否启用了代理监听
     */
    public static boolean hasFtpProxy() {
        return hasSystemProxy(SYS_FTP_PROPERTY_HOST, SYS_FTP_PROPERTY_PORT);
    }

    public static boolean hasHttpProxy() {
        return hasSystemProxy(SYS_HTTP_PROPERTY_HOST, SYS_HTTP_PROPERTY_PORT);
    }

    public static boolean hasHttpsProxy() {
        return hasSystemProxy(SYS_HTTPS_PROPERTY_HOST, SYS_HTTPS_PROPERTY_PORT);
    }

    public static boolean hasSocksProxy() {
        return hasSystemProxy(SYS_SOCKS_PROPERTY_HOST, SYS_SOCKS_PROPERTY_PORT);
    }

    /**
     * 根据系统代理属性判断是否设置了代理
     */
    public static boolean hasSystemProxy(String hostProperty, String portProperty) {
        // Blank property names are caller errors. This check sits outside the try, so the
        // exception reaches the caller instead of being turned into false.
        if (TextUtils.isEmpty(hostProperty) || TextUtils.isEmpty(portProperty)) {
            throw new IllegalArgumentException("参数不允许出现空值");
        }

        try {
            String host = System.getProperty(hostProperty);
            String port = System.getProperty(portProperty);
            if (port == null) {
                // A missing port becomes -1 so parsing succeeds and the pair reads as unset.
                port = "-1";
            }

            // A non-numeric port such as "abc" throws NumberFormatException, which the catch below
            // turns into false.
            int portValue = Integer.parseInt(port);

            // check host valid
            if (TextUtils.isEmpty(host) || portValue == -1) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            // 异常时视为未设置代理
        }

        // Reached only when reading or parsing a property threw.
        return false;
    }

}
