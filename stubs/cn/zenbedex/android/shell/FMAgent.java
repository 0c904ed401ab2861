// Stand-in for the fraud (device-fingerprint) SDK's facade cn.zenbedex.android.shell.FMAgent. The
// real SDK profiles the device in its native core and reports to the vendor's servers; the stand-in
// profiles what it is given (package, environment, options) on a worker thread and answers with a
// blackbox token digested from it, so the same install and options give the same token.
package cn.zenbedex.android.shell;

import android.content.Context;

import app.codec.util.HexUtil;
import cn.zenbedex.android.shell.inter.FMCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public final class FMAgent {
    public static final String ENV_PRODUCTION = "production";
    public static final String ENV_SANDBOX = "sandbox";

    public static final String STATUS_UNINIT = "uninit";
    public static final String STATUS_COLLECTING = "collecting";
    public static final String STATUS_PROFILING = "profiling";
    public static final String STATUS_SUCCESSFUL = "successful";
    public static final String STATUS_FAILED = "failed";

    public static final String OPTION_APP_NAME = "appName";
    public static final String OPTION_PARTNER_CODE = "partnerCode";
    public static final String OPTION_DOMAIN = "domain";
    public static final String OPTION_INSTALLPACKAGES_ENABLE = "installPackagesEnable";

    public static volatile String mStatus = STATUS_UNINIT;
    public static volatile FMCallback mfmCallBack;
    /** What the last init was given; the blackbox is digested from it. */
    public static volatile String mProfile;

    private FMAgent() {
    }

    public static String getInitStatus() {
        return mStatus;
    }

    public static synchronized void initWithCallback(Context context, String env, Map<String, Object> options, FMCallback callback) {
        mfmCallBack = callback;
        mStatus = STATUS_COLLECTING;
        String profile = context.getPackageName() + "|" + env + "|" + new TreeMap<>(options == null ? Map.of() : options);
        new Thread(() -> {
            mStatus = STATUS_PROFILING;
            mProfile = profile;
            mStatus = STATUS_SUCCESSFUL;
            FMCallback cb = mfmCallBack;
            if (cb != null) {
                cb.onEvent(onEvent(context));
            }
        }, "FMAgent-profile").start();
    }

    /** The blackbox, or null before a successful init. */
    public static String onEvent(Context context) {
        if (!STATUS_SUCCESSFUL.equals(mStatus)) {
            return null;
        }
        try {
            return HexUtil.toHex(MessageDigest.getInstance("SHA-256").digest(mProfile.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
