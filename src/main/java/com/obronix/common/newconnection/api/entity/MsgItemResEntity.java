package com.obronix.common.newconnection.api.entity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/** One item of a message's "ms" array: {"tp": type, "bd": body}, with the message's liveid. */
public class MsgItemResEntity {
    @SerializedName("bd")
    public JsonElement body;
    @SerializedName("tp")
    public String type;
    public String liveid;
}
