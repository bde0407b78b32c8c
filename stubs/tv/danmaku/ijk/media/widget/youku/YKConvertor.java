// Stand-in for the ijk widget's YKConvertor: maps the Youku player's error and info codes to
// android.media.MediaPlayer's.
package tv.danmaku.ijk.media.widget.youku;

import android.media.MediaPlayer;

public class YKConvertor {
    public static int convErrorCode(int what, int extra) {
        return what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? what : MediaPlayer.MEDIA_ERROR_UNKNOWN;
    }

    public static int convInfoCode(int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                return what;
            default:
                return MediaPlayer.MEDIA_INFO_UNKNOWN;
        }
    }
}
