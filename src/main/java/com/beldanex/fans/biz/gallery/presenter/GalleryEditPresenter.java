/*
 * Runs the theme edit screen's server calls and its cancel flow. Each of the four query and
 * publish methods wraps one GalleryManager callback in an RxJava Observable. That Observable emits
 * a single wrapped result and completes, passes through the base class's lifecycle transformer,
 * and is observed on the Android main thread before mView is called. No subscribeOn is applied, so
 * each GalleryManager call starts on the calling thread. userCancel compares stored default values
 * with the current edits and either leaves at once or asks for confirmation first.
 */
package com.beldanex.fans.biz.gallery.presenter;

import android.app.Activity;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.gallery.GalleryUtils;
import com.beldanex.fans.biz.gallery.contract.GalleryEditContract;
import com.beldanex.fans.biz.gallery.model.GalleryEditModel;
import com.beldanex.fans.foundation.gallery.ConfirmPublishGalleryThemeCallback;
import com.beldanex.fans.foundation.gallery.GalleryManager;
import com.beldanex.fans.foundation.gallery.QueryGalleryThemeByIdCallback;
import com.beldanex.fans.foundation.gallery.TryPublishGalleryThemeCallback;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeDetailQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeTryPublishResult;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class GalleryEditPresenter extends BasePresenterImpl<GalleryEditContract.View>
    implements GalleryEditContract.Presenter {

  /**
   * The detail result and native status reach the view whatever the outcome, so the view has to
   * check nativeResult itself.
   */
  @Override
  public void queryGalleryThemeById(final String themeId) {
    Observable.create(
            new ObservableOnSubscribe<GalleryThemeDetailQueryResult>() {
              @Override
              public void subscribe(
                  final ObservableEmitter<GalleryThemeDetailQueryResult> emitter) throws Exception {
                GalleryManager.getInstance()
                    .queryGalleryThemeById(
                        "",
                        themeId,
                        new QueryGalleryThemeByIdCallback() {

                          @Override
                          public void onReceive(
                              final NativeResult nativeResult,
                              final MobileGalleryThemeDetailQueryResult detailResult) {
                            // Both callback values go into one holder so they travel as a single
                            // onNext item, and onComplete ends the stream after that item.
                            emitter.onNext(new GalleryThemeDetailQueryResult(nativeResult, detailResult));
                            emitter.onComplete();
                          }
                        });
              }
            })
        .compose(GalleryEditPresenter.this.bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer<GalleryThemeDetailQueryResult>() {
              @Override
              public void accept(final GalleryThemeDetailQueryResult result) throws Exception {
                GalleryEditPresenter.this.mView.onQueryGalleryThemeById(
                    result.mobileResult, result.nativeResult);
              }
            });
  }

  /**
   * Loads the skin list with the type fixed to "2D" and forwards it only on success. On a failed
   * native result the view gets no call at all, unlike GalleryTemplatePresenter, which reports
   * failures.
   */
  @Override
  public void queryGalleryThemeSkinList() {
    Observable.create(
            new ObservableOnSubscribe<QueryGalleryTemplateSkinListResult>() {
              @Override
              public void subscribe(
                  final ObservableEmitter<QueryGalleryTemplateSkinListResult> emitter)
                  throws Exception {
                GalleryManager.getInstance()
                    .queryGalleryThemeSkinList(
                        "2D",
                        (nativeResult, skinResult) -> {
                          emitter.onNext(new QueryGalleryTemplateSkinListResult(nativeResult, skinResult));
                          emitter.onComplete();
                        });
              }
            })
        .compose(GalleryEditPresenter.this.bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer<QueryGalleryTemplateSkinListResult>() {
              @Override
              public void accept(final QueryGalleryTemplateSkinListResult result) throws Exception {
                if (result.nativeResult.isSuccess()) {
                  GalleryEditPresenter.this.mView.onQueryGalleryThemeSkinList(result.skinQueryResult);
                }
              }
            });
  }

  /**
   * A null model returns at once, so no request is sent and the view never hears back. Otherwise
   * every edit field goes to GalleryManager, and the same model is handed back to the view with
   * both results so it can act on what was submitted.
   */
  @Override
  public void tryPublishGalleryTheme(
      Activity activity,
      final String themeId,
      final String introduction,
      final String introductionDetail,
      final String skinId,
      final String skinType,
      final GalleryEditModel model,
      final boolean publishMoment) {
    if (model == null) {
      return;
    }
    Observable.create(
            new ObservableOnSubscribe<GalleryThemeTryPublishResult>() {
              @Override
              public void subscribe(final ObservableEmitter<GalleryThemeTryPublishResult> emitter)
                  throws Exception {
                GalleryManager.getInstance()
                    .tryPublishGalleryTheme(
                        themeId,
                        introduction,
                        introductionDetail,
                        skinId,
                        skinType,
                        model,
                        publishMoment,
                        new TryPublishGalleryThemeCallback() {
                          @Override
                          public void onReceive(
                              final NativeResult nativeResult, final MobileGalleryThemeTryPublishResult publishResult) {
                            emitter.onNext(new GalleryThemeTryPublishResult(nativeResult, publishResult));
                            emitter.onComplete();
                          }
                        });
              }
            })
        .compose(GalleryEditPresenter.this.bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer<GalleryThemeTryPublishResult>() {
              @Override
              public void accept(final GalleryThemeTryPublishResult result) throws Exception {
                GalleryEditPresenter.this.mView.onTryPublishGalleryTheme(
                    model, result.nativeResult, result.mobileResult);
              }
            });
  }

  /**
   * Only the NativeResult is emitted, and themeId is echoed back to the view so it knows which
   * theme the result belongs to.
   */
  @Override
  public void confirmPublishGalleryTheme(final String themeId) {
    Observable.create(
            new ObservableOnSubscribe<NativeResult>() {
              @Override
              public void subscribe(final ObservableEmitter<NativeResult> emitter) throws Exception {
                GalleryManager.getInstance()
                    .confirmPublishGalleryTheme(
                        themeId,
                        new ConfirmPublishGalleryThemeCallback() {
                          @Override
                          public void onReceive(NativeResult nativeResult) {
                            emitter.onNext(nativeResult);
                            emitter.onComplete();
                          }
                        });
              }
            })
        .compose(GalleryEditPresenter.this.bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer<NativeResult>() {
              @Override
              public void accept(final NativeResult result) throws Exception {
                GalleryEditPresenter.this.mView.onConfirmPublishGalleryTheme(result, themeId);
              }
            });
  }

  /**
   * A null activity returns before anything is read, and galleryEditModel must be non-null because
   * its itemList is read without a check. If the introduction, skin id and item list all equal the
   * stored defaults, the page is left without a prompt; otherwise a confirm dialog is shown.
   * Example: with no stored skin id the default reads as "1", so a currentSkinId of "3" fails the
   * second check and brings up the dialog even when the other two match.
   */
  @Override
  public void userCancel(
      Activity activity,
      String themeIntroduction,
      String currentSkinId,
      GalleryEditModel galleryEditModel) {
    if (activity == null) {
      return;
    }

    // 读取默认值
    String spIntroduction =
        GalleryUtils.spGetString(activity, "gallery_key_introduction_default");
    // "1" is the fallback returned when no skin id has been stored.
    String spSkinId =
        GalleryUtils.spGetString(activity, "gallery_key_skin_id_default", "1");
    String spItemList =
        GalleryUtils.spGetString(activity, "key_gallery_list_default");
    // A null or empty item list compares as the empty string. Otherwise the list's toString form
    // is compared with the stored string, so the two must be formatted the same way to match.
    String currentItemList = "";
    if (galleryEditModel.itemList != null && galleryEditModel.itemList.size() > 0) {
      currentItemList = galleryEditModel.itemList.toString();
    }

    if (StringUtils.equals(spIntroduction, themeIntroduction)
        && StringUtils.equals(spSkinId, currentSkinId)
        && StringUtils.equals(spItemList, currentItemList)) {
      if (activity == null) {
        return;
      }
      // Nothing differs from the defaults, so the user leaves directly with no confirmation.
      GalleryUtils.spGallerySkinClear(activity);
      PageRouteManager.goHome(activity, "ID_COLLECTION");
      return;
    }

    // 若不符合，说明有编辑操作，需要二次确认
    FansConfirmDialog fansConfirmDialog =
            new FansDialog.FansDialogBuilder<>(FansConfirmDialog.class, activity)
                .setPageName("userCancel")
                .setTag("userCancel")
                .build();
    // Cancel only closes the dialog and leaves the user editing; confirm closes it and then leaves
    // through goHomeAndClearSPOnCancel.
    fansConfirmDialog
        .setDes(R.string.gallery_new_cancel_message)
        .hideTitleView(true)
        .setCancelText(R.string.gallery_cancel)
        .setConfirmText(R.string.gallery_sure)
        .setCancelClick(v -> fansConfirmDialog.dismiss())
        .setConfirmClick(
            v -> {
              fansConfirmDialog.dismiss();
              GalleryUtils.goHomeAndClearSPOnCancel(activity);
            })
        .show();
    // The exposure event is logged only on the dialog path, with exhibition_version set to "1",
    // and never when the page is left directly.
    Map<String, String> values = new HashMap<>();
    values.put("exhibition_version", "1");
    SpmManager.expose(fansConfirmDialog.getView(), "a2811.b37282.c95593", values);
  }

  /**
   * Pairs the try-publish native status with its server result so both pass through one onNext.
   */
  private static class GalleryThemeTryPublishResult {

    private final NativeResult nativeResult;
    private final MobileGalleryThemeTryPublishResult mobileResult;

    public GalleryThemeTryPublishResult(
        NativeResult nativeResult, MobileGalleryThemeTryPublishResult mobileResult) {
      this.nativeResult = nativeResult;
      this.mobileResult = mobileResult;
    }
  }

  /**
   * Same pairing, for the theme detail query.
   */
  private static class GalleryThemeDetailQueryResult {

    private final NativeResult nativeResult;
    private final MobileGalleryThemeDetailQueryResult mobileResult;

    public GalleryThemeDetailQueryResult(
        NativeResult nativeResult, MobileGalleryThemeDetailQueryResult mobileResult) {
      this.nativeResult = nativeResult;
      this.mobileResult = mobileResult;
    }
  }
}
