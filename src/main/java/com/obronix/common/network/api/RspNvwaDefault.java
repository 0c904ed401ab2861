/*
 * Parses JSON responses whose envelope carries "dm_error" and "error_msg". isSuccess(JSONObject)
 * first handles an optional "jump" object, handing it to the HttpInterceptor's global dialog. It
 * then reads the error code and message, passes both to the interceptor and treats code 0 as
 * success. parserBody turns the "data" object, or the whole body when "data" is absent, into
 * mEntityClass using a Gson with a custom boolean deserializer.
 */
package com.obronix.common.network.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.responser.BaseInkeResponser;
import com.obronix.common.network.gson.BooleanDeserializer;

import app.sdk.lifecycle.registry.ServiceRegistry;

import org.json.JSONObject;

public class RspNvwaDefault<E> extends BaseInkeResponser{

    public static final String TAG = RspNvwaDefault.class.getSimpleName();
    public final int JUMP_CODE = 302;
    public final String KEY_DATA = "data";
    public final String KEY_JUMP = "jump";
    public JumpEntity jumpEntity;
    public Class<E> mEntityClass;
    public E resultEntity;
    public Gson gson;

    /**
     * Registering BooleanDeserializer for both Boolean and boolean sends entity fields of either
     * type through it; jump parsing uses a plain Gson instead.
     */
    public RspNvwaDefault(Class<E> eClass) {
        super();
        // 解析 bool 值
        mEntityClass = eClass;
        BooleanDeserializer deserializer = new BooleanDeserializer();
        gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, deserializer)
                .registerTypeAdapter(boolean.class, deserializer)
                .create();
    }

    @Override
    public String getErrorMessage() {
        IKLog.i(TAG, "errorCode:" + errorCode + "---errorMessage:"+super.getErrorMessage());

        // Only code -1 with a non-empty message is swapped for the fixed "check the network and
        // retry" text; every other case returns the parent's message.
        if ( errorCode == -1){
            if (!TextUtils.isEmpty(super.getErrorMessage())){
                return "请检查网络后重试";
            }
        }
        return super.getErrorMessage();
    }

    public E getResultEntity() {
        return resultEntity;
    }

    @Override
    public boolean isSuccess(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (jsonObject.has(KEY_JUMP)) {
                JSONObject jumpJson = jsonObject.optJSONObject(KEY_JUMP);
                if (jumpJson != null) {
                    jumpEntity = new Gson().fromJson(jumpJson.toString(), JumpEntity.class);
                }
            }
            // The dialog is only requested when the parsed jump has a non-empty url.
            if (jumpEntity != null && !jumpEntity.url.isEmpty()) {
                HttpInterceptor httpInterceptor = ServiceRegistry.getInstance().getService(NvwaNetworkService.class).getHttpInterceptor();
                if (httpInterceptor != null) {
                    httpInterceptor.excuteGlobalDialog(jumpEntity);
                }
            }
        }
        if (jsonObject == null) {
            return false;
        }
        // A missing "dm_error" defaults to 0 and so counts as success; a missing "error_msg"
        // becomes the fixed "network unstable, retry" text.
        errorCode = jsonObject.optInt( "dm_error", 0);
        errorMessage = jsonObject.optString( "error_msg", "网络不稳定，请重试");
        HttpInterceptor httpInterceptor = ServiceRegistry.getInstance().getService(NvwaNetworkService.class).getHttpInterceptor();
        if (httpInterceptor != null) {
            // The interceptor sees every code, including 0.
            httpInterceptor.excute(errorCode, errorMessage);
        }
        return errorCode == 0;
    }

    @Override
    public boolean parserBody(String s, JSONObject jsonObject) {
        JSONObject dataJsonObject;
        // If "data" exists but is not an object, optJSONObject returns null, resultEntity becomes
        // null and the method returns false.
        if (jsonObject.has(KEY_DATA)) {
            dataJsonObject = jsonObject.optJSONObject(KEY_DATA);
            resultEntity = dataJsonObject != null ? gson.fromJson(dataJsonObject.toString(), mEntityClass) : null;
        } else {
            resultEntity = gson.fromJson(s, mEntityClass);
        }
        return resultEntity != null;
    }

    public void setResultEntity(E resultEntity) {
        this.resultEntity = resultEntity;
    }

    @Override
    public boolean isSuccess() {
        return isSuccess;
    }
}
