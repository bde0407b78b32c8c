// Stand-in for the cloud-game SDK's keyboard-height observer.
package com.alibaba.cloudgame.service.input;

public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int height, int orientation);
}
