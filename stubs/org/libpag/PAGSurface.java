// Stand-in for libpag's PAGSurface (Tencent PAG, native renderer): the target a PAGPlayer draws into.
package org.libpag;

import android.view.Surface;

public class PAGSurface {
    public Surface surface;

    private PAGSurface(Surface surface) {
        this.surface = surface;
    }

    public static PAGSurface FromSurface(Surface surface) {
        return surface == null ? null : new PAGSurface(surface);
    }

    public void release() {
        surface = null;
    }
}
