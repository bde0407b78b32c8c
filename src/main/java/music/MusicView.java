/*
 * What the music picker shows for its presenter: a page of tracks, a track's download progress,
 * its failure or its arrival, and a list error.
 */
package music;

import com.beldanex.fans.basic.container.mvp.BaseView;
import com.beldanex.fans.framework.NativeResult;

import java.util.List;

public interface MusicView extends BaseView {
    void onMusicLoaded(List<MusicItem> items, boolean hasMore);

    void onLoadProgress(int index, int progress);

    void onLoadError(int position);

    void onMusicSelected(MusicItem item, int position);

    void showError(NativeResult error);
}
