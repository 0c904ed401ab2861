/*
 * Bridges a Flutter MethodChannel to NvwaConnSdk for topic subscriptions and outgoing messages.
 * onMethodCall routes each request by method name, and every handled request is answered with
 * success(true) as soon as it is handed to the SDK. Results arrive later: incoming messages go
 * back through onReceiveMessage on subscribeMessageCallBack, and each send outcome goes back
 * through a SendMsgCallback on its own callback name, tagged with the caller's messageID. All of
 * these use the shared singleton's mChannel, so saveChannel must be called before any request is
 * handled.
 */
package com.obronix.common.connsdk.connsdk_plugin;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obronix.common.core.common_plugin.MainThreadUtil;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;
import com.obronix.common.nvwaconnsdk.api.NvwaConnSdk;

import else_.import_.do_.else_.message.JsonCallback;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConnsdkWrapper {

    /**
     * Holds the caller's messageId so the Dart side can match this asynchronous outcome to the
     * send request that started it.
     */
    public static class SendMsgCallback implements JsonCallback {


        public long messageId;
        public MethodChannel channel;
        public String methodName;

        public SendMsgCallback(long messageId, MethodChannel channel, String methodName)
        {
            this.messageId = messageId;
            this.channel = channel;
            this.methodName = methodName;
        }

        /**
         * The map carries messageID, code and msg. invokeMethod is posted to the UI thread because
         * Flutter platform channels must be called from the main thread, while SDK callbacks may
         * arrive on another thread.
         */
        private void sendMessageCallback(int result, String msg)
        {
            Map<String, Object> rsp = new HashMap<String, Object>();
            rsp.put(MessageIDKey, messageId);
            rsp.put(ErrorCodeKey, result);
            rsp.put(ErrorMsgKey, msg);

            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    channel.invokeMethod(methodName, rsp);
                }
            });
        }

        @Override
        public void onFail(int i, Throwable throwable) {

            // The SDK's error code is passed through as is. With a null throwable the text is
            // "send fail", and a throwable without a message gives a null msg.
            sendMessageCallback(i, (throwable == null ? "send fail": throwable.getMessage()));
        }

        @Override
        public void onSuccess(JSONObject object) {
            // Success is always reported as code 0, and the returned JSON object is not forwarded.
            sendMessageCallback(0, "send success");
        }
    }

    /**
     * 单例
     */
    public static class InstanceHolder {
        /**
         * Created once, when InstanceHolder is first initialised, so every caller of getInstance
         * shares mChannel and mContext.
         */
        public static ConnsdkWrapper instance = new ConnsdkWrapper();
    }

    public static ConnsdkWrapper getInstance()
    {
        return InstanceHolder.instance;
    }

    //插件绑定到flutter engine中时的context
    public Context mContext;

    //保存通信通道
    public MethodChannel mChannel;

    //错误码的key
    public static final String ErrorCodeKey = "code";
    //错误信息key
    public static final String ErrorMsgKey = "msg";
    //tag
    public static final String TAG = "ConnsdkWrapper";
    //目标ID key
    public static final String TargetIDKey = "targetID";
    //消息ID key
    public static final String MessageIDKey = "messageID";
    //主题ID
    public static final String SubscribeIDKey = "subscribeID";
    //消息内容
    public static final String ContentKey = "content";

    //订阅消息
    public static final String subscribeMessage = "subscribeMessage";
    //取消订阅消息
    public static final String unsubscribeMessage = "unsubscribeMessage";
    //订阅全局广播消息
    public static final String subscribeGlobalBroadcast = "subscribeGlobalBroadcast";
    //取消订阅全局广播消息
    public static final String unsubscribeGlobalBroadcast = "unsubscribeGlobalBroadcast";
    //发送消息给直播间
    public static final String sendMessageToScene = "sendMessageToScene";
    //发送消息给指定用户
    public static final String sendMessageToUser = "sendMessageToUser";
    //订阅消息返回通道
    public static final String subscribeMessageCallBack = "subscribeMessageCallBack";
    //全局广播消息
    public static final String GlobalBroadcast = "global";
    //发送消息给直播间返回
    public static final String sendMessageToSceneCallBack = "sendMessageToSceneCallBack";
    //发送消息给用户返回
    public static final String sendMessageToUserCallBack = "sendMessageToUserCallBack";

    public void saveChannel(MethodChannel channel){
        mChannel = channel;
    }

    public void saveContext(Context context){
        mContext = context;
    }

    //插件从flutter engine中卸载时调用
    public void onDetachedFromEngine(final FlutterPlugin.FlutterPluginBinding binding) {
        // Relies on saveChannel having been called; with a null mChannel this throws
        // NullPointerException.
        mChannel.setMethodCallHandler(null);
    }

    //接收flutter端发过来的请求处理
    public void onMethodCall(MethodCall call, MethodChannel.Result result)
    {
        // sendMessageToScene and sendMessageToUser both go to sendMessage, which checks the method
        // name again to pick the SDK call. Any other name gets notImplemented.
        if(call.method.equals(subscribeMessage))
        {
            subscribeMessage(call, result);
        }
        else if(call.method.equals(unsubscribeMessage))
        {
            unsubscribeMessage(call, result);
        }
        else if(call.method.equals(subscribeGlobalBroadcast))
        {
            subscribeGlobalBroadcast(result);
        }
        else if(call.method.equals(unsubscribeGlobalBroadcast))
        {
            unsubscribeGlobalBroadcast(result);
        }
        else if(call.method.equals(sendMessageToScene))
        {
            sendMessage(call, result);
        }
        else if(call.method.equals(sendMessageToUser))
        {
            sendMessage(call, result);
        }
        else
        {
            result.notImplemented();
        }
    }

    //订阅消息
    private void subscribeMessage(MethodCall call, MethodChannel.Result result)
    {
        // Assumes the Dart arguments decode to a HashMap. A missing subscribeID gives null, which
        // is passed to the SDK unchanged.
        HashMap<String, String> argMap = (HashMap<String, String>)call.arguments;
        String subID = argMap.get(SubscribeIDKey);

        // Topic and global subscriptions both feed onReceiveMessage, so Dart receives every
        // message on one callback and tells them apart by the subscribeID in the result.
        NvwaConnSdk.getInstance().registerBroadcastConnMsg(subID, new ConnMsgListener() {
            @Override
            public void onHandleMessage(String channel, MsgItemResEntity msg) {
                onReceiveMessage(msg);
            }
        });

        // Confirms only that the listener was registered, not that any message will arrive.
        result.success(true);
    }

    //取消订阅消息
    private void unsubscribeMessage(MethodCall call, MethodChannel.Result result)
    {
        HashMap<String, String> argMap = (HashMap<String, String>)call.arguments;
        String subID = argMap.get(SubscribeIDKey);
        NvwaConnSdk.getInstance().unRegisterBroadcastConnMsg(subID);
        result.success(true);
    }

    //订阅全局广播消息
    private void subscribeGlobalBroadcast(MethodChannel.Result result)
    {
        NvwaConnSdk.getInstance().registerBroadcastConnMsg(new ConnMsgListener() {
            @Override
            public void onHandleMessage(String channel, MsgItemResEntity msg) {
                onReceiveMessage(msg);
            }
        });

        result.success(true);
    }

    //取消订阅全局广播消息
    private void unsubscribeGlobalBroadcast(MethodChannel.Result result)
    {
        NvwaConnSdk.getInstance().unRegisterBroadcastConnMsg();
        result.success(true);
    }

    //发送消息给指定用户或者直播间
    private void sendMessage(MethodCall call, MethodChannel.Result result)
    {
        HashMap<String, Object> argMap = (HashMap<String, Object>)call.arguments;
        String targetID = (String)argMap.get(TargetIDKey);
        // messageID may arrive as an Integer or a Long. It is read as a Number, so a missing
        // value throws NullPointerException.
        long messageID = ((Number)argMap.get(MessageIDKey)).longValue();
        // The content map is handed to the SDK as it came from Dart, without checks.
        Map<String, Object> msgToSend = (Map<String, Object>)argMap.get(ContentKey);

        if(call.method.equals(sendMessageToScene))
        {
            NvwaConnSdk.getInstance().sendMessageToScene(targetID, msgToSend, new SendMsgCallback(messageID, mChannel, sendMessageToSceneCallBack));
        }
        else if(call.method.equals(sendMessageToUser))
        {
            // A targetID that is not numeric throws NumberFormatException here, so no SDK call is
            // made and result.success is never reached.
            long toUid = Long.parseLong(targetID);
            NvwaConnSdk.getInstance().sendMessageToUser(toUid, msgToSend, new SendMsgCallback(messageID, mChannel, sendMessageToUserCallBack));
        }

        // true only means the request was handed to the SDK; delivery success or failure comes
        // later through SendMsgCallback.
        result.success(true);
    }

    //处理消息接收返回
    private void onReceiveMessage(MsgItemResEntity msg)
    {
        try{
            if(msg.body != null){
                // A body that is not a JSON object throws here, and the catch below drops the
                // message.
                JsonObject body = msg.body.getAsJsonObject();

                //获取消息内容
                JsonElement content = body.get("c");

                Map<String, Object> result = new HashMap<String, Object>();
                // The content is sent to Dart as JSON text. If body has no "c" entry, content is
                // null and the message is dropped through the catch.
                result.put(ContentKey, content.toString());

                String subID = "";
                //如果是nvwa.c.thin类型消息，用uid作为主题ID传回
                if("nvwa.c.thin".equals(msg.type)){
                    // Uses the first entry of uids. JsonElement.toString gives JSON text, so the
                    // number 42 becomes "42" but the string "42" becomes "\"42\"" with quotes. If
                    // uids is empty, subID stays "".
                    JsonArray toUids = body.get("uids").getAsJsonArray();
                    if(toUids != null && toUids.size()>0){
                        subID = toUids.get(0).toString();
                    }
                }else{//其他消息用liveID作为主题ID
                    subID = msg.liveid;
                }
                result.put(SubscribeIDKey, subID);

                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread for the same platform-channel reason as in
                        // SendMsgCallback.
                        mChannel.invokeMethod(subscribeMessageCallBack, result);
                    }
                });
            }
        }catch(Exception e){
            // Any parse failure is only logged; Dart is never told the message was lost.
            e.printStackTrace();
        }
    }
}
