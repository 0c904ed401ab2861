package com.quavatro.cyvozo.atom.meta;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quavatro.cyvozo.atom.utils.MetaDataFetcher;

/**
 * Atom 的基础配置, 来自 AndroidManifest.xml:
 * appId is meta-data ik_appid (checked by {@link AppIdMeta}, which throws on a missing or bad value),
 * appToken is meta-data ik_token, cv is the ik_appid cv prefix followed by the app's versionName.
 * cc and lc stay null here: channel values reach AtomManager through its Builder.
 */
public class AtomMeta {

    public static final String META_KEY_IK_TOKEN = "ik_token";

    public String appToken;

    public String appId;

    public String cv;

    public String cc;

    public String lc;

    public static AtomMeta obtainFrom(Context context) {
        AppIdMeta appIdMeta = AppIdMeta.obtainFrom(context);
        AtomMeta meta = new AtomMeta();
        meta.appId = appIdMeta.appId;
        meta.appToken = MetaDataFetcher.getString(context, META_KEY_IK_TOKEN);
        String versionName = getVersionName(context);
        if (versionName != null) {
            meta.cv = appIdMeta.cvPrefix + versionName;
        }
        return meta;
    }

    private static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
