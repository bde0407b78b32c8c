/*
 * Bundle keys read by PlayMediaInfo.constructMediaInfo, plus the only two media type values it
 * accepts.
 */
package com.beldanex.fans.basic.player.model;

public interface IPlay {

     String PARAM_FROM_ID = "fromId";
     String PARAM_MEDIA_TYPE = "mediaType";
     String PARAM_VID = "vid";
     String PARAM_COVER = "image";
     String PARAM_TITLE = "title";
     String PARAM_CONTENT = "content";
     String PARAM_AUDIO_EXT = "audioExt";
     String PARAM_VIDEO_EXT = "videoExt";
     String MEDIA_VIDEO = "video";
     String MEDIA_AUDIO = "audio";

}
