// Stands in for the Tencent map vector SDK's TencentMapOptions (vendor SDK, not served on Maven Central).
package com.tencent.tencentmap.mapsdk.maps;

public class TencentMapOptions {
    private String customAssetsPath;

    /** The assets folder of the custom map style. */
    public TencentMapOptions setCustomAssetsPath(String path) {
        this.customAssetsPath = path;
        return this;
    }
}
