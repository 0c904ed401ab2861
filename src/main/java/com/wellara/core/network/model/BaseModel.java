package com.wellara.core.network.model;

/**
 * Common part of the server's JSON answers: dm_error 0 means success, error_msg says why not.
 */
public class BaseModel {
    public int dm_error;
    public String error_msg;

    public boolean isSuccess() {
        return dm_error == 0;
    }
}
