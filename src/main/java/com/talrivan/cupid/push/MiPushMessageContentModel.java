/*
 * Plain data holder that Gson fills from the JSON content of a MiPush message, matching JSON keys
 * to the public field names and mapping the nested rc object to RcBean. LxXMPushMessageReceiver
 * reads only appData and rc.id from it; the remaining fields are carried but not used there.
 * Getters and setters read and write the same public fields, so both routes see the same state.
 */
package com.talrivan.cupid.push;

/**
 * 小米消息内容model
 */

public class MiPushMessageContentModel {
    /**
     * Gson leaves any field without a matching key null.
     */
    public String objectName;
    /**
     * Kept as a string. Gson's string adapter also accepts a JSON number here and stores its text.
     */
    public String timestamp;
    public String channelType;
    public String fromUserId;
    public String receiverUserId;
    public String channelId;
    public String fromUserName;
    public String receiverUserName;
    public String appId;
    public String packageName; //APP 包名
    public String sdkVersion; // 消息发送 SDK 版本
    public String title;
    public String content;
    public String fromUserPo;
    /**
     * Stays null when the content has no rc object, a case the receiver checks before reading the
     * id.
     */
    public RcBean rc;
    /**
     * Also a string, so a JSON boolean here is stored as its text.
     */
    public String isShowPushContent;
    /**
     * This must arrive as a JSON string, since a nested object cannot be read into a String field.
     * The receiver later parses this text as JSON itself.
     */
    public String appData;

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(String receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getReceiverUserName() {
        return receiverUserName;
    }

    public void setReceiverUserName(String receiverUserName) {
        this.receiverUserName = receiverUserName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromUserPo() {
        return fromUserPo;
    }

    public void setFromUserPo(String fromUserPo) {
        this.fromUserPo = fromUserPo;
    }

    public RcBean getRc() {
        return rc;
    }

    public void setRc(RcBean rc) {
        this.rc = rc;
    }

    public String getIsShowPushContent() {
        return isShowPushContent;
    }

    public void setIsShowPushContent(String isShowPushContent) {
        this.isShowPushContent = isShowPushContent;
    }

    public String getAppData() {
        return appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    /**
     * Maps the nested rc object. Gson creates it with its implicit no-argument constructor and
     * fills the fields by name.
     */
    public static class RcBean {
        /**
         * The JSON key is tId as written, even though the accessors are named getTId and setTId;
         * Gson goes by field names.
         */
        public String tId;
        public String fromUserId;
        public String sourceType;
        /**
         * The receiver appends this value to the data string as msgid.
         */
        public String id;
        public String objectName;
        public String conversationType;

        public String getTId() {
            return tId;
        }

        public void setTId(String tId) {
            this.tId = tId;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public void setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
        }

        public String getSourceType() {
            return sourceType;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getObjectName() {
            return objectName;
        }

        public void setObjectName(String objectName) {
            this.objectName = objectName;
        }

        public String getConversationType() {
            return conversationType;
        }

        public void setConversationType(String conversationType) {
            this.conversationType = conversationType;
        }
    }
}
