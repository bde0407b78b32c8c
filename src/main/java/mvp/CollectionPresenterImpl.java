/*
 * Searches the user's AR shooting assets page by page with the picker's filter (kind, year,
 * origin, keyword) for the AR scene being previewed. Page 1 answers through onSearchResult or
 * showError, later pages through onLoadMoreResult or onLoadMoreFailed, on the main thread and
 * only while the view is active.
 */
package mvp;

import com.alipay.mobile.common.rpc.RpcException;
import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.biz.arrecording.CollectibleSearchOptions;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.ArShootAssetService;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.asset.MobileArShootAssetGroupSearchRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.asset.MobileArShootAssetGroupSearchResult;
import com.beldanex.fans.util.ServiceLocator;

import config.RuleConfigStore;
import contract.CollectionPresenter;
import contract.CollectionView;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * mView, isViewActive and bindToLifecycle come from BasePresenterImpl; each search answer or error
 * is handed to onResult or onFailure with the page number it was asked for, and that number picks
 * the view callback.
 */
public class CollectionPresenterImpl extends BasePresenterImpl<CollectionView> implements CollectionPresenter {

    @Override
    public void loadAssets(CollectibleSearchOptions options, int pageNum, int pageSize) {
        // The request takes the options' SKU, year, origin and keyword as they are, the preview id
        // current when the search starts, and the fixed search source AR_PHOTO.
        MobileArShootAssetGroupSearchRequest request = new MobileArShootAssetGroupSearchRequest();
        request.previewId = RuleConfigStore.previewId;
        request.skuType = options.getSku();
        request.receiveTimeYear = options.getTime();
        request.skuUserPartner = options.getFrom();
        request.searchText = options.getKeyword();
        request.searchSource = "AR_PHOTO";
        request.pageNum = pageNum;
        request.pageSize = pageSize;
        // The blocking search runs on the IO scheduler and answers on the main thread; an
        // RpcException becomes a NativeResult built from it, and any other error, including a null
        // result (an error under RxJava 2's fromCallable), becomes the unknown-error result.
        Observable.fromCallable(() -> ServiceLocator.getInstance().getService(ArShootAssetService.class).searchArShootAssetList(request))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onResult(result, pageNum), error -> onFailure(
                        error instanceof RpcException ? new NativeResult((RpcException) error) : NativeResult.buildUnknownErrorResult(), pageNum));
    }

    private void onResult(MobileArShootAssetGroupSearchResult result, int pageNum) {
        NativeResult nativeResult = new NativeResult(result);
        // A result that arrived but is not a success takes the same path as a transport error, so
        // page 1 still shows an error and later pages report onLoadMoreFailed.
        if (!nativeResult.isSuccess()) {
            onFailure(nativeResult, pageNum);
            return;
        }
        if (!isViewActive()) {
            return;
        }
        mView.setLoading(false);
        // Any page number of 1 or less counts as the first page: pageNum 0 goes to onSearchResult,
        // pageNum 2 to onLoadMoreResult.
        if (pageNum <= 1) {
            mView.onSearchResult(result);
        } else {
            mView.onLoadMoreResult(result);
        }
    }

    private void onFailure(NativeResult result, int pageNum) {
        if (!isViewActive()) {
            return;
        }
        mView.setLoading(false);
        if (pageNum <= 1) {
            mView.showError(result);
        } else {
            mView.onLoadMoreFailed(result);
        }
    }
}
