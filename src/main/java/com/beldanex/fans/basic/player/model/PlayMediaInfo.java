/*
 * Holds what one playback needs: a vid, an optional URL, cover and texts, and a tracking map sent
 * along with it. Three factories build it: from a Bundle keyed by IPlay constants, as a bare audio
 * vid, or from a vid, URL and kind. The getters for fromId and extraInfo turn null into an empty
 * string. The tracking map is built lazily from those getters, so what it holds depends on whether
 * setExtraUTInfo ran first.
 */
package com.beldanex.fans.basic.player.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

public class PlayMediaInfo {
    private boolean isVideo;

    private String extraInfo;
    private String coverUrl;
    private String firstFrameUrl;
    private String mediaVid;
    private String mediaUrl;
    /**
     * 扩展参数
     */
    private HashMap<String, String> extraUTInfo;
    private String fromId;
    /**
     * 音频播放时使用的字段
     */
    private String title;
    private String content;

    /**
     * Returns null when params is null, when the media type is missing or is neither audio nor
     * video, or when the vid is missing or empty. Example: mediaType audio with vid v1 gives an
     * audio item carrying title, content and the audio extension; a video item reads only the
     * video extension. In both cases the cover is also copied into the first-frame URL.
     */
    public static PlayMediaInfo constructMediaInfo(Bundle params) {

        if (params == null) {
            return null;
        }
        String mediaType = params.getString(IPlay.PARAM_MEDIA_TYPE);
        PlayMediaInfo playMediaInfo = null;
        if (mediaType != null) {
            playMediaInfo = new PlayMediaInfo();
            if (IPlay.MEDIA_AUDIO.equals(mediaType)) {
                playMediaInfo.isVideo = false;
                playMediaInfo.title = params.getString(IPlay.PARAM_TITLE);
                playMediaInfo.content = params.getString(IPlay.PARAM_CONTENT);
                playMediaInfo.extraInfo = params.getString(IPlay.PARAM_AUDIO_EXT);
            } else if (IPlay.MEDIA_VIDEO.equals(mediaType)) {
                playMediaInfo.isVideo = true;
                playMediaInfo.extraInfo = params.getString(IPlay.PARAM_VIDEO_EXT);
            } else {
                return null;
            }

            playMediaInfo.mediaVid = params.getString(IPlay.PARAM_VID);
            playMediaInfo.coverUrl = params.getString(IPlay.PARAM_COVER);
            playMediaInfo.fromId = params.getString(IPlay.PARAM_FROM_ID);
            playMediaInfo.firstFrameUrl = playMediaInfo.coverUrl;

        }
        // A non-null item reaches this check only after a known type was read; an empty vid still
        // rejects it.
        if (playMediaInfo != null && TextUtils.isEmpty(playMediaInfo.mediaVid)) {
            return null;
        }
        return playMediaInfo;
    }

    /**
     * Only the vid and the audio kind are set; all other fields stay null.
     */
    public static PlayMediaInfo constructNoUiAudioInfo(String vid) {
        PlayMediaInfo playMediaInfo = new PlayMediaInfo();
        playMediaInfo.isVideo = false;
        playMediaInfo.mediaVid = vid;
        return playMediaInfo;
    }

    /**
     * A video or audio to play by vid, with the URL or local path the mPaaS player fetches.
     */
    public static PlayMediaInfo constructMediaInfo(String vid, String url, boolean isVideo) {
        PlayMediaInfo playMediaInfo = new PlayMediaInfo();
        playMediaInfo.isVideo = isVideo;
        playMediaInfo.mediaVid = vid;
        playMediaInfo.mediaUrl = url;
        return playMediaInfo;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getMediaVid() {
        return mediaVid;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * The setters return this so calls can be chained.
     */
    public PlayMediaInfo setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public String getFirstFrameUrl() {
        return firstFrameUrl;
    }

    public PlayMediaInfo setFirstFrameUrl(String firstFrameUrl) {
        this.firstFrameUrl = firstFrameUrl;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public PlayMediaInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public PlayMediaInfo setContent(String content) {
        this.content = content;
        return this;
    }


    public boolean isVideo() {
        return isVideo;
    }

    public String getFromId() {
        return fromId == null ? "" : fromId;
    }

    public String getExtraInfo() {
        return extraInfo == null ? "" : extraInfo;
    }

    /**
     * Built once, on first call, from isVideo, fromId and extraInfo, with keys prefixed video_ or
     * audio_. Later changes to those fields do not update it. If setExtraUTInfo ran earlier, the
     * map it stored is returned as it is, without these keys.
     */
    public HashMap<String, String> getExtraUTInfo() {
        if (extraUTInfo == null) {
            extraUTInfo = new HashMap<>();
            if (isVideo) {
                extraUTInfo.put("video_fromid", getFromId());
                extraUTInfo.put("video_ext", getExtraInfo());
            } else {
                extraUTInfo.put("audio_fromid", getFromId());
                extraUTInfo.put("audio_ext", getExtraInfo());
            }
        }
        return extraUTInfo;
    }

    /**
     * If a map already exists, the given entries are merged in and overwrite equal keys. Otherwise
     * the given map object itself is kept, so the caller's later edits show through.
     */
    public PlayMediaInfo setExtraUTInfo(HashMap<String, String> extraUTInfo) {
        if (this.extraUTInfo != null) {
            this.extraUTInfo.putAll(extraUTInfo);
        } else {
            this.extraUTInfo = extraUTInfo;
        }
        return this;
    }


}
