/*
 * Carries a JSON string as a Rong IM message registered under "LX:SysRoomCtrlMsg", together with
 * the user and mention info kept by the MessageContent base class. encode and the byte[]
 * constructor are the JSON pair: one writes body, user and mentionedInfo keys as UTF-8, and the
 * other reads whichever of them are present. writeToParcel and the Parcel constructor, called
 * through CREATOR, are the Parcel pair and share a fixed field order. The body itself is opaque
 * here and is never parsed.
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

/**
 * SysRoomCtrlMessages
 */
@MessageTag(value = "LX:SysRoomCtrlMsg", flag = 0)
public class LxSysRoomCtrlMessage extends MessageContent {

    public static final String TAG = "LxSysRoomCtrlMessage";
    /**
     * Shared by encode and the byte[] constructor so the written and read key names cannot drift
     * apart.
     */
    final static String KEY_BODY = "body";

    public String jsonBody;

    /**
     * 实例化消息
     *
     * @param jsonBody 设置json格式消息内容
     */
    public static LxSysRoomCtrlMessage obtain(String jsonBody) {

        // Only jsonBody is set; user and mention info stay unset until the base-class setters are
        // called.
        LxSysRoomCtrlMessage message = new LxSysRoomCtrlMessage();
        message.setJsonBody(jsonBody);
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(KEY_BODY, jsonBody);

            // Included only when present, so a decoder must treat user as optional, as the byte[]
            // constructor does with has().
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());
            if (getJsonMentionInfo() != null)
                jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());
        }
        // 实际不会发生，不处理
        catch (JSONException e) {
        }
        try {
            // Bytes are UTF-8 so that the byte[] constructor, which decodes with the same charset,
            // gets the text back unchanged.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取json格式消息内容
     *
     * @return json格式消息内容
     */
    public String getJsonBody() {
        return jsonBody;
    }

    @Override
    public List<String> getSearchableWord() {
        List<String> list = new ArrayList<>();
        // A single-element list holding the raw JSON text; nothing is extracted from inside it.
        list.add(this.jsonBody);
        return list;
    }

    /**
     * 设置json格式消息内容
     *
     * @param jsonBody json格式消息内容
     */
    public void setJsonBody(String jsonBody) {

        this.jsonBody = jsonBody;
    }

    @Override
    public String toString() {
        // Prints only jsonBody; user and mention info do not appear in the output.
        return "LxSysRoomCtrlMessage{" +
                "jsonBody='" + jsonBody + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getJsonBody());
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    /**
     * 读取接口，目的是要从Parcel中构造一个实现了Parcelable的类的实例处理。
     */
    public static final Parcelable.Creator<LxSysRoomCtrlMessage> CREATOR = new Parcelable.Creator<LxSysRoomCtrlMessage>() {
        /**
         * 实现从source中创建出类的实例的功能
         */
        @Override
        public LxSysRoomCtrlMessage createFromParcel(Parcel source) {
            return new LxSysRoomCtrlMessage(source);
        }

        /**
         * 创建指定长度的原始类型数组
         */
        @Override
        public LxSysRoomCtrlMessage[] newArray(int size) {
            return new LxSysRoomCtrlMessage[size];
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
    public LxSysRoomCtrlMessage() {

    }

    /**
     * 构造函数。
     *
     * @param in 编码后的消息数据
     */
    public LxSysRoomCtrlMessage(byte[] in) {

        JSONObject jsonObj = null;

        try {
            String jsonStr = new String(in, "UTF-8");
            // Throws on text that is not a JSON object; the catch below then leaves the message
            // with every field unset.
            jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has(KEY_BODY)) {
                // optString converts a non-string body to text, so a numeric 7 becomes "7".
                setJsonBody(jsonObj.optString(KEY_BODY));
            }

            if (jsonObj.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));

            if (jsonObj.has("mentionedInfo"))
                setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));

        } catch (JSONException e) {
            // 格式错误时忽略
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 构造函数
     * @param jsonBody json格式消息内容
     */
    public LxSysRoomCtrlMessage(String jsonBody) {
        setJsonBody(jsonBody);
    }

    /**
     * 读取接口，目的是要从Parcel中构造一个实现了Parcelable的类的实例处理。
     */
    public LxSysRoomCtrlMessage(Parcel in) {
        // Must read in the order writeToParcel wrote: body, user, mentioned info.
        setJsonBody(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
    }
}
