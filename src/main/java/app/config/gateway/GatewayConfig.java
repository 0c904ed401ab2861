/*
 * Mutable static gateway settings: endpoint address, a switch that starts off, and a tag.
 */
package app.config.gateway;

public class GatewayConfig {
    public static String gatewayUrl = "https://mobilegw.alipay.com/mgw.htm";
    public static boolean enabled = false;
    public static String tag = "";
}
