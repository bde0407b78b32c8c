// Stand-in for libpag's PAGFile (the PAG animation renderer, a native library that no registry
// serves for this build): no file can be decoded here, so Load answers null (renderer unavailable).
package org.libpag;

public class PAGFile {
    private long currentTime;
    private double progress;

    /** Always null: the native decoder is unavailable. */
    public static PAGFile Load(String path) {
        return null;
    }

    public long duration() {
        return 0L;
    }

    public int width() {
        return 0;
    }

    public int height() {
        return 0;
    }

    public PAGText getTextData(int index) {
        return null;
    }

    public void replaceText(int index, PAGText text) {
    }

    public void replaceImage(int index, PAGImage image) {
    }

    public void setCurrentTime(long time) {
        currentTime = time;
    }

    public long currentTime() {
        return currentTime;
    }

    public double getProgress() {
        return progress;
    }
}
