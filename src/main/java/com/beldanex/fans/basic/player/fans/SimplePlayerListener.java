/*
 * Implements every IPlayerListener callback as an empty method, so a subclass overrides only the
 * callbacks it needs.
 */
package com.beldanex.fans.basic.player.fans;

public class SimplePlayerListener implements IPlayerListener{

    @Override
    public void onStart() {
    }

    @Override
    public void onProgressUpdate(long progress, long total) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRealStart() {
    }

    @Override
    public void onFrameHasUpdate() {
    }

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onOperatorVisibilityChange(boolean visibility) {

    }
}
