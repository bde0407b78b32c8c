package com.beldanex.fans.basic.player;

/**
 * Told of the taps on a player's control panel: play, pause, full screen and back, with the
 * position (ms) the player last reported and the screen mode (1 full screen, 0 small).
 */
public interface PlayerActionListener {
    void onPlayClicked(long position, int state);

    void onPauseClicked(long position, int state);

    void onFullscreenClicked(long position, int state);

    void onBackClicked();
}
