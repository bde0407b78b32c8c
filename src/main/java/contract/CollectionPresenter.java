/*
 * The collectible picker's work: one page of the user's AR shooting assets for a filter.
 */
package contract;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.biz.arrecording.CollectibleSearchOptions;

public interface CollectionPresenter extends BasePresenter<CollectionView> {
    void loadAssets(CollectibleSearchOptions options, int pageNum, int pageSize);
}
