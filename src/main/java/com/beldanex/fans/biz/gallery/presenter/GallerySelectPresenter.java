/*
 * Loads one page of the user's collection through GalleryManager and reports it to the view on the
 * Android main thread. The callback's native status and page result are packed into one holder,
 * emitted once, and passed through the base class's lifecycle transformer. No subscribeOn is
 * applied, so the request starts on the calling thread. Page id 1 goes to its own first-page view
 * method, so the view can treat the first load apart from later pages.
 */
package com.beldanex.fans.biz.gallery.presenter;

import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.biz.gallery.contract.GallerySelectContract;
import com.beldanex.fans.foundation.gallery.GalleryManager;
import com.beldanex.fans.foundation.gallery.QueryUserCollectionByPageCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserCollectionPageQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserCollectionQueryResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class GallerySelectPresenter extends BasePresenterImpl<GallerySelectContract.View>
    implements GallerySelectContract.Presenter {

  @Override
  public void queryUserCollectionByPage(
      int pageId, final int pageSize, final String exhibitType) {
    // pageId is not final, so it is copied into a final local that the anonymous classes below can
    // capture.
    final int thisPageId = pageId;
    Observable.create(
            new ObservableOnSubscribe<NativeUserCollectionQueryByPageResult>() {
              @Override
              public void subscribe(
                  final ObservableEmitter<NativeUserCollectionQueryByPageResult> emitter)
                  throws Exception {
                GalleryManager.getInstance()
                    .queryUserCollectionByPage(
                        thisPageId,
                        pageSize,
                        exhibitType,
                        new QueryUserCollectionByPageCallback() {
                          @Override
                          public void onReceive(
                              final NativeResult nativeResult, final UserCollectionPageQueryResult pageResult) {
                            emitter.onNext(new NativeUserCollectionQueryByPageResult(nativeResult, pageResult));
                            emitter.onComplete();
                          }
                        });
              }
            })
        .compose(GallerySelectPresenter.this.bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer<NativeUserCollectionQueryByPageResult>() {
              @Override
              public void accept(final NativeUserCollectionQueryByPageResult result)
                  throws Exception {
                // Only a page id of exactly 1 counts as the first page. For example, pageId 1
                // calls onQueryUserCollectionFirstPage and pageId 2 calls
                // onQueryUserCollectionByPage. Both methods receive the result whether or not
                // nativeResult reports success.
                if (1 == thisPageId) {
                  GallerySelectPresenter.this.mView.onQueryUserCollectionFirstPage(
                      result.nativeResult, result.userCollectionPageQueryResult);
                } else {
                  GallerySelectPresenter.this.mView.onQueryUserCollectionByPage(
                      result.nativeResult, result.userCollectionPageQueryResult);
                }
              }
            });
  }

  /**
   * Pairs a native status with a non-paged UserCollectionQueryResult.
   */
  private static class NativeUserCollectionQueryResult {

    private final NativeResult nativeResult;
    private final UserCollectionQueryResult userCollectionQueryResult;

    public NativeUserCollectionQueryResult(
        NativeResult nativeResult, UserCollectionQueryResult userCollectionQueryResult) {
      this.nativeResult = nativeResult;
      this.userCollectionQueryResult = userCollectionQueryResult;
    }
  }

  /**
   * Pairs the native status with the paged result so both reach the view through a single onNext.
   */
  private static class NativeUserCollectionQueryByPageResult {

    private final NativeResult nativeResult;
    private final UserCollectionPageQueryResult userCollectionPageQueryResult;

    public NativeUserCollectionQueryByPageResult(
        NativeResult nativeResult, UserCollectionPageQueryResult userCollectionPageQueryResult) {
      this.nativeResult = nativeResult;
      this.userCollectionPageQueryResult = userCollectionPageQueryResult;
    }
  }
}
