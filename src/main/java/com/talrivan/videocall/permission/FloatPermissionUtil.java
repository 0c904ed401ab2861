/*
 * Checks and requests the permission to draw over other apps, choosing a path by Android version
 * and vendor ROM. On Android 6.0 and later, both the check and the request use the standard
 * overlay setting, reached through reflection on Settings. Meizu ROMs are the exception and always
 * go to the Meizu helper. Below 6.0, each call walks the same ROM order (MIUI, Meizu, Huawei, 360,
 * OPPO) and hands off to that ROM's helper. Every request path passes
 * REQUEST_FLOAT_PERMISSION_CODE, so the calling activity can match the returning result in
 * onActivityResult.
 */
package com.talrivan.videocall.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.talrivan.videocall.permission.rom.HuaweiUtils;
import com.talrivan.videocall.permission.rom.MeizuUtils;
import com.talrivan.videocall.permission.rom.MiuiUtils;
import com.talrivan.videocall.permission.rom.OppoUtils;
import com.talrivan.videocall.permission.rom.QikuUtils;
import com.talrivan.videocall.permission.rom.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FloatPermissionUtil {
    public static final String TAG = "FloatPermissionUtil";
    /**
     * Request code handed to each permission screen launched from this class; the caller's
     * onActivityResult compares against it to recognise the return from settings.
     */
    public static final int REQUEST_FLOAT_PERMISSION_CODE = 9527;

    //检查是否有悬浮权限
    public static boolean checkFloatPermission(Activity mActivity) {
        return checkPermission(mActivity);
    }

    //申请悬浮权限
    public static void requestFloatPermission(Activity mActivity) {
        // Below 6.0 there is no standard overlay permission screen, so the request depends on the
        // vendor ROM; if none of the five checks match, nothing is opened and the caller gets no
        // result back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomUtils.checkIsMiuiRom()) {
                miuiROMPermissionApply(mActivity);
            } else if (RomUtils.checkIsMeizuRom()) {
                meizuROMPermissionApply(mActivity);
            } else if (RomUtils.checkIsHuaweiRom()) {
                huaweiROMPermissionApply(mActivity);
            } else if (RomUtils.checkIs360Rom()) {
                ROM360PermissionApply(mActivity);
            } else if (RomUtils.checkIsOppoRom()) {
                oppoROMPermissionApply(mActivity);
            }
        } else {
            commonROMPermissionApply(mActivity);
        }
    }

    //xiaomi
    public static void miuiROMPermissionApply(Activity mActivity) {
        MiuiUtils.applyMiuiPermission(mActivity, REQUEST_FLOAT_PERMISSION_CODE);
    }

    //meizu
    public static void meizuROMPermissionApply(Activity mActivity) {
        MeizuUtils.applyPermission(mActivity, REQUEST_FLOAT_PERMISSION_CODE);
    }

    //huawei
    public static void huaweiROMPermissionApply(Activity mActivity) {
        HuaweiUtils.applyPermission(mActivity, REQUEST_FLOAT_PERMISSION_CODE);
    }

    //qiku
    public static void ROM360PermissionApply(Activity mActivity) {
        QikuUtils.applyPermission(mActivity, REQUEST_FLOAT_PERMISSION_CODE);
    }

    //oppo
    public static void oppoROMPermissionApply(Activity mActivity) {
        OppoUtils.applyOppoPermission(mActivity, REQUEST_FLOAT_PERMISSION_CODE);
    }

    //6.0+
    public static void commonROMPermissionApply(Activity mActivity) {
        // Meizu is tested first, so its own settings path is used even on 6.0 and later.
        if (RomUtils.checkIsMeizuRom()) {
            meizuROMPermissionApply(mActivity);
        } else {
            // Guards the reflective call below, which needs an API present only from 6.0; if it
            // throws, the error is logged and no screen opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    commonROMPermissionApplyInternal(mActivity);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to open overlay permission settings", e);
                }
            }
        }
    }

    public static void commonROMPermissionApplyInternal(Activity mActivity) throws NoSuchFieldException, IllegalAccessException {
        Class clazz = Settings.class;
        // The action constant is static, so it is read with get(null); if the field is absent,
        // NoSuchFieldException goes to the caller.
        Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        String action = (String) field.get(null);

        // A null or empty action leaves no screen to target, so nothing is launched.
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent(action);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package: URI points the settings screen at this app rather than at the list of
            // all apps.
            intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
            mActivity.startActivityForResult(intent, REQUEST_FLOAT_PERMISSION_CODE);
        }
    }

    public static boolean checkPermission(Activity mActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0才用动态权限
            return commonROMPermissionCheck(mActivity);
        } else {
            if (RomUtils.checkIsMiuiRom()) {
                return miuiPermissionCheck(mActivity);
            } else if (RomUtils.checkIsMeizuRom()) {
                return meizuPermissionCheck(mActivity);
            } else if (RomUtils.checkIsHuaweiRom()) {
                return huaweiPermissionCheck(mActivity);
            } else if (RomUtils.checkIs360Rom()) {
                return qikuPermissionCheck(mActivity);
            } else if (RomUtils.checkIsOppoRom()) {
                return oppoROMPermissionCheck(mActivity);
            }
        }
        // Reached only below 6.0 when no known ROM matches; commonROMPermissionCheck then skips
        // the reflective check and returns true, so an unrecognised old ROM counts as already
        // permitted.
        return commonROMPermissionCheck(mActivity);
    }

    public static boolean huaweiPermissionCheck(Activity mActivity) {
        return HuaweiUtils.checkFloatWindowPermission(mActivity);
    }

    public static boolean miuiPermissionCheck(Activity mActivity) {
        return MiuiUtils.checkFloatWindowPermission(mActivity);
    }

    public static boolean meizuPermissionCheck(Activity mActivity) {
        return MeizuUtils.checkFloatWindowPermission(mActivity);
    }

    public static boolean qikuPermissionCheck(Activity mActivity) {
        return QikuUtils.checkFloatWindowPermission(mActivity);
    }

    public static boolean oppoROMPermissionCheck(Activity mActivity) {
        return OppoUtils.checkFloatWindowPermission(mActivity);
    }

    public static boolean commonROMPermissionCheck(Activity mActivity) {
        // Meizu is tested first even on 6.0 and later, as in commonROMPermissionApply, so the
        // check and the request use the same helper.
        if (RomUtils.checkIsMeizuRom()) {
            return meizuPermissionCheck(mActivity);
        } else {
            // Starts as true; below 6.0, and whenever the reflective lookup or call throws, this
            // value is what gets returned.
            Boolean result = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Class clazz = android.provider.Settings.class;
                    // canDrawOverlays is static, so invoke gets null as its target and the
                    // activity as the Context argument.
                    Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                    result = (Boolean) canDrawOverlays.invoke(null, mActivity);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
            }
            return result;
        }
    }
}
