/*
 * The music picker's work: a page of background tracks for a source, and one track's download.
 */
package music;

import com.beldanex.fans.basic.container.mvp.BasePresenter;

public interface MusicPresenter extends BasePresenter<MusicView> {
    void loadMusic(int pageIndex, int pageSize, String sourceType);

    void selectMusic(MusicItem item, int position);
}
