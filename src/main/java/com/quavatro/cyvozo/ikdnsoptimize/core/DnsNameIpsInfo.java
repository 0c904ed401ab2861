package com.quavatro.cyvozo.ikdnsoptimize.core;

import java.util.ArrayList;

/**
 * A host name with the ipv4 and ipv6 addresses the server offers for it.
 */
public class DnsNameIpsInfo {
    public String hostname;
    public ArrayList<String> ip;
    public ArrayList<String> ipv6;
}
