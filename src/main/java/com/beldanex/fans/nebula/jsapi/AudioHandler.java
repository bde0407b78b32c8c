/*
 * Drives one looping background-audio player per handler instance through the bridge actions
 * playAudio, pauseAudio and stopAudio. handleEvent wraps handleEventInner, whose boolean becomes a
 * success or unknown-error result sent back over the bridge. A thrown exception goes to
 * JsapiPlugin.handleException instead. The player and its media info are the shared state. Calling
 * pause or stop before any play still reports success.
 */
package com.beldanex.fans.nebula.jsapi;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.basic.player.model.PlayMediaInfo;
import com.beldanex.fans.basic.player.youku.YoukuPlayerImpl;
import com.beldanex.fans.biz.mediadetail.FansMediaPlayer;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.nebula.EventHandler;
import com.beldanex.fans.nebula.JsapiException;
import com.beldanex.fans.nebula.JsapiPlugin;

/**
 * H5音频接口，一个页面只会有一个音频，如果有新的接口进行覆盖
 */
public class AudioHandler implements EventHandler {

    /**
     * Set together with mediaPlayer whenever a new vid starts and cleared on stop. Its vid decides
     * whether playAudio resumes or restarts.
     */
    private PlayMediaInfo currentMediaInfo;
    private FansMediaPlayer mediaPlayer;

    public AudioHandler() {
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        try {
            boolean handleSuccess = handleEventInner(event, bridgeContext);
            JSONObject resultObject = new JSONObject();
            NativeResult result;
            if (handleSuccess) {
                result = NativeResult.buildSuccessResult();
            } else {
                result = NativeResult.buildUnknownErrorResult();
            }
            JsapiPlugin.buildJsapiResult(resultObject, result);
            bridgeContext.sendBridgeResult(resultObject);

            // An unknown action sends an error result over the bridge and also returns false.
            return handleSuccess;
        } catch (Exception e) {
            JsapiPlugin.handleException(e, bridgeContext);
        }
        // Reached only after an exception has been reported, so the event still counts as handled.
        return true;
    }

    private boolean handleEventInner(H5Event event, H5BridgeContext bridgeContext) throws JsapiException {
        String action = event.getAction();
        JSONObject params = event.getParam();
        // Pause and stop also need a params object, not just play.
        if (params == null) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        if ("playAudio".equals(action)) {
            String vid = params.getString("vid");
            if (TextUtils.isEmpty(vid)) {
                throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
            }
            // Creates a new looping player when there is none, or when the vid changed. The old
            // player is released before it is replaced. A repeated playAudio for the same vid just
            // resumes.
            if (mediaPlayer == null || currentMediaInfo == null || !currentMediaInfo.getMediaVid().equals(vid)) {
                if (mediaPlayer != null) {
                    mediaPlayer.destroy();
                }
                mediaPlayer = new YoukuPlayerImpl();
                currentMediaInfo = PlayMediaInfo.constructNoUiAudioInfo(vid);
                mediaPlayer.playFansMedia(currentMediaInfo);
                mediaPlayer.setLooping(true);
            } else {
                mediaPlayer.resume();
            }

            return true;
        } else if ("pauseAudio".equals(action)) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            return true;
        } else if ("stopAudio".equals(action)) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                // Nulling the player makes the next playAudio build a fresh one, even for the same
                // vid.
                mediaPlayer = null;
            }
            // Cleared even when no player existed.
            currentMediaInfo = null;
            return true;
        }
        return false;
    }

    private void checkParameter(String vid) throws JsapiException {
        if (mediaPlayer == null) {
            throw new JsapiException(JsapiException.ExceptionType.UNKNOWN_ERROR);
        }

        if (currentMediaInfo == null || !currentMediaInfo.getMediaVid().equals(vid)) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }
    }
}
