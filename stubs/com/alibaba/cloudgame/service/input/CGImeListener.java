// Stand-in for the cloud-game SDK's IME listener: where typed text and keys go.
package com.alibaba.cloudgame.service.input;

import android.view.KeyEvent;

public interface CGImeListener {
    void onSendData(String data);

    boolean onSendKeyboardEvent(KeyEvent event);

    void onKeyBoardHide();
}
