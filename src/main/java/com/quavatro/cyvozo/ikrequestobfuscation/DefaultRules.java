package com.quavatro.cyvozo.ikrequestobfuscation;

import android.text.TextUtils;

import com.quavatro.cyvozo.atom.AtomManager;

import okhttp3.HttpUrl;

public class DefaultRules {

    public static boolean hasAtomQuery(HttpUrl seedUrl) {

        String reqCv = seedUrl.queryParameter(Constants.cvName);
        String reqAppId = seedUrl.queryParameter(Constants.ikAppIdName);

        String cv = AtomManager.getInstance().getAtomModel().getCv();
        String appId = AtomManager.getInstance().getAtomModel().getAppId();

        // Both parameters must be present, non-empty and equal to the model's current values. A
        // request whose cvName parameter is X passes only when the model reports exactly X, and
        // likewise for the app id.
        return reqCv != null && !reqCv.isEmpty() && reqCv.equals(cv)
                && reqAppId != null && !reqAppId.isEmpty() && reqAppId.equals(appId);
    }

    public static boolean isHitHost(HttpUrl seedUrl) {
        // The flag becomes true on any match, so the method returns true for a matching host and
        // false otherwise.
        boolean notHitHost = false;
        String phost = seedUrl.host();
        if (TextUtils.isEmpty(phost)) {
            return false;
        }
        // The first rule is a substring test; the other three need the whole host to be equal.
        if (phost.contains(Constants.ztapiDot)) {
            notHitHost = true;
        } else if (phost.equals(Constants.qaMeeshowHost)) {
            notHitHost = true;
        } else if (phost.equals(Constants.sgApiMeeshowHost)) {
            notHitHost = true;
        } else if (phost.equals(Constants.apiMeeshowHost)) {
            notHitHost = true;
        }
        return notHitHost;
    }

    public static boolean isTrackHost(HttpUrl seedUrl) {
        boolean trackHost = false;
        String phost = seedUrl.host();
        String ppath = seedUrl.encodedPath();
        if (TextUtils.isEmpty(phost)
                || TextUtils.isEmpty(ppath)) {
            return false;
        }
        // The host must start with one of the two prefixes and the encoded path must equal
        // logUploadPath exactly, so a trailing slash or an extra segment fails.
        trackHost = (phost.startsWith(Constants.maidianDot)
                || phost.startsWith(Constants.sgMaidianDot))
                && !TextUtils.isEmpty(ppath)
                && ppath.equals(Constants.logUploadPath);
        return trackHost;
    }

    public static boolean isUploadHost(HttpUrl seedUrl) {
        boolean uploadHost = false;
        String phost = seedUrl.host();
        String ppath = seedUrl.encodedPath();
        if (TextUtils.isEmpty(phost)
                || TextUtils.isEmpty(ppath)) {
            return false;
        }
        // Only the image or media upload path on a host beginning with uploadDot qualifies, with
        // exact path equality.
        uploadHost = phost.startsWith(Constants.uploadDot)
                && !TextUtils.isEmpty(ppath)
                && (ppath.equals(Constants.uploadImagePath)
                || ppath.equals(Constants.uploadMediaPath));
        return uploadHost;
    }
}
