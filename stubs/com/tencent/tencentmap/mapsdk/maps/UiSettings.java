// Stands in for the Tencent map vector SDK's UiSettings (vendor SDK, not served on Maven Central).
package com.tencent.tencentmap.mapsdk.maps;

/** How the map's own controls (the logo) are drawn. */
public final class UiSettings {
    private float logoScale = 1f;
    private int logoPosition;

    public void setLogoScale(float scale) {
        this.logoScale = scale;
    }

    public void setLogoPosition(int position) {
        this.logoPosition = position;
    }
}
