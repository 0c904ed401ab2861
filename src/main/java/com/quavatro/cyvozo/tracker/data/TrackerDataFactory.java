/*
 * Builds one TrackerData record per user event. createTrackData reads the shared TrackerConfig,
 * takes an instance from TrackerDataPool and fills all ten fields. It flattens the event payload
 * with object2Map. The timestamp, user id and session id are read once and used both as stored
 * fields and as checksum inputs, so the stored values match what was checksummed. object2Map makes
 * a String-keyed copy of a Map or, for any other object, reads its declared fields by reflection.
 */
package com.quavatro.cyvozo.tracker.data;

import com.quavatro.cyvozo.tracker.TrackerConfig;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.checksum.TrackerChecksum;
import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.tracker.utils.ActivityHelper;
import com.quavatro.cyvozo.tracker.utils.SessionManager;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 埋点数据工厂类, 用于从源对象中构建埋点数据
 * @see #createTrackData(Object, String, String, boolean)
 * @see #object2Map(Object)
 */
public class TrackerDataFactory {

    /**
     * 通过用户操作信息构建埋点数据
     * @param einfo 操作信息, 允许是任意数据类型。(Map时，key转换为字符串作为key；其余对象，成员变量名为key, 值为value; 空时返回默认构造的HashMap)
     * @param eid 事件标记
     * @param etype 事件类型（操作类型）
     * @param needPath 是否需要携带路径数据 （当needPath为false时，路径为空字符串）
     * @return TrackerData 埋点数据，未配置TrackerConfig时返回null
     * @see TrackerData
     */
    public static TrackerData createTrackData(Object einfo, String eid, String etype, boolean needPath) {
        // Without a config there is no user id, path or log id to fill in, so the method returns
        // null and callers must check for it.
        TrackerConfig config = Trackers.getInstance().getTrackerConfig();
        if (config == null) {
            return null;
        }
        // Captured once so that md_etime and the checksum are computed from the same millisecond
        // value.
        final long etime = System.currentTimeMillis();
        final String md_userid = config.getUid();
        final String md_session = SessionManager.getSessionId() ;

        // The instance may be a recycled one from the pool; every field is assigned below, so no
        // value from an earlier event carries over.
        TrackerData data = TrackerDataPool.getInstance().acquire();
        //-1-
        data.md_einfo = object2Map(einfo);
        //-2-
        data.md_eid = eid;
        //-3-
        data.md_etype = etype;
        //-4-
        data.md_etime = String.valueOf(etime);
        //-5-
        data.md_userid = md_userid;
        //-6-
        data.md_mod = ActivityHelper.getInstance().isBackground() ? "0" : "1";//如果app位于后台
        //-7-
        data.md_path = needPath ? config.getMdPath() : "";
        //-8-
        data.md_session = md_session;
        //-9-
        data.md_chk = TrackerChecksum.checksum(etime, md_userid, md_session);//校验和
        //-10-
        data.md_logid = config.getLogId();

        return data;
    }

    /**
     * 将对象转化为一个HashMap
     * <p>当einfo为Map时，以key的字符串形式为key, 原值为value（空key被忽略）</br>
     * 其余对象，通过反射以声明的字段名为key, 字段值为value（忽略serialVersionUID）（例如: User{id="1", sex="2"} ===> {"id": "1", "sex", "2"} ）</br>
     * 当einfo为空值时，返回默认构造的HashMap
     * @param einfo 多种数据类型的对象
     * @return 返回键值对数据
     */
    public static HashMap<String, Object> object2Map(Object einfo) {
        HashMap<String, Object> map = new HashMap<>();
        if (einfo == null) {
            return map;
        }
        if (einfo instanceof Map) {
            Map<?, ?> nMap = (Map<?, ?>) einfo;
            // Keys become strings through toString, so two distinct keys with equal string forms
            // collapse into one entry, and the later one in iteration order wins.
            for (Object key : nMap.keySet()) {
                if (key == null) {
                    continue;
                }
                Object value = nMap.get(key);
                if (key instanceof String) {
                    map.put((String) key, value);
                } else {
                    map.put(key.toString(), value);
                }
            }
            return map;
        }

        //反射获取einfo的所有成员变量名和成员变量值
        Class<?> einfoClass = einfo.getClass();
        // Starts as an empty array so that if reflection fails, the loop below does nothing and an
        // empty map is returned.
        Field[] fields = new Field[0];
        try {
            // getDeclaredFields gives only the fields declared on this class, not inherited ones,
            // and it includes static fields, so static values other than serialVersionUID also end
            // up in the map.
            fields = einfoClass.getDeclaredFields();
        } catch (Exception ex) {
            TrackerLogger.e(String.format("TrackerDataFactory: 无法通过反射拿到fields, obj=%s, e=%s", einfo, ex));
        }

        for (Field field : fields) {
            if (field != null) {
                try {
                    // setAccessible allows private fields to be read; a failure here or in get is
                    // logged and only that one field is skipped.
                    field.setAccessible(true);
                    final String name = field.getName();
                    if (name.equals("serialVersionUID")) {
                        continue;
                    }
                    final Object value = field.get(einfo);
                    map.put(name, value);
                } catch (Exception ex) {
                    TrackerLogger.e(String.format("TrackerDataFactory: field获取失败, obj=%s, field=%s, e=%s", einfo, field, ex));
                }
            }
        }
        return map;
    }
}
