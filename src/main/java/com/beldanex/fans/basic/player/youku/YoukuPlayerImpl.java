/*
 * Adapts an IYoukuPlayer to the FansMediaPlayer interface. Control calls are forwarded to the
 * player, and player callbacks become events on a bus that this instance owns and hands out
 * through getBeeEventBus. The constructor builds the player config with keys, DRM settings, ads
 * disabled and HTTP networking, then creates the player and attaches the listener. playFansMedia
 * stores the media, resets the cached duration and starts playback by vid. The listener then
 * caches the duration on the first position update and posts start, progress, size, pause, error
 * and frame-update events.
 */
package com.beldanex.fans.basic.player.youku;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.beldanex.fans.basic.player.event.BeeEventBus;
import com.beldanex.fans.basic.player.event.PlayerEvent;
import com.beldanex.fans.basic.player.model.PlayMediaInfo;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.mediadetail.FansMediaPlayer;
import com.youku.playerservice.axp.DrmConfig;
import com.youku.playerservice.axp.axpinterface.PlayDefinition;
import com.youku.playerservice.axp.playinfo.PlayInfoResult;
import com.youku.vpm.Callable;
import com.youku.youkuplayer.IYoukuPlayer;
import com.youku.youkuplayer.YKEventListener;
import com.youku.youkuplayer.YoukuPlayer;
import com.youku.youkuplayer.data.PlayParam;
import com.youku.youkuplayer.data.YKPlayerConfig;

public class YoukuPlayerImpl implements FansMediaPlayer {
    public static final String TAG = "YoukuPlayerImpl";
    public static final String KEY_INDEX = "YOUR_APP_KEY"; // 索引值
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    public static final String CCODE = "YOUR_CCODE"; // 开放平台标识
    public static final String AUTH_CODE = "YOUR_AUTH_CODE"; // 播控平台

    private final IYoukuPlayer youkuPlayer;
    /**
     * There is one bus per player, and every callback below posts to it, so consumers must
     * register on the instance returned by getBeeEventBus.
     */
    private final BeeEventBus beeEventBus = new BeeEventBus();
    private PlayMediaInfo playMediaInfo;
    //缓存视频时长，首次进度回调时获取
    private int videoDuration;

    private final YKEventListener youkuPlayerEventListener = new YKEventListener() {

        @Override
        public void onRealVideoStart() {
            PlayerEvent event = new PlayerEvent("beebus://playerinfo/real_start");
            beeEventBus.postEvent(event);
        }

        @Override
        public void onError(int code) {
            PlayerEvent event = new PlayerEvent("beebus://playerinfo/play_error");
            event.data = code;
            beeEventBus.postEvent(event);
        }

        @Override
        public void onPlayInfoResult(PlayInfoResult playInfoResult) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // The Bundle carries the size under the keys width and height.
            PlayerEvent event = new PlayerEvent("beebus://playerinfo/video_size_changed");
            Bundle bundle = new Bundle();
            event.data = bundle;
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            beeEventBus.postEvent(event);
        }

        @Override
        public void onPositionChange(int position) {
            // The player is asked again on every update until it returns a non-zero value;
            // playFansMedia sets this back to 0 for each new item.
            if (videoDuration == 0) {
                videoDuration = youkuPlayer.getDuration();
            }
            PlayerEvent event = new PlayerEvent("beebus://playerinfo/progress_update");
            Bundle bundle = new Bundle();
            event.data = bundle;
            // Both values come from ints but are stored as longs, so readers must use getLong.
            bundle.putLong("progress", position);
            bundle.putLong("duration", videoDuration);
            beeEventBus.postEvent(event);
        }

        @Override
        public void onInfo(int what, int i1, int i2, Object o) {
            // Only this one info code is forwarded, as a frame update; all other codes are
            // dropped.
            if(what == 1024){
                PlayerEvent event = new PlayerEvent("beebus://playerinfo/play_frame_update");
                beeEventBus.postEvent(event);
            }
        }

        @Override
        public void onStart() {
            PlayerEvent event = new PlayerEvent("beebus://playerinfo/play_start");
            beeEventBus.postEvent(event);
        }

        @Override
        public void onPause() {
            PlayerEvent event = new PlayerEvent("beebus://playerinfo/pause");
            beeEventBus.postEvent(event);
        }
    };

    public YoukuPlayerImpl() {
        YKPlayerConfig ykPlayerConfig = new YKPlayerConfig(BaseUtil.getBaseContext());
        ykPlayerConfig.setAppKey(APP_KEY);
        ykPlayerConfig.setAppSecret(APP_SECRET);
        ykPlayerConfig.setCCode(CCODE);

        DrmConfig drmConfig = new DrmConfig(KEY_INDEX, AUTH_CODE);
        ykPlayerConfig.setDrmConfig(drmConfig);

        ykPlayerConfig.setExternal(true);
        ykPlayerConfig.setDisableAd(true);

        // Only the cookie and stoken keys get a non-null answer; every other key gets null.
        ykPlayerConfig.setDynamicProperties(new Callable() {
            @Override
            public String call(String key) {
                switch (key) {
                    case "cookie":
                        return "";
                    case "stoken":
                        return "";
                    default:
                        break;
                }
                return null;
            }
        });
        ykPlayerConfig.setNetworkType(PlayDefinition.NetworkType.HTTP);
        youkuPlayer = YoukuPlayer.create(BaseUtil.getApplication(), ykPlayerConfig, null);
        youkuPlayer.addPlayerEventListener(youkuPlayerEventListener);

        // A tap on the player view posts the same frame-update event as the info callback above.
        youkuPlayer.getView().setOnClickListener(view -> {
            PlayerEvent event = new PlayerEvent("beebus://playerinfo/play_frame_update");
            beeEventBus.postEvent(event);
        });

    }

    @Override
    public void stop() {
        youkuPlayer.stop();

    }

    @Override
    public View getPlayView() {
        return youkuPlayer.getView();
    }

    @Override
    public boolean isPaused() {
        return youkuPlayer.isPaused();
    }

    @Override
    public void pause() {
        youkuPlayer.pause();
    }

    @Override
    public void setLooping(boolean looping) {
        youkuPlayer.setLooping(looping);
    }

    @Override
    public void setMute(boolean mute) {
        youkuPlayer.setMute(mute);
    }

    @Override
    public boolean isPlaying() {
        return youkuPlayer.isStarted();
    }

    @Override
    public void playFansMedia(PlayMediaInfo playMediaInfo) {
        if (playMediaInfo == null) {
            return;
        }
        this.playMediaInfo = playMediaInfo;
        // The item is stored and the duration reset even when the vid is empty; in that case no
        // play call is made.
        videoDuration = 0;
        //视频播放
        PlayParam playParam = new PlayParam();
        if (!TextUtils.isEmpty(playMediaInfo.getMediaVid())) {
            playParam.setVid(playMediaInfo.getMediaVid());
            youkuPlayer.playVideo(playParam);
        }
    }

    @Override
    public void destroy() {
        // This reaches the view through the player, so it runs before release.
        getPlayView().setKeepScreenOn(false);
        youkuPlayer.release();
    }

    @Override
    public PlayMediaInfo getCurrentPlayMediaInfo() {
        return playMediaInfo;
    }

    @Override
    public void resume() {
        youkuPlayer.start();
    }

    @Override
    public void seekTo(long position) {
        youkuPlayer.seekTo((int)position, true);
    }

    @Override
    public int getDuration() {
        // Stays 0 until the first position update of the current item has arrived.
        return videoDuration;
    }

    @Override
    public BeeEventBus getBeeEventBus() {
        return beeEventBus;
    }
}
