/*
 * Receives snapshot results: completion, an error code, progress, preview updates and the encoder
 * mode used.
 */
package com.youku.uplayer;

public interface OnScreenShotFinishListener {
    public void onScreenShotFinished();
    public void onScreenShotError(int errCode);
    public void onScreenShotProgress(int progress);
    public void onPreviewChange(Object o);
    public void onPreviewEnd();
    public void onScreenShotVideoEncoderMode(int mode);

}
