// Stand-in for libpag's PAGSurface (a render target of the native PAG renderer): wraps the given
// Android Surface and draws nothing into it, the renderer being unavailable.
package org.libpag;

import android.view.Surface;

public class PAGSurface {
    private final Surface surface;

    private PAGSurface(Surface surface) {
        this.surface = surface;
    }

    public static PAGSurface FromSurface(Surface surface) {
        return surface == null ? null : new PAGSurface(surface);
    }

    public void release() {
    }
}
