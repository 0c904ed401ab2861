/*
 * Holder of device identifiers, model and brand, filled by ReportManager.doReport, with
 * infoVersion preset to "2".
 */
package app.net.report;

public class DeviceInfo2 {
    public String deviceId;
    public String imei;
    public String androidId;
    public String model;
    public String brand;
    public String extra;
    public String gaid;
    public String oaid;
    public String infoVersion = "2";
}
