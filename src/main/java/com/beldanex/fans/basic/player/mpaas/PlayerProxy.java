/*
 * Wraps a YKPlayerProxy and forwards playback control, listener registration and property calls to
 * it. isPlaying, the size, duration and position queries, and start, stop, seekTo, release and
 * reset catch exceptions, log them and return defaults such as false or 0. setDataSource,
 * prepareAsync and pause let exceptions reach the caller. Outside feeds mode, the constructor
 * turns off HLS, DRM and hardware decoding, then initializes the native profile with a generated
 * user agent. Options can be buffered with setOption and pushed together with setOptionMap.
 * getM3u8Path builds a one-entry playlist text.
 */
package com.beldanex.fans.basic.player.mpaas;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Surface;

import com.alipay.nativeplayer.Profile;
import com.alipay.uplayer.OnPreparedListener;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 *  Player的代理，通过调用PlayerProxy使用优酷播放器
 */
public class PlayerProxy {
    private boolean mIsFeedsMode = false;
    /**
     * Recorded only so getDataSource can return it; the player is not queried for it.
     */
    private String mDataSource; // 视频路径
    /**
     * Created lazily on the first setOption call.
     */
    private Map<Integer, String> mOptionMap = null;
    private SurfaceTexture mSurfaceTexture;
    private String TAG;
    /**
     * Assigned only in the constructor. volatile makes the reference visible to other threads that
     * call these methods.
     */
    private volatile YKPlayerProxy mMediaPlayer;
    public PlayerProxy(boolean isFeedsMode) {
        mIsFeedsMode = isFeedsMode;
        mMediaPlayer = new YKPlayerProxy(mIsFeedsMode);
        // Feeds mode keeps the player's own HLS, DRM and decoding settings.
        if (!mIsFeedsMode) {
            mMediaPlayer.setHLS(false);
            mMediaPlayer.setDRM(false);
            setHardwareDecode(false);
        }

        // Each instance repeats this profile setup with the same name, user agent and application
        // context.
        Profile.initProfile("YoukuNativePlayer", genYKUserAgent(), AppUtils.getApplicationContext());
        // The tag includes the identity hash so log lines from several proxies can be told apart.
        TAG = "[PlayerProxy-" + hashCode()+ "]";
    }

    public PlayerProxy() {
        this(false);
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.E(TAG, "onSurfaceTextureAvailable, surfaceTexture=" + surface + ", w = " + width + ", h = " + height);
        // Only stores the texture. The player receives its output surface through setSurface.
        mSurfaceTexture = surface;
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.E(TAG, "onSurfaceTextureSizeChanged, surfaceTexture=" + surface + ", w = " + width + ", h = " + height);
    }


