/*
 * Lists the seven event categories, each carrying the lowercase string name used for it, with
 * helpers that map a constant to that name.
 */
package com.quavatro.cyvozo.tracker.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志数据类型枚举
 */
public enum LogType implements Serializable {

    /**点击事件*/
    Click("click"),
    /**页面访问事件*/
    Visit("visit"),
    /**基本事件*/
    Basic("basic"),
    /**质量数据事件*/
    Quality("quality"),
    /**动作事件*/
    Action("action"),
    /**批量事件*/
    Batch("batch"),
    /**其他事件*/
    Other("other");

    public final String mName;

    LogType(String name) {
        mName = name;
    }

    /** 保存数据类型及对应名称的Map*/
    @Deprecated
    public final static Map<LogType, String> type2NameMap = Collections.unmodifiableMap(getType2NameMap());

    /**
     * Builds a new mutable map on every call from values(), with one entry per constant mapping it
     * to its mName. For example, Click maps to "click".
     */
    public static HashMap<LogType, String> getType2NameMap() {
        HashMap<LogType, String> map = new HashMap<>();
        LogType[] arr = LogType.values();
        for (LogType type : arr) {
            if (type != null) {
                map.put(type, type.getName());
            }
        }
        return map;
    }
    /**
     * 获取数据类型名称
     * @return 返回数据类型名称String
     * @see #getName(LogType)
     */
    public String getName() {
        return mName;
    }

    @Deprecated
    public static String getName(LogType mType) {
        // Throws NullPointerException when mType is null, because getName is called on it
        // directly.
        return mType.getName();
    }
}
