/*
 * Reads and writes one string preference under DNS_OPT_URL, which reads as empty until
 * setDnsOptUrl stores a value.
 */
package com.talrivan.cupid.utils;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;

public class SPUtil {

    public static final String DNS_OPT_URL = "duiyuan.dns_opt_url";
    public static final PreferenceStore.StringStore spDnsOptUrl = PreferenceStore.ofString(DNS_OPT_URL, "");
    public static String getDnsOptUrl(){
        return spDnsOptUrl.get();
    }
    public static void setDnsOptUrl(String url){
        spDnsOptUrl.set(url);
    }
}
