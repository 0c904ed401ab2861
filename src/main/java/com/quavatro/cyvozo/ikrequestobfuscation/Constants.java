package com.quavatro.cyvozo.ikrequestobfuscation;

import java.nio.charset.Charset;
import java.util.Base64;

public class Constants {
    public final static String TAG = new String(Base64.getDecoder().decode("SW5LZVJlcXVlc3RPYmZ1c2NhdGlvbg=="), Charset.defaultCharset());
    /**
     * Matched by substring anywhere in the host in isHitHost, unlike the three hosts below that
     * must match exactly.
     */
    public final static String ztapiDot = new String(Base64.getDecoder().decode("enRhcGku"), Charset.defaultCharset());
    /**
     * Appended to the random body head before hashing to form the per-request body key in
     * EncodedRequestBody.
     */
    public final static String salt = new String(Base64.getDecoder().decode("YXd2bg=="), Charset.defaultCharset());

    public final static String qaMeeshowHost = new String(Base64.getDecoder().decode("cWFhcGkubWVlc2hvdy5jb20="), Charset.defaultCharset());
    public final static String sgApiMeeshowHost = new String(Base64.getDecoder().decode("dHhzZy1hcGkubWVlc2hvdy5jb20="), Charset.defaultCharset());
    public final static String apiMeeshowHost = new String(Base64.getDecoder().decode("YXBpLm1lZXNob3cuY29t"), Charset.defaultCharset());
    /**
     * Host prefixes tested with startsWith in isTrackHost and isUploadHost.
     */
    public final static String sgMaidianDot = new String(Base64.getDecoder().decode("dHhzZy1tYWlkaWFuLg=="), Charset.defaultCharset());
    public final static String maidianDot = new String(Base64.getDecoder().decode("bWFpZGlhbi4="), Charset.defaultCharset());
    public final static String uploadDot = new String(Base64.getDecoder().decode("dXBsb2FkLg=="), Charset.defaultCharset());

    public final static String cvName = new String(Base64.getDecoder().decode("Y3Y="), Charset.defaultCharset());
    public final static String ikAppIdName = new String(Base64.getDecoder().decode("aWtfYXBwaWQ="), Charset.defaultCharset());
    /**
     * Encoded paths that isUploadHost and isTrackHost compare for exact equality.
     */
    public final static String uploadImagePath = new String(Base64.getDecoder().decode("L3VwbG9hZC9pbWFnZQ=="), Charset.defaultCharset());
    public final static String uploadMediaPath = new String(Base64.getDecoder().decode("L3VwbG9hZC9tZWRpYQ=="), Charset.defaultCharset());
    public final static String logUploadPath = new String(Base64.getDecoder().decode("L2xvZy91cGxvYWQ="), Charset.defaultCharset());
}
