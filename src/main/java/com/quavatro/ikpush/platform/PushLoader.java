package com.quavatro.ikpush.platform;

import android.content.Context;

import java.util.List;

/**
 * One push channel. PushFacade keeps the loaders whose launchers resolve for HOME, inits them and
 * calls them on every register and unregister.
 */
public abstract class PushLoader {

    /**
     * Packages of the home-screen launchers this channel serves ("CupidLauncher": any launcher).
     */
    public abstract List<String> getSupportLaunchers();

    public abstract void init(Context context);

    public abstract void register(Context context, int uid);

    public abstract void registerByDeviceId(Context context);

    public abstract void unRegister(Context context, int uid);

    public abstract void unRegisterByDeviceId(Context context);
}
