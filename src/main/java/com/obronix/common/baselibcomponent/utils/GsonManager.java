package com.obronix.common.baselibcomponent.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for the nvwa SDK's JSON.
 */
public class GsonManager {

    public static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
