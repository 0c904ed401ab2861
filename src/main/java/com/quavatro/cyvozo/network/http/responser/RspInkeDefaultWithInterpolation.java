/*
 * Adds a second, separate static list of interpolations, which runs before the list of
 * RspInkeDefault.
 */
package com.quavatro.cyvozo.network.http.responser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 插值器模板
 */
public class RspInkeDefaultWithInterpolation<E> extends RspInkeDefault<E> {


    public RspInkeDefaultWithInterpolation(Class<E> c) {
        super(c);
    }

    /**
     * This static field hides RspInkeDefault.list. Handlers registered through this class do not
     * reach plain RspInkeDefault instances.
     */
    public static volatile ArrayList<ResultInterpolation> list = new ArrayList<ResultInterpolation>();

    public synchronized static void addInterpolation(ResultInterpolation interpolation) {
        list.add(interpolation);
    }

    public synchronized static void removeInterpolation(ResultInterpolation interpolation) {
        list.remove(interpolation);
    }

    @Override
    public boolean parserBody(String result, JSONObject jsonObject) {
        synchronized (RspInkeDefaultWithInterpolation.class) {
            for (ResultInterpolation interpolation : list) {
                result = interpolation.handleResult(result);
            }
        }
        // The transformed text then goes through RspInkeDefault.parserBody, which applies the
        // parent list and parses the entity.
        return super.parserBody(result, jsonObject);
    }
}
