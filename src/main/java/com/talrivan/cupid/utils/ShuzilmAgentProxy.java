/*
 * Drives a class loaded by name entirely through reflection, so this code compiles and loads even
 * when that class is absent. The static initializer resolves the class once. Each constructor call
 * then fetches its singleton through a static getInstance, and the fetch and init methods invoke
 * same-named methods on that instance. initShzilm can also register an Observer on the instance
 * and forward Pair notifications to a ShuzilmListener as two strings. NoSuchMethod, IllegalAccess
 * and InvocationTarget failures are logged rather than thrown.
 */
package com.talrivan.cupid.utils;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.quavatro.cyvozo.logger.IKLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

public class ShuzilmAgentProxy {

    public static final String TAG = "ShuzilmAgentProxy";

    /**
     * Set once by the static initializer, and stays null when the class cannot be found; in that
     * case init returns early and shuzilmAgent stays null.
     */
    public static Class<?> ShuzilmAgent = null;

    /**
     * Instance returned by getInstance; every reflective call below uses it as the receiver.
     */
    public Object shuzilmAgent = null;


    static {
        try {
            ShuzilmAgent = Class.forName("com.talrivan.cupid.shuzilm.ShuzilmAgent");
        } catch (ClassNotFoundException e) {
            // A missing class is only printed, so loading this proxy still succeeds.
            e.printStackTrace();
        }
    }

    public ShuzilmAgentProxy(){
        init();
    }

    private void init(){
        IKLog.i(TAG, "init: ");
        if (null == ShuzilmAgent) {
            return;
        }
        try {
            // getMethod finds public methods, including inherited ones. Invoking with a null
            // receiver works only for a static method.
            Method method = ShuzilmAgent.getMethod("getInstance");
            shuzilmAgent = method.invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    public void fetchOaid(Context context){
        IKLog.i(TAG, "fetchOaid: ");
        try{
            // getDeclaredMethod searches only methods declared on that class itself, not inherited
            // ones. setAccessible lets a non-public one be called.
            Method method = ShuzilmAgent.getDeclaredMethod("fetchOaid", Context.class);
            method.setAccessible(true);
            method.invoke(shuzilmAgent, context);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    public void fetchSmid(Context context, String oaid){
        IKLog.i(TAG, "fetchSmid: ");
        try{
            Method method = ShuzilmAgent.getDeclaredMethod("fetchSmid", Context.class, String.class);
            method.setAccessible(true);
            method.invoke(shuzilmAgent, context, oaid);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
        }

    }

    public void initShzilm(Context context, ShuzilmListener shuzilmListener){
        IKLog.i(TAG, "initShzilm: ");
        try{
            Method method = ShuzilmAgent.getDeclaredMethod("init", Context.class);
            method.setAccessible(true);
            method.invoke(shuzilmAgent, context);
            // The listener is optional; without it the agent is still initialised, but no Observer
            // is added.
            if(null != shuzilmListener){
                ((Observable)shuzilmAgent).addObserver(new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        IKLog.i(TAG, "shuzilm update: "+arg);
                        // Notifications that are not a Pair are ignored. For a Pair, first is
                        // passed as smidValue and second as oaidValue, and the listener fires only
                        // when both are non-null.
                        if (arg instanceof Pair) {
                            Pair pair = (Pair) arg;
                            if (null != pair.first && null != pair.second) {
                                String smidValue = (String) pair.first;
                                String oaidValue = (String) pair.second;
                                shuzilmListener.onChanged(smidValue, oaidValue);
                            } else {
                                IKLog.e("ShuziLmPlugin", "update fail, pair element is null:" + pair);
                            }
                        }
                    }
                });
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    public interface ShuzilmListener {
        void onChanged(String smidValue, String oaidValue);
    }
}
