// Stand-in for the ijk widget's YKConvertor: maps the Youku core's message ids (uplayer MsgID) to
// android.media.MediaPlayer's error and info codes.
package tv.danmaku.ijk.media.widget.youku;

import android.media.MediaPlayer;

import com.youku.uplayer.MsgID;

public class YKConvertor {
    public static int convErrorCode(int what, int extra) {
        switch (what) {
            case MsgID.MEDIA_INFO_DATA_SOURCE_ERROR:
            case MsgID.MEDIA_INFO_NETWORK_ERROR:
            case MsgID.MEDIA_INFO_NETWORK_DISSCONNECTED:
            case MsgID.MEDIA_INFO_PLAYING_NET_ERROR:
                return MediaPlayer.MEDIA_ERROR_IO;
            case MsgID.MEDIA_INFO_PREPARE_TIMEOUT_ERROR:
                return MediaPlayer.MEDIA_ERROR_TIMED_OUT;
            default:
                return MediaPlayer.MEDIA_ERROR_UNKNOWN;
        }
    }

    public static int convInfoCode(int what, int extra) {
        switch (what) {
            case MsgID.MEDIA_INFO_VIDEO_START:
                return MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
            case MsgID.MEDIA_INFO_START_LOADING:
                return MediaPlayer.MEDIA_INFO_BUFFERING_START;
            case MsgID.MEDIA_INFO_END_LOADING:
                return MediaPlayer.MEDIA_INFO_BUFFERING_END;
            default:
                return MediaPlayer.MEDIA_INFO_UNKNOWN;
        }
    }
}
