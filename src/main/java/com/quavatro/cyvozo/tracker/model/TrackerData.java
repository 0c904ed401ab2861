/*
 * Holds the ten fields of one tracking event and converts it to a HashMap or to JSON, or back from
 * JSON, through Jsons. Instances are meant to cycle through TrackerDataPool. reset clears every
 * field before reuse, and finalize hands an object back to the pool when the garbage collector
 * finalizes it.
 */
package com.quavatro.cyvozo.tracker.model;

import androidx.annotation.Keep;

import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.tracker.data.TrackerDataPool;

import java.util.HashMap;

/**
 * 埋点数据结构类
 * @see #toJson()
 */
@Keep
public class TrackerData {

    public Object md_einfo; //-1- 操作信息 [反射属性名->属性值], [属性值为任意类型]
    public String md_eid;   //-2- 事件标记 [比如 点击按钮事件，那么标记为 'bClickHome']
    public String md_etype; //-3- 事件类型 [点击事件 或者 访问页面事件等]
    public String md_etime; //-4- 事件时间戳 [以毫秒为单位]
    public String md_userid;//-5- 用户ID
    public String md_mod;   //-6- app状态 "0"=后台, "1"=前台
    public String md_path;  //-7- 页面路径
    public String md_session; //-8- 会话id
    public String md_chk;   //-9-校验和, 由时间戳,用户id,会话id计算
    public String md_logid; //-10- 日志id

    /**
     * 通过json数据生成对象
     * @param jsonString json数据
     * @return 返回对象，可能为空
     */
    public static TrackerData fromJson(String jsonString) {
        // The cast assumes Jsons.fromJson returns a TrackerData, or null, when asked for this
        // class.
        return (TrackerData) Jsons.fromJson(jsonString, TrackerData.class);
    }

    /**
     * 将对象置空然后回收
     */
    @Override
    public void finalize() {
        // Invoked by the garbage collector's finalizer. release clears the fields and, if the pool
        // has room, keeps this object so that a later acquire can reuse it.
        TrackerDataPool.getInstance().release(this);
    }

    /**
     * 将所有属性置为空值
     */
    public void reset() {
        // Every one of the ten fields must be cleared here; a field added to the class but left
        // out of this list would carry its value between pooled uses.
        md_einfo = null;
        md_eid = null;
        md_etype = null;
        md_etime = null;
        md_userid = null;
        md_mod = null;
        md_path = null;
        md_session = null;
        md_chk = null;
        md_logid = null;
    }

    /**
     * 生成自身数据HashMap
     * @return HashMap
     */
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        // Flat array of alternating keys and values, read two at a time. Each key must sit
        // directly before its own value. Null values still become entries, so the map always has
        // ten keys.
        Object[] strings = {"md_einfo", md_einfo, "md_etype", md_etype, "md_eid", md_eid, "md_etime", md_etime,
                "md_userid", md_userid, "md_mod", md_mod, "md_path", md_path, "md_session", md_session, "md_chk", md_chk, "md_logid", md_logid};
        for (int i = 0; i < strings.length; i += 2) {
            map.put((String) strings[i], strings[i + 1]);
        }
        return map;
    }

    /**
     * 生成json数据
     * @return json String
     */
    public String toJson() {
        HashMap<String, Object> map = toHashMap();
        return Jsons.toJson(map);
    }

    @Override
    public String toString() {
        return "TrackerData{" +
                "md_einfo=" + md_einfo +
                ", md_eid='" + md_eid + '\'' +
                ", md_etype='" + md_etype + '\'' +
                ", md_etime='" + md_etime + '\'' +
                ", md_userid='" + md_userid + '\'' +
                ", md_mod='" + md_mod + '\'' +
                ", md_path='" + md_path + '\'' +
                ", md_session='" + md_session + '\'' +
                ", md_chk='" + md_chk + '\'' +
                ", md_logid='" + md_logid + '\'' +
                '}';
    }
}
