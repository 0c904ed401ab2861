/*
 * A custom chat message type for the io.rong IM library that carries an article card: image URL,
 * title, digest, a jump URI, a send timestamp and an extra string. The annotation registers it
 * under the tag "LX:ArticleMsg" as counted and persisted. It has two serialized forms. encode and
 * the byte[] constructor map it to UTF-8 JSON with a "body" object plus optional "user" and
 * "mentionedInfo". writeToParcel and the Parcel constructor carry it through a Parcel in one fixed
 * field order.
 */
package com.talrivan.cupid;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章消息，可以发送自己定义格式的文章消息
 */
@MessageTag(value = "LX:ArticleMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class LxArticleMessage extends MessageContent {
    public static final String TAG = "LxArticleMessage";

    public String title;
    public String digest;
    public String splashUrl;
    public String jumpUri; //跳转
    public String extra; //额外信息
    public long sendTimestamp;

    /**
     * Equivalent to the six-argument constructor. Note that splashUrl comes first in the argument
     * order, before title.
     */
    public static LxArticleMessage obtain(String splashUrl, String title, String digest, String jumpUri, long sendTimestamp, String extra) {
        LxArticleMessage model = new LxArticleMessage();
        model.setSplashUrl(splashUrl);
        model.setTitle(title);
        model.setDigest(digest);
        model.setJumpUri(jumpUri);
        model.setSendTimestamp(sendTimestamp);
        model.setExtra(extra);
        return model;
    }

    public LxArticleMessage(String splashUrl, String title, String digest, String jumpUri, long sendTimestamp, String extra) {
        this.setSplashUrl(splashUrl);
        this.setTitle(title);
        this.setDigest(digest);
        this.setJumpUri(jumpUri);
        this.setSendTimestamp(sendTimestamp);
        this.setExtra(extra);
    }

    public LxArticleMessage() {}

    /**
     * Never throws on bad input. Null data, a decoding failure or malformed JSON are only logged,
     * leaving the fields at their defaults: null strings and a timestamp of 0.
     */
    public LxArticleMessage(byte[] data) {
        if (data == null) {
            RLog.e(TAG, "data is null ");
            return;
        }
        String jsonStr = null;

        try {
            // The size limit is 40 * 1024 = 40960 bytes. Larger data is only logged and is still
            // decoded.
            if (data.length >= 40 * 1024) {
                RLog.e(TAG, "LxArticleMessage length is larger than 40KB, length :" + data.length);
            }
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        if (jsonStr == null) {
            RLog.e(TAG, "jsonStr is null ");
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // A missing "body", or one that is not an object, yields null. In that case only
            // "user" and "mentionedInfo" are read.
            JSONObject bodyObj = jsonObj.optJSONObject("body");
            if (bodyObj != null) {
                // Each has check leaves a field absent from the JSON at its current value, which
                // is null for a fresh instance.
                if (bodyObj.has("splash")) {
                    this.setSplashUrl(bodyObj.optString("splash"));
                }
                if (bodyObj.has("title")) {
                    this.setTitle(bodyObj.optString("title"));
                }
                if (bodyObj.has("digest")) {
                    this.setDigest(bodyObj.optString("digest"));
                }
                if (bodyObj.has("jump_uri")) {
                    this.setJumpUri(bodyObj.optString("jump_uri"));
                }
                if (bodyObj.has("send_timestamp")) {
                    // optLong gives 0 when the value cannot be read as a number.
                    this.setSendTimestamp(bodyObj.optLong("send_timestamp"));
                }
                if (bodyObj.has("extra")) {
                    this.setExtra(bodyObj.optString("extra"));
                }
            }
            if (jsonObj.has("user")) {
                // getJSONObject throws when "user" is not an object. The catch below then ends
                // parsing, so "mentionedInfo" is not read either, while body fields already set
                // are kept.
                this.setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("mentionedInfo")) {
                this.setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject bodyObj = new JSONObject();
            if (!TextUtils.isEmpty(this.getSplashUrl())) {
                bodyObj.put("splash", this.getSplashUrl());
            }
            if (!TextUtils.isEmpty(this.getTitle())) {
                bodyObj.put("title", this.getTitle());
            }
            if (!TextUtils.isEmpty(this.getDigest())) {
                bodyObj.put("digest", this.getDigest());
            }
            if (!TextUtils.isEmpty(this.getJumpUri())) {
                bodyObj.put("jump_uri", this.getJumpUri());
            }
            bodyObj.put("send_timestamp", this.getSendTimestamp());
            if (!TextUtils.isEmpty(this.getExtra())) {
                bodyObj.put("extra", this.getExtra());
            }
            jsonObj.put("body", bodyObj);

            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }
            if (this.getJsonMentionInfo() != null) {
                jsonObj.putOpt("mentionedInfo", this.getJsonMentionInfo());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        // Gives null only if UTF-8 encoding is unavailable. A JSONException above still yields
        // whatever was built before it failed.
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            RLog.e(TAG, "UnsupportedEncodingException " + e.getMessage());
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.getExtra());
        ParcelUtils.writeToParcel(dest, this.getSplashUrl());
        ParcelUtils.writeToParcel(dest, this.getTitle());
        ParcelUtils.writeToParcel(dest, this.getDigest());
        ParcelUtils.writeToParcel(dest, this.getJumpUri());
        ParcelUtils.writeToParcel(dest, this.getSendTimestamp());
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
        ParcelUtils.writeToParcel(dest, this.getMentionedInfo());
        // The boolean travels as an int, and the reader treats only 1 as true.
        ParcelUtils.writeToParcel(dest, isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getDestructTime());
    }

    public LxArticleMessage(Parcel in) {
        this.setExtra(ParcelUtils.readFromParcel(in));
        this.setSplashUrl(ParcelUtils.readFromParcel(in));
        this.setTitle(ParcelUtils.readFromParcel(in));
        this.setDigest(ParcelUtils.readFromParcel(in));
        this.setJumpUri(ParcelUtils.readFromParcel(in));
        this.setSendTimestamp(ParcelUtils.readLongFromParcel(in));
        this.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        this.setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
        this.setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        this.setDestructTime(ParcelUtils.readLongFromParcel(in));
    }

    /**
     * Parcel consumers rebuild instances through this creator, which hands the parcel to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<LxArticleMessage> CREATOR = new Parcelable.Creator<LxArticleMessage>() {
        @Override
        public LxArticleMessage createFromParcel(Parcel source) {
            return new LxArticleMessage(source);
        }

        @Override
        public LxArticleMessage[] newArray(int size) {
            return new LxArticleMessage[size];
        }
    };

    public String getTitle() {return title;}

    public void setTitle(String title) {this.title = title;}

    public String getDigest() {return digest;}

    public void setDigest(String digest) {this.digest = digest;}

    public String getSplashUrl() {return splashUrl;}

    public void setSplashUrl(String splashUrl) {this.splashUrl = splashUrl;}

    public String getJumpUri() {return jumpUri;}

    public void setJumpUri(String jumpUri) {this.jumpUri = jumpUri;}

    public long getSendTimestamp() {return sendTimestamp;}


    public void setSendTimestamp(long sendTimestamp) {this.sendTimestamp = sendTimestamp;}

    @Override
    public String getExtra() {return extra;}

    @Override
    public void setExtra(String extra) {this.extra = extra;}

    @Override
    public List<String> getSearchableWord() {
        List<String> list = new ArrayList<>();
        list.add(title);
        list.add(digest);
        return list;
    }

    @Override
    public String toString() {
        return "LxArticleMessage{" +
                "title='" + title + '\'' +
                ", digest='" + digest + '\'' +
                ", splashUrl='" + splashUrl + '\'' +
                ", jumpUri='" + jumpUri + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
