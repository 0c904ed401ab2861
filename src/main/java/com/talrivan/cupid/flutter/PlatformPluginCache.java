/*
 * Holds one PlatformPlugin in a process-wide instance and uses reflection on the plugin's private
 * fields to point an existing plugin at a new Activity or a new PlatformChannel. The fields are
 * looked up by their string names. If a lookup fails, the exception is printed and the plugin
 * keeps its old value.
 */
package com.talrivan.cupid.flutter;

import android.app.Activity;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.plugin.platform.PlatformPlugin;

import java.lang.reflect.Field;

/**
 * 插件缓存工具类
 */
public class PlatformPluginCache {

    /**
     * Null until put is called; get hands back the last value stored.
     */
    public PlatformPlugin mPlatformPlugin;
    public Object mPlatformMessageHandler;


    private PlatformPluginCache() {
    }

    public PlatformPlugin get() {
        return mPlatformPlugin;
    }

    public void put(PlatformPlugin platformPlugin) {
        this.mPlatformPlugin = platformPlugin;
    }


    public static PlatformPluginCache getInstance() {
        return PlatformPluginCache.SingleTon.sPlatformPluginCache;
    }


    /**
     * 更新PlatformPlugin中的activity
     */
    public void updateActivity(PlatformPlugin platformPlugin, Activity activity) {
        try {
            Class clz = PlatformPlugin.class;       //得到类对象Class
            Field filed = clz.getDeclaredField("activity");    //字段属性对象Field
            // The field is private, so access is opened for the write and closed again afterwards.
            filed.setAccessible(true);
            filed.set(platformPlugin, activity);
            filed.setAccessible(false);
        } catch (NoSuchFieldException | IllegalAccessException e) {

            e.printStackTrace();
        }
    }

    /**
     * 更新PlatformPlugin中的PlatformChannel
     */
    public void updatePlatformChannel(PlatformPlugin platformPlugin, PlatformChannel platformChannel) {
        try {
            Class clz = PlatformPlugin.class;       //得到类对象Class
            Field filed = clz.getDeclaredField("mPlatformMessageHandler");    //字段属性对象Field
            filed.setAccessible(true);
            // The plugin's own message handler is installed on the new channel before the channel
            // is swapped in, so calls arriving on it reach the same handler. If the
            // platformChannel lookup below fails, the new channel already has the handler but the
            // plugin still holds the old one.
            platformChannel.setPlatformMessageHandler((PlatformChannel.PlatformMessageHandler) filed.get(platformPlugin));
            filed.setAccessible(false);
            Field filedplatformChannel = clz.getDeclaredField("platformChannel");    //字段属性对象Field
            filedplatformChannel.setAccessible(true);
            filedplatformChannel.set(platformPlugin, platformChannel);
            filedplatformChannel.setAccessible(false);
        } catch (NoSuchFieldException | IllegalAccessException e) {

            e.printStackTrace();
        }
    }

    public static class SingleTon{
        public static final PlatformPluginCache sPlatformPluginCache = new PlatformPluginCache();
    }



}
