// Stand-in for libpag's PAGPlayer (draws a PAG composition frame by frame into a PAGSurface):
// keeps the surface, composition and progress it is given; flush answers false, as no frame can
// be drawn without the native renderer.
package org.libpag;

public class PAGPlayer {
    private PAGSurface surface;
    private PAGFile composition;
    private double progress;

    public void setSurface(PAGSurface surface) {
        this.surface = surface;
    }

    public void setComposition(PAGFile composition) {
        this.composition = composition;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    /** Always false: the native renderer is unavailable. */
    public boolean flush() {
        return false;
    }

    public void release() {
        surface = null;
        composition = null;
    }
}
