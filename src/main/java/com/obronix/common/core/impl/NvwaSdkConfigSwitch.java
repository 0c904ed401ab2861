/*
 * Holds a remotely controlled integer switch for crash logging in one eagerly created shared
 * instance. initNvwaConfig posts a request naming the single key nvwa_crash_log_switch. On a
 * successful reply it copies the matching item's onoff value into crash_log_switch, and failures
 * are only logged. getCrashLogSwitch returns 0 until such a reply has been handled.
 */
package com.obronix.common.core.impl;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.http.NvwaExtraParamEntity;
import com.obronix.common.baselibcomponent.http.NvwaHttpResponse;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 三方库的动态开关管理
 */
public class NvwaSdkConfigSwitch {

    public static final String KEY_CRASH_LOG_SWITCH = "nvwa_crash_log_switch";

    public int crash_log_switch;

    public int getCrashLogSwitch() {
        return crash_log_switch;
    }

    public static final NvwaSdkConfigSwitch ourInstance = new NvwaSdkConfigSwitch();

    public static NvwaSdkConfigSwitch getInstance() {
        return ourInstance;
    }

    public void initNvwaConfig() {
        DynconfigReqParam dynconfigReqParam = new DynconfigReqParam();
        dynconfigReqParam.keys.add(KEY_CRASH_LOG_SWITCH);

        HttpWorkerWrapper
                .post(dynconfigReqParam, new RspNvwaDefault<>(DynconfigEntity.class), null, (byte) 0)
                .map(NvwaHttpResponse::new)
                .subscribe(new Action1<NvwaHttpResponse<DynconfigEntity>>() {
                    @Override
                    public void call(NvwaHttpResponse<DynconfigEntity> nvwaHttpResponse) {
                        // A null response, an unsuccessful one, a null entity or a null configs
                        // list all leave the switch unchanged.
                        if (nvwaHttpResponse != null && nvwaHttpResponse.isSuccess()) {
                            DynconfigEntity nvwaDynconfigEntity = nvwaHttpResponse.getResultEntity();
                            if (nvwaDynconfigEntity != null && nvwaDynconfigEntity.configs != null) {
                                for (DynconfigEntity.DynconfigItem configItem : nvwaDynconfigEntity.configs) {
                                    // The constant is the receiver of equalsIgnoreCase, so an item
                                    // with a null key is skipped instead of throwing; if several
                                    // items match, the last one's onoff wins.
                                    if (KEY_CRASH_LOG_SWITCH.equalsIgnoreCase(configItem.key)) {
                                        crash_log_switch = configItem.onoff;
                                    }
                                }
                            }

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are logged with their message and otherwise swallowed, leaving
                        // any earlier switch value in place.
                        IKLog.e("NvwaSdkConfigSwitch", "initNvwaConfig() throwable = " + throwable.getMessage());
                    }
                });
    }

    /**
     * The annotation links this request to NvwaURLBuilder and the DYNCONFIG_CFG_GET key. The body
     * carries the list of wanted keys, which initNvwaConfig fills.
     */
    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "DYNCONFIG_CFG_GET")
    public static class DynconfigReqParam extends NvwaExtraParamEntity {
        @SerializedName("keys")
        public List<String> keys = new ArrayList<>();
    }

    public static class DynconfigEntity extends BaseDataEntity {
        @SerializedName("configs")
        public List<DynconfigItem> configs;

        /**
         * Each entry of the reply holds the key it answers, its integer onoff value and an
         * optional JSON payload; initNvwaConfig does not read the payload.
         */
        public static class DynconfigItem extends BaseDataEntity {
            @SerializedName("key")
            public String key;
            @SerializedName("onoff")
            public int onoff;
            @SerializedName("data")
            public JSONObject data;
        }
    }

}
