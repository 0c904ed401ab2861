/*
 * Records nested timing spans in static state shared across the process, with no synchronization.
 * methodIn builds an event map holding an id, a label and a start time, and pushes it on
 * sMethodStack. methodOut pops the newest entry and, when its method_id matches, stamps the end
 * time and durations and appends the event to sTraceEventList, so calls must pair up in last-in,
 * first-out order. Completed events also update the TracerStatus durations, and dumpTraceEvent
 * returns the list sorted by event id, then clears it.
 */
package com.talrivan.cupid.utils;

import android.util.ArrayMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

public class Tracer {
    public static final String TAG = "Tracer";

    /**
     * methodIn pre-increments this and methodOut post-decrements it, so it tracks nesting depth.
     * For example, in A gets 1, in B gets 2, out passes 2 to match B and leaves 1, and the next
     * out passes 1 to match A.
     */
    public static int sMethodInId = 0;
    /**
     * Only increases, and gives each started span a distinct id that sortEventList orders by.
     */
    public static int sEventId = 0;
    /**
     * Open spans, with the newest last.
     */
    public static final Deque<Map<String, Object>> sMethodStack = new ArrayDeque<>();

    /**
     * Completed spans in completion order, so an outer span lands after its inner ones until
     * sorted.
     */
    public  static final List<Map<String, Object>> sTraceEventList = new ArrayList<>();

    public static class TracerConfiguration {
        public static boolean isDisable = false;

        public static void setDisable(boolean v) {
            isDisable = v;
        }

        public static boolean isDisable() {
            return isDisable;
        }
    }

    /**
     * Holds process-wide counters; handleTraceEvent and resetEventList update the durations.
     */
    public static class TracerStatus {
        // 主界面显示次数，大于 1 视为热启动
        public static int sMainShowCount = 0;
        // App 自身耗时
        public static long sAppSelfDuration = 0L;
        // 平台耗时
        public static long sPlatformDuration = 0L;

        public static int getMainShowCount() {
            return sMainShowCount;
        }

        public static long getAppSelfDuration() {
            return sAppSelfDuration;
        }

        public static void setAppSelfDuration(long appSelfDuration) {
            sAppSelfDuration = appSelfDuration;
        }

        public static void setPlatformDuration(long platformDuration) {
            sPlatformDuration = platformDuration;
        }

        // 返回当前平台耗时，并置零
        public static long dumpPlatformDuration() {
            long duration = sPlatformDuration;
            sPlatformDuration = 0L;
            return duration;
        }

        public static boolean isHotStart(){
            return getMainShowCount() > 1 ? true : false;
        }

        public static void updateMainShowCount() {
            sMainShowCount++;
        }
    }

    /**
     * 进入方法
     * @param label 事件标签
     */
    public static void methodIn(String label) {
        methodIn(label, null);
    }

    /**
     * 进入方法
     * @param label 事件标签
     * @param info 事件信息
     */
    public static void methodIn(String label, Map<String, Object> info) {
        methodInWithId(++sMethodInId, label, info);
    }

    public static void methodInWithId(int methodId, String label, Map<String, Object> info) {
        if (TracerConfiguration.isDisable()) {
            return;
        }
        // Capacity 8 covers the seven keys this class writes; extra info entries make it grow.
        Map<String, Object> event = new ArrayMap<>(8);
        event.put("method_id", methodId);
        traceMethodInEvent(event, ++sEventId, label);
        if(null != info && !info.isEmpty()){
            // info is copied after the fixed keys, so an info entry named id, label or begin
            // replaces them.
            event.putAll(info);
        }
        sMethodStack.addLast(event);
    }

    /**
     * 方法退出，注意方法调用顺序，调用时应和 methodIn()对应，且不能跨方法
     */
    public static void methodOut() {
        methodOutWithId(sMethodInId--);
    }

    public static void methodOutWithId(int methodId) {
        if (TracerConfiguration.isDisable()) {
            return;
        }

        if (sMethodStack.size() > 0) {
            // The newest span is popped whatever its id, and on a mismatch it is dropped and never
            // reaches sTraceEventList.
            Map<String, Object> event = sMethodStack.removeLast();
            // Removing method_id leaves completed events with only the timing keys and any info.
            int id = (int) event.remove("method_id");

            if(id == methodId) {
                traceMethodOutEvent(event);
                sTraceEventList.add(event);
            } else {
                String.format("TraceEvent :%s fail, there's no matching methodOut()", event);
            }
        }
    }

    /**
     * 开始记录一个事件，当连续调用时，会产生嵌套事件
     * 必须保证方法调用顺序，且事件跨越不能超过一个方法调用
     * @param event 记录的参数
     * @param id 事件的序号
     * @param label 事件标签
     */
    public static void traceMethodInEvent(Map<String, Object> event, int id, String label) {
        event.put("id", id);
        event.put("label", label);
        event.put("begin", System.currentTimeMillis());
    }

    /**
     * 结束记录一个事件
     * 必须保证方法调用顺序，且事件跨越不能超过一个方法调用
     * @param traceEvent 当前事件收集到的参数
     *                   key: id, label, begin
     */
    public static void traceMethodOutEvent(Map<String, Object> traceEvent) {
        long currentTime = System.currentTimeMillis();
        // For example, begin 1000 and now 1250 give self_duration 250. With an app self duration
        // of 400 recorded earlier, total_duration is 650.
        long selfDuration = currentTime - (long)traceEvent.get("begin");
        long totalDuration = TracerStatus.getAppSelfDuration() + selfDuration;
        traceEvent.put("end", currentTime);
        traceEvent.put("self_duration", selfDuration);
        traceEvent.put("total_duration", totalDuration);

        handleTraceEvent(traceEvent);
    }

    public static void handleTraceEvent(Map<String, Object> traceEvent) {
        // 更新到当前为止，总的平台耗时
        TracerStatus.setPlatformDuration((long)traceEvent.get("total_duration"));
        // 更新当前为止，App 自身耗时
        if(((String)traceEvent.get("label")).equals("CupidLauncher:onAppCreate")) {
            // Only this label sets the base that later spans add to. resetEventList sets it back
            // to 0.
            TracerStatus.setAppSelfDuration((long)traceEvent.get("self_duration"));
        }
    }

    public static void sortEventList() {
        // Sorts ascending by the id assigned in methodIn, so events follow start order: an outer
        // span with id 1 comes before its inner span with id 2.
        Collections.sort(sTraceEventList,(a,b) -> (int)a.get("id") - (int)b.get("id"));
    }

    public static void resetEventList() {
        if(!sTraceEventList.isEmpty()) {
            sTraceEventList.clear();
        }
        TracerStatus.setAppSelfDuration(0L);
    }

    // order by event id
    public static List<Map<String, Object>> getTraceEventList() {
        if(!sTraceEventList.isEmpty()) {
            sortEventList();
        }

        // Returns a new list, so a later clear does not empty what the caller holds; the event
        // maps themselves are shared.
        return new ArrayList<>(sTraceEventList);
    }

    public static List<Map<String, Object>> dumpTraceEvent() {
        List<Map<String, Object>> list = getTraceEventList();
        String message = "dumpTraceEvent: " + Arrays.toString(list.toArray());
        // Also zeroes the app self duration, so later spans start from a fresh base; the platform
        // duration is left as it is.
        resetEventList();
        return list;
    }
}
