/*
 * Holds process-wide settings and counters as public static fields that other classes, such as
 * LoginSdk, read and assign directly. Only the AtomicInteger counters give atomic updates. Every
 * other field is a plain static with no locking.
 */
package app.login.sdk;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginSdkConfig {

    public static String initUrl = "https://sy.cl2m.cn/flash/accountInit/v4";

    public static String operator = "CMCC";

    public static boolean assertEnabled = true;
    public static boolean debug = false;

    public static boolean networkCheck = false;
    public static String contractUrl = "https://wap.cmpassport.com/resources/html/contract.html";

    // 登录方式
    public static int loginType = 1;
    public static String protocolName = "中国移动认证服务条款";
    // 获取预登录手机号
    public static String maskedPhone = "130****0000";
    public static int preLoginMode = 2;

    public static int defaultState = 0;
    public static String thinInitUrl = "https://sy.cl2m.cn//flash/thin/accountInit/v3";
    /**
     * The four counters start from defaultState, which is 0. Because they are AtomicInteger,
     * threads can increment them without taking a lock.
     */
    public static AtomicInteger loginCount = new AtomicInteger(defaultState);
    public static AtomicInteger preLoginCount = new AtomicInteger(defaultState);
    public static AtomicInteger authCount = new AtomicInteger(defaultState);
    public static AtomicInteger requestCount = new AtomicInteger(defaultState);
    /**
     * Stays at -1 until LoginSdk.setPreLoginTimeout stores a value supplied by the caller.
     */
    public static int preLoginTimeout = -1;
    public static int maxRetry = 0;
    public static int retryTimes = 0;

    public static ArrayList<String> pendingLogs = new ArrayList<>();

    public static String sdkVersion = "2";
    public static boolean fullReport = true;

    public static boolean verbose = true;
    public static boolean optimizeEnabled = true;
    public static boolean nativeEnabled = true;
    public static boolean publicEnabled = true;
    public static boolean returnEnabled = true;
    public static boolean staticEnabled = true;
    public static boolean switchEnabled = true;
}