    public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger.D(TAG, "onSurfaceTextureDestroyed, surfaceTexture=" + surfaceTexture);
    }

    
    public boolean isPlaying() {
        Logger.D(TAG, "isPlaying called");
        // Returns false both when no player exists and when the player throws.
        boolean result = false;
        try {
            if (mMediaPlayer != null) {
                result = mMediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            Logger.P(TAG, "isPlaying exp!!!");
        }
        return result;
    }

    
    public int getVideoWidth() {
        Logger.D(TAG, "getVideoWidth");
        // Defaults to 0 on failure. getVideoHeight follows the same pattern.
        int videoWidth = 0;
        try {
            if (mMediaPlayer != null) {
                videoWidth =  mMediaPlayer.getVideoWidth();
            }
        } catch (Exception e) {
            Logger.P(TAG, "getVideoWidth exp!!!");
        }
        return videoWidth;
    }

    
    public int getVideoHeight() {
        Logger.D(TAG, "getVideoHeight");
        int videoHeight = 0;
        try {
            if (mMediaPlayer != null) {
                videoHeight = mMediaPlayer.getVideoHeight();
            }
        } catch (Exception e) {
            Logger.P(TAG, "getVideoHeight exp!!!");
        }
        return videoHeight;
    }

    
    public void start() {
        Logger.D(TAG, "start");
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            Logger.P(TAG, "start exp!!!");
        }
    }

    
    public void stop() {
        Logger.D(TAG, "stop");
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
            // Unlike the query methods, stop logs the exception object itself, not just a message.
            Logger.E(TAG, e, "stop exp!!!");
        }
    }

    
    public void seekTo(long sec) {
        Logger.D(TAG, "seekTo, sec=" + sec);
        try {
            if (mMediaPlayer != null) {
                // The long is cast to int, so values outside the int range wrap instead of being
                // clamped.
                mMediaPlayer.seekTo((int)sec);
            }
        } catch (Exception e) {
            Logger.E(TAG, e, "seekTo exp!!!");
        }
    }

    
    public long getDuration() {
        Logger.D(TAG, "getDuration");
        // Returns 0 when the call fails, so callers cannot tell a failure from an unknown
        // duration.
        long duration = 0;
        try {
            if (mMediaPlayer != null) {
                duration = mMediaPlayer.getDuration();
            }
        } catch (Exception e) {
            Logger.E(TAG, e, "getDuration exp!!!");
        }
        return duration;
    }

    
    public long getCurrentPosition() {
        Logger.D(TAG, "getCurrentPosition");
        long currentPosition = 0;
        try {
            if (mMediaPlayer != null) {
                currentPosition = mMediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            Logger.E(TAG, e, "getCurrentPosition exp!!!");
        }
        return currentPosition;
    }

    
    public void release() {
        Logger.D(TAG, "release");
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
        } catch (Exception e) {
            Logger.E(TAG, e, "release exp!!!");
        }
    }

    
    public void reset() {
        Logger.D(TAG, "reset");
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
            }
        } catch (Exception e) {
            Logger.E(TAG, e, "reset exp!!!");
        }
    }

    
    public void setOnPreparedListener(final OnPreparedListener listener) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(listener);
        }
    }

    
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(l);
        }
    }

    
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnBufferingUpdateListener(l);
        }
    }

    
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnSeekCompleteListener(l);
        }
    }

    
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnVideoSizeChangedListener(l);
        }
    }

    
    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnErrorListener(listener);
        }
    }

    
    public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnInfoListener(l);
        }
    }

    
    public void setOnDownloadStatusListener(final YKPlayerProxy.OnDownloadStatusListener l) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnDownloadStatusListener(l);
        }
    }

    
    public void setOnRealVideoStartListener(final YKPlayerProxy.OnRealStartListener l) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnRealVideoStartListener(l);
        }
    }

    
    public int generateCacheFile(String mergeSourcePath, String cachePath) {
        // Returns -1 when no player exists. Exceptions from the player are not caught here.
        int result = -1;
        if (mMediaPlayer != null) {
            result = mMediaPlayer.generateCacheFile(mergeSourcePath, cachePath);
        }
        return result;
    }

    
    public void setOption(int category, String option) {
        // Options are keyed by category, so a second call with the same category replaces the
        // earlier value.
        if (mOptionMap == null) {
            mOptionMap = new HashMap<>();
        }
        mOptionMap.put(category, option);

    }

    
    public void setOptionMap() {
        // Does nothing when no options have been buffered. The map is not cleared afterwards, so a
        // later call sends the same entries again.
        if (mMediaPlayer != null && mOptionMap != null && !mOptionMap.isEmpty()) {
            mMediaPlayer.setPropertyMap(mOptionMap);
        }
    }

    
    public void setProperty(int key, String value) {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.setProperty(key, value);
    }

    
    public Map<Integer, String> getPropertyMap() {
        Map<Integer, String> map = null;
        // Returns null without a player, otherwise whatever map the player reports.
        if (mMediaPlayer == null) {
            return null;
        }
        map = mMediaPlayer.getPropertyMap();
        return map;
    }

    
    public void enableVoice(boolean isEnable) {
        if (mMediaPlayer != null) {
            // The boolean is passed as 1 for on and 0 for off.
            mMediaPlayer.enableVoice(isEnable ? 1 : 0);
        }
    }

    /**
     * type and index are ignored; only the surface is passed to the player.
     */
    public void setSurface(Surface surface, int type, int index) {
        Logger.D(TAG, "setSurface, surface=" + surface);
        if (mMediaPlayer != null) {
            mMediaPlayer.setTextureViewSurface(surface);
        }
    }

    
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Logger.D(TAG, "setDataSource path=" + path);
        if (mMediaPlayer != null) {
            // The path is stored before the player call, so it is kept even if setDataSource then
            // throws.
            mDataSource = path;
            mMediaPlayer.setDataSource(path);
        }
    }

    
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    
    public void prepareAsync() throws IllegalStateException {
        Logger.D(TAG, "prepareAsync");
        if (mMediaPlayer != null) {
            mMediaPlayer.prepareAsync();
        }
    }

    
    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer != null) {
            Logger.D(TAG, "setVolume, left=" + leftVolume);
            // Only the left volume reaches the player; rightVolume is ignored.
            mMediaPlayer.setVolume(leftVolume);
        }
    }

    
    public void pause() throws IllegalStateException {
        Logger.D(TAG, "pause");
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    
    public void setLooping(boolean looping) {
        Logger.D(TAG, "setLooping, loop=" + looping);
        if (mMediaPlayer != null) {
            mMediaPlayer.setIsLoopPlay(looping);
        }
    }

    
    public String getDataSource() {
        String dataSource = null;
        if (mMediaPlayer != null) {
            // Returns the last recorded path, or null if setDataSource was never called.
            dataSource = mDataSource;
        }
        return dataSource;
    }

    
    
    public void setUseAliPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setUseAliPlayer(true);
        }
    }

    
    
    public void setStremType(int streamType) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setStremType(streamType);
        }
    }

    
    
    public void setHardwareDecode(boolean isHardwareDecode) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setHardwareDecode(isHardwareDecode);
        }
    }

    
    
    public void setEnableLocalCache(boolean isEnableCache) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setEnableLocalStorage(isEnableCache);
        }
    }

    
    public void setVideoRendCutMode(int cutMode, float cutWidthRatio, float cutHeightRatio) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVideoRendCutMode(cutMode, cutWidthRatio, cutHeightRatio);
        }
    }

    private static String genYKUserAgent() {
        // Produces "AlipayPlayerSdk;" followed by the app version, "Android", the OS release and
        // the device model, joined by semicolons.
        StringBuilder ykUAstringBuilder = new StringBuilder("AlipayPlayerSdk;");
        ykUAstringBuilder.append(AppUtils.getVersion(AppUtils.getApplicationContext()));
        ykUAstringBuilder.append(";");
        ykUAstringBuilder.append("Android");
        ykUAstringBuilder.append(";");
        ykUAstringBuilder.append(Build.VERSION.RELEASE);
        ykUAstringBuilder.append(";");
        ykUAstringBuilder.append(Build.MODEL);

        Logger.D("PlayerProxy", "genYKUserAgent, ua=" + ykUAstringBuilder.toString());
        return ykUAstringBuilder.toString();
    }

    /**
     * Returns playlist text, not a path. The duration serves as both the target duration and the
     * single segment length. Example: inPath a.mp4, start 0, duration 10 gives
     * "#PLSEXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-VERSION:2\n#EXT-X-DISCONTINUITY\n#EXTINF:10
     * START_TIME 0 HD 2\na.mp4\n#EXT-X-ENDLIST\n".
     */
    public static String getM3u8Path(String inPath, long startTime, long duration) {
        // Fixed at 2 and written after " HD " in the EXTINF line.
        int definitionGrand = 2;
        StringBuffer sb = new StringBuffer();
        sb.append("#PLSEXTM3U\n")
                .append("#EXT-X-TARGETDURATION:").append(duration).append("\n")
                .append("#EXT-X-VERSION:").append(2).append("\n")
                .append("#EXT-X-DISCONTINUITY").append("\n")
                .append("#EXTINF:")
                .append(duration)
                .append(" START_TIME ")
                .append(startTime)
                .append(" HD ")
                .append(definitionGrand)
                .append("\n")
                .append(inPath)
                .append("\n")
                .append("#EXT-X-ENDLIST")
                .append("\n");
        String finalurl = sb.toString();
        Logger.D("PlayerProxy", "构建m3u8列表 finalurl=" + finalurl);
        return finalurl;
    }


}
