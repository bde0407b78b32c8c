/*
 * Loads the AR video editor's background tracks page by page from the AR shooting service and
 * downloads a chosen track to a local file. Replies reach the view on the main thread and only
 * while it is still active.
 */
package music;

import com.alipay.mobile.common.rpc.RpcException;
import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.ArShootAssetService;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.asset.ArShootBackgroundMusicModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.minifeed.QueryArShootBackgroundMusicRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.minifeed.MobileMiniFeedQueryArShootMusicResult;
import com.beldanex.fans.remas.ResourceImpl;
import com.beldanex.fans.remas.model.Resource;
import com.beldanex.fans.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import resource.ResourceItem;

public class MusicPresenterImpl extends BasePresenterImpl<MusicView> implements MusicPresenter {

    @Override
    public void loadMusic(int pageIndex, int pageSize, String sourceType) {
        Observable.fromCallable(() -> {
            QueryArShootBackgroundMusicRequest request = new QueryArShootBackgroundMusicRequest();
            request.scenario = sourceType;
            request.pageNum = pageIndex;
            request.pageSize = pageSize;
            return ServiceLocator.getInstance().getService(ArShootAssetService.class).queryArShootBackgroundMusic(request);
        }).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onMusicResult(result), error -> {
                    if (isViewActive()) {
                        mView.showError(error instanceof RpcException ? new NativeResult((RpcException) error) : NativeResult.buildUnknownErrorResult());
                    }
                });
    }

    private void onMusicResult(MobileMiniFeedQueryArShootMusicResult result) {
        if (!isViewActive()) {
            return;
        }
        NativeResult nativeResult = new NativeResult(result);
        if (!nativeResult.isSuccess()) {
            mView.showError(nativeResult);
            return;
        }
        List<MusicItem> items = new ArrayList<>();
        if (result.musicList != null) {
            for (ArShootBackgroundMusicModel model : result.musicList) {
                MusicItem item = new MusicItem();
                item.setId(model.fileId);
                item.setName(model.name);
                item.setUrl(model.musicUrl);
                item.setMd5(model.musicMd5);
                item.setDuration(model.timeStr);
                item.setIcon(model.icon);
                items.add(item);
            }
        }
        mView.onMusicLoaded(items, result.hasNext != null && result.hasNext);
    }

    /**
     * Downloads the track (or finds it in the cache) and hands it back with its local path; a
     * track that cannot be fetched is reported as a load error of its row.
     */
    @Override
    public void selectMusic(MusicItem item, int position) {
        Observable.fromCallable(() -> {
            // The row shows loading once the download starts, on the main thread after the
            // caller (the list's bind) has returned.
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                if (isViewActive()) {
                    mView.onLoadProgress(position, 1);
                }
            });
            ResourceItem resourceItem = new ResourceItem();
            resourceItem.setUrl(item.getUrl());
            resourceItem.setFileId(item.getId());
            resourceItem.setMd5(item.getMd5());
            Resource resource = new ResourceImpl().resolve(resourceItem);
            return resource == null || resource.getLocalPath() == null ? "" : resource.getLocalPath();
        }).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    if (path.isEmpty()) {
                        mView.onLoadError(position);
                        return;
                    }
                    item.setPath(path);
                    mView.onMusicSelected(item, position);
                }, error -> {
                    if (isViewActive()) {
                        mView.onLoadError(position);
                    }
                });
    }
}
