/*
 * What the collectible picker shows for its presenter: loading, a first page or its error, and a
 * further page or its failure.
 */
package contract;

import com.beldanex.fans.basic.container.mvp.BaseView;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.asset.MobileArShootAssetGroupSearchResult;

public interface CollectionView extends BaseView {
    void setLoading(boolean isLoading);

    void onSearchResult(MobileArShootAssetGroupSearchResult result);

    void showError(NativeResult result);

    void onLoadMoreResult(MobileArShootAssetGroupSearchResult result);

    void onLoadMoreFailed(NativeResult result);
}
