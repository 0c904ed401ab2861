/*
 * Wraps one JSON string as a Rong IM message registered under "LX:VoiceMsg"; it holds no audio
 * itself, only that text plus the sender and mention info of the MessageContent base class. encode
 * writes a UTF-8 JSON object with body, user and mentionedInfo keys, and the byte[] constructor
 * reads back whichever are present. writeToParcel and the Parcel constructor, reached through
 * CREATOR, carry the same values through an Android Parcel in a fixed order.
 */
package com.talrivan.cupid;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "LX:VoiceMsg", flag = 3)
public class LxVoiceMessage extends MessageContent {

    /**
     * log tag
     */
    public static final String TAG = "LxVoiceMessage";

    /**
     * 消息内容，json格式
     */
    public String jsonBody;

    /**
     * 实例化方法
     * @param jsonBody json格式的消息内容
     * @return 返回经过实例化的对象
     */
    public static LxVoiceMessage obtain(String jsonBody) {

        LxVoiceMessage message = new LxVoiceMessage();
        message.setJsonBody(jsonBody);
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The body key is a literal here and in the byte[] constructor; both spellings must
            // stay equal or decoding drops the body.
            jsonObj.put("body", jsonBody);

            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());
            if (getJsonMentionInfo() != null)
                jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());
        }
        // 实际不会发生，不处理
        catch (JSONException e) {
        }
        try {
            // UTF-8 matches the charset the byte[] constructor decodes with.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取json格式的消息内容
     * @return 返回json格式的消息内容
     */
    public String getJsonBody() {
        return jsonBody;
    }

    @Override
    public List<String> getSearchableWord() {
        List<String> list = new ArrayList<>();
        // Search sees the raw JSON text as one term; a null body adds a null entry.
        list.add(this.jsonBody);
        return list;
    }

    /**
     * 设置json格式的消息内容
     * @param jsonBody json格式的消息内容
     */
    public void setJsonBody(String jsonBody) {

        this.jsonBody = jsonBody;
    }

    @Override
    public String toString() {
        return "LxVoiceMessage{" +
                "jsonBody='" + jsonBody + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written body, user, mentioned info; the Parcel constructor reads in that same order.
        ParcelUtils.writeToParcel(dest, getJsonBody());
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    /**
     * 读方法
     */
    public static final Parcelable.Creator<LxVoiceMessage> CREATOR = new Parcelable.Creator<LxVoiceMessage>() {
        @Override
        public LxVoiceMessage createFromParcel(Parcel source) {
            // Passes the Parcel to the constructor that reads the three values back.
            return new LxVoiceMessage(source);
        }

        @Override
        public LxVoiceMessage[] newArray(int size) {
            return new LxVoiceMessage[size];
        }
    };

    /**
     * 描述当前Parcelable实例的编码，通常会返回0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 默认构造函数
     */
    public LxVoiceMessage() {

    }

    /**
     * 构造函数
     * @param in 编码后的消息数据
     */
    public LxVoiceMessage(byte[] in) {

        JSONObject jsonObj = null;

        try {
            String jsonStr = new String(in, "UTF-8");
            jsonObj = new JSONObject(jsonStr);

            // Checked with has() so a missing body leaves jsonBody null instead of the empty
            // string optString gives for absent keys.
            if (jsonObj.has("body")) {
                setJsonBody(jsonObj.optString("body"));
            }

            // A user value that is not an object throws, and the catch then skips mentionedInfo
            // but keeps the body.
            if (jsonObj.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));

            if (jsonObj.has("mentionedInfo"))
                setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));

        } catch (JSONException e) {
            // 格式错误时忽略
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public LxVoiceMessage(String jsonBody) {
        // Equivalent to obtain(jsonBody).
        setJsonBody(jsonBody);
    }

    public LxVoiceMessage(Parcel in) {

        // Reads mirror writeToParcel's order; changing one without the other misassigns fields.
        setJsonBody(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
    }
}
