// Stand-in for the PAG animation SDK (org.libpag.PAGPlayer): keeps composition, surface and progress; without the engine flush draws nothing.
package org.libpag;

public class PAGPlayer {
    private PAGLayer composition;
    private PAGSurface surface;
    private double progress;

    public void setComposition(PAGLayer composition) {
        this.composition = composition;
    }

    public void setSurface(PAGSurface surface) {
        this.surface = surface;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public double getProgress() {
        return progress;
    }

    /** Returns whether the surface content changed; nothing is drawn here, so false. */
    public boolean flush() {
        return false;
    }

    public void release() {
        composition = null;
        surface = null;
    }
}
