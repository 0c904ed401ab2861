package com.obronix.common.serviceinfo.model;

import java.util.List;

public class ServiceInfoData {
    /**
     * Names the list's version; a list with the stored md5 is not stored again.
     */
    public String md5;
    public List<ServerUrlModel> servers;
}
