/*
 * Loads the skin list for a skin type chosen by the caller and reports success or failure to the
 * view on the Android main thread. The GalleryManager callback is wrapped in a one-item Observable
 * that passes through the base class's lifecycle transformer.
 */
package com.beldanex.fans.biz.gallery.presenter;

import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.biz.gallery.contract.GalleryTemplateContract;
import com.beldanex.fans.foundation.gallery.GalleryManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class GalleryTemplatePresenter extends BasePresenterImpl<GalleryTemplateContract.View>
    implements GalleryTemplateContract.Presenter {

  @Override
  public void queryGalleryTemplateSkinList(final String skinType) {
    Observable.create(
            new ObservableOnSubscribe<QueryGalleryTemplateSkinListResult>() {
              @Override
              public void subscribe(
                  final ObservableEmitter<QueryGalleryTemplateSkinListResult> emitter)
                  throws Exception {
                GalleryManager.getInstance()
                    .queryGalleryThemeSkinList(
                        skinType,
                        (nativeResult, skinResult) -> {
                          // One item followed by completion, so the subscriber below runs at most
                          // once per call.
                          emitter.onNext(new QueryGalleryTemplateSkinListResult(nativeResult, skinResult));
                          emitter.onComplete();
                        });
              }
            })
        .compose(GalleryTemplatePresenter.this.bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer<QueryGalleryTemplateSkinListResult>() {
              @Override
              public void accept(final QueryGalleryTemplateSkinListResult result) throws Exception {
                // Unlike the fixed "2D" query in GalleryEditPresenter, a failed native result is
                // passed on here, so the view always hears back once the callback fires.
                if (result.nativeResult.isSuccess()) {
                  GalleryTemplatePresenter.this.mView.onQueryGalleryTemplateSkinListSuccess(
                      result.skinQueryResult);
                } else {
                  GalleryTemplatePresenter.this.mView.onQueryGalleryTemplateSkinListFail(
                      result.nativeResult);
                }
              }
            });
  }
}
