/*
 * Turns a successful response body into an entity of the class given at construction. Before
 * parsing, the text passes through every interpolation in a static list shared by all instances.
 */
package com.quavatro.cyvozo.network.http.responser;

import com.quavatro.cyvozo.json.Jsons;

import java.util.ArrayList;

import org.json.JSONObject;

public class RspInkeDefault<E> extends BaseInkeResponser {
    public static final String TAG = RspInkeDefault.class.getSimpleName();

    public Class<E> mEntityClass;

    public E resultEntity;

    public RspInkeDefault(final Class<E> c) {
        mEntityClass = c;
    }

    /**
     * Shared across all instances and type arguments. Add, remove and the pass in parserBody all
     * lock RspInkeDefault.class, so a change to the list waits for a running pass.
     */
    public static volatile ArrayList<ResultInterpolation> list = new ArrayList<ResultInterpolation>();

    public static synchronized void addInterpolation(ResultInterpolation interpolation) {
        list.add(interpolation);
    }

    public static synchronized void removeInterpolation(ResultInterpolation interpolation) {
        list.remove(interpolation);
    }

    public E getResultEntity() {
        return resultEntity;
    }

    @Override
    public boolean parserBody(String result, JSONObject jsonObject) {
        synchronized (RspInkeDefault.class) {
            // Each handler receives the previous handler's output, in registration order.
            for (ResultInterpolation interpolation : list) {
                result = interpolation.handleResult(result);
            }
        }
        resultEntity = Jsons.parseJson(result, mEntityClass);
        // A null result from Jsons.parseJson reports the body as not parsed.
        return resultEntity != null;
    }
}
