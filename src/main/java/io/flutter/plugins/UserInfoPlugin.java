/*
 * Passes account state between Dart and native code over the account channel and stores it in the
 * same SharedPreferences file that the shared_preferences plugin uses from Dart. A static uid
 * cache and a static preferences handle are shared by all instances and static callers.
 * createPrefsIfNeeded must run before preferences is used: the getters that take a Context call it
 * themselves, but setIsTestEnv and the setUid branch depend on attach or registerWith having run
 * it first.
 */
package io.flutter.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talrivan.cupid.CupidLauncher;
import com.talrivan.cupid.utils.PrivacyUtils;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 用于原生与flutter之间用户相关的信息传递
 * 例如传递测试域名选择值
 */
public class UserInfoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public static final String NAME = "com.talrivan.cupid/account";
    public MethodChannel channel;

    public static void registerWith(FlutterActivity activity) {

        if (activity.hasPlugin(NAME)) {
            return;
        }

        UserInfoPlugin plugin = new UserInfoPlugin();
        MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(plugin);
        createPrefsIfNeeded(activity);
    }


    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
        createPrefsIfNeeded(binding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    public static void setUid(String uid) {
        sUid = uid;
    }

    public static boolean isChinese(char c) {
       // Tests one UTF-16 char against 0x4E00 to 0x9FBB, so '中' passes while 'a' or the full-width
       // comma 0xFF0C fails.
       return c >= 0x4e00 && c <= 0x9fbb;
    }


    /**
     * 判断字符串是否全部是中文
     */
    public static boolean isAllChineseCharacter(String str) {
        // Null and "" both give false, so an empty string is never reported as all Chinese.
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        char[] charArray = str.toCharArray();
        for (char ch : charArray) {
            boolean chinese = isChinese(ch);
            if (!chinese) {
                return false;
            }
        }
        return true;
    }

    public static void setIsTestEnv(boolean isTest) {
        preferences.edit()
                .putBoolean(KEY_IS_TEST_ENV, isTest)
                .commit();
    }


    public static boolean isNetworkDebugEnable(Context context) {
        createPrefsIfNeeded(context);
        // The "flutter." prefix matches how the shared_preferences plugin stores keys written from
        // Dart, so this reads a flag set on the Dart side.
        return preferences.getBoolean("flutter.key_enable_network_debug", false);
    }


    public static String getUid(Context context) {
        String uid = sUid;
        // The in-memory value wins, and the stored one is read only while the cache is empty, as
        // it is after a process restart.
        if (TextUtils.isEmpty(uid)) {
            createPrefsIfNeeded(context);
            uid = preferences.getString(KEY_UID, "");
        }
        return uid;
    }

    public static boolean getIsTestEnv(Context context) {
        createPrefsIfNeeded(context);
        // Reports a test environment when the flag was never written.
        return preferences.getBoolean(KEY_IS_TEST_ENV, true);
    }

    public static void createPrefsIfNeeded(Context context) {
        if (preferences == null) {
            // Uses the application context so the static handle does not keep an Activity alive.
            preferences = context.getApplicationContext()
                    .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("setUid")) {
            String uid = call.argument("uid");
            if (uid != null) {
                // The launcher gets the old cached uid before the cache and preferences are
                // overwritten, so it sees both values.
                CupidLauncher.onUidChanged(sUid, uid);
                setUid(uid);
                preferences.edit()
                        .putString(KEY_UID, uid)
                        .commit();
            }
        } else if (call.method.equals("isTestEnv")) {
            try {
                // Unboxing a missing argument throws, the catch swallows it, and the call still
                // succeeds with null.
                boolean isTestEnv = call.argument("isTestEnv");
                setIsTestEnv(isTestEnv);
            } catch (Exception e) {
                e.getMessage();
            }
        }else if (call.method.equals("checkIsChineseCharacter")) {
            String content = call.argument("content");
            result.success(isAllChineseCharacter(content));
            // Returns early so the result is not answered a second time below.
            return;
        }
        else if (call.method.equals("clearAgreed")) {
            PrivacyUtils.clearAgreed();
            CupidLauncher.onConsentCleared();
        }
        result.success(null);
    }

    // shared_preferences插件使用的key
    public static final String SHARED_PREFERENCES_NAME = "FlutterSharedPreferences";
    public static final String KEY_IS_TEST_ENV = "key_is_test_env";
    public static final String KEY_UID = "network_uid";
    public static String sUid = "";
    public static SharedPreferences preferences;
}
