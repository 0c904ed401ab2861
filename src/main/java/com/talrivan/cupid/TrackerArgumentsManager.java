/*
 * Holds a single shared set of values for tracking requests: the channel, a version string, the
 * Android ID passed through EncryptUtils.encrypt, the user id and the upload URL. smid, oaid and
 * oaid_um sit in public fields that setters overwrite, and getReleaseUploadUrl can rewrite the
 * static upload URL for all readers.
 */
package com.talrivan.cupid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.talrivan.cupid.utils.SPUtil;
import com.quavatro.cyvozo.logger.IKLog;

import channel.reader.util.core.ChannelReader;

import io.flutter.plugins.CommonBridgePlugin;
import io.flutter.plugins.UserInfoPlugin;

public class TrackerArgumentsManager {
    public static final String uploadUrlHost = "tracker.example";
    public static final String TEST_MAIDIAN_LOG_UPLOAD = "http://test-maidian.tracker.example/log/upload";
    public static String uploadUrl = "https://maidian.tracker.example/log/upload";

    public String smid = "";
    public String oaid = "";
    public String oaid_um = "";
    public String devi = null;

    /**
     * The instance is created on the first getInstance call, and class initialisation in the JVM
     * allows only one instance.
     */
    public static final class TrackerArgumentsManagerHolder {
        public static final TrackerArgumentsManager INSTANCE = new TrackerArgumentsManager();
    }

    public static TrackerArgumentsManager getInstance() {
        return TrackerArgumentsManagerHolder.INSTANCE;
    }

    public String getChannel(Context context) {
        String channel = ChannelReader.readChannel(context);
        // A null or empty channel from ChannelReader falls back to the fixed default.
        if (TextUtils.isEmpty(channel)) {
            channel = "TG000017151";
        }
        String channelStr = "channel=" + channel;
        return channel;
    }

    public String getCv(Context context) {
        String versionStr = "DUIYUANTONGCHENG1.0.0";
        try {
            PackageInfo pi = null;
            // For versionName 1.2.0 the result is DUIYUANTONGCHENG1.2.0_Android; if the package is
            // not found, it is DUIYUANTONGCHENG1.0.0_Android.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionStr = "DUIYUANTONGCHENG" + pi.versionName;
            versionStr += "_Android";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionStr += "_Android";
        }

        return versionStr;
    }

    public String getDevi(Context context) {
        // Computed once and cached in devi, and a null ANDROID_ID caches an empty string. devi is
        // set to empty before encrypting, so if encrypt throws, later calls return the empty
        // string.
        if (devi == null) {
            devi = "";
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            devi = androidId == null ? "" : com.talrivan.cupid.utils.EncryptUtils.encrypt(androidId);

        }
        return devi;
    }

    public String getSmid() {
        return smid;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setOaidUm(String oaid_um) {
        this.oaid_um = oaid_um;
        // The new value is also forwarded to CommonBridgePlugin.
        CommonBridgePlugin.getInstance().onGetOaidUm(oaid_um);
    }

    public String getOaidUm() {
        return this.oaid_um;
    }


    public void setSmid(String smid) {
        this.smid = smid;
    }

    public String getUid(Context context) {
        return UserInfoPlugin.getUid(context);
    }

    public String getReleaseUploadUrl(){
        String ipOptUrl = SPUtil.getDnsOptUrl();
        if (!TextUtils.isEmpty(ipOptUrl)) {
            // The first occurrence of uploadUrlHost is swapped for the stored value. The result is
            // written back to the static field, so it holds for later calls and for every reader
            // of uploadUrl.
            uploadUrl = uploadUrl.replaceFirst(uploadUrlHost, ipOptUrl);
        }
        IKLog.d("替换host", "原生 埋点getReleaseUploadUrl uploadUrl=" + uploadUrl);
        return uploadUrl;
    }


    private TrackerArgumentsManager() {
    }
}
