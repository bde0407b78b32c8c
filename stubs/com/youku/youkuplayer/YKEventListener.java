// Stand-in for the Youku player SDK's event listener: start, pause, first frame, progress, size, info and error.
package com.youku.youkuplayer;

import com.youku.playerservice.axp.playinfo.PlayInfoResult;

public interface YKEventListener {
    void onRealVideoStart();

    void onError(int code);

    void onPlayInfoResult(PlayInfoResult playInfoResult);

    void onVideoSizeChanged(int width, int height);

    void onPositionChange(int position);

    void onInfo(int what, int arg1, int arg2, Object obj);

    void onStart();

    void onPause();
}
