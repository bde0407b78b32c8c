/*
 * Presenter for gallery screens that turns each callback-style GalleryManager request into a
 * single-item RxJava Observable, composes it with the base presenter's bindToLifecycle, switches
 * to the Android main thread, and hands the result to mView. Every request emitter sends exactly
 * one wrapper object and then completes, so each subscription yields one view callback per server
 * reply. A few methods do their work locally instead: userCancel compares the saved draft with the
 * screen, showShareDialog drives the share sheet, and the two drawer helpers build navigation
 * bundles. The only mutable state is actionTime, which throttles repeated share-success reports.
 */
package com.beldanex.fans.biz.gallery.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import androidx.activity.result.ActivityResultLauncher;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.basic.environment.UserInfoUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.gallery.GalleryUtils;
import com.beldanex.fans.biz.gallery.contract.GalleryCommonContract;
import com.beldanex.fans.biz.gallery.model.GalleryEditModel;
import com.beldanex.fans.foundation.gallery.ConfirmPublishGalleryThemeCallback;
import com.beldanex.fans.foundation.gallery.ExploreCallback;
import com.beldanex.fans.foundation.gallery.FollowCallback;
import com.beldanex.fans.foundation.gallery.GalleryManager;
import com.beldanex.fans.foundation.gallery.MobileGalleryShareCallback;
import com.beldanex.fans.foundation.gallery.QueryGalleryInfoCallback;
import com.beldanex.fans.foundation.gallery.QueryGalleryThemeByIdCallback;
import com.beldanex.fans.foundation.gallery.QueryOnlineGalleryThemeCallback;
import com.beldanex.fans.foundation.gallery.ThumbCallback;
import com.beldanex.fans.foundation.gallery.TryPublishGalleryThemeCallback;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.foundation.share.ShareFactory;
import com.beldanex.fans.foundation.share.ShareManager;
import com.beldanex.fans.foundation.share.ShareModel;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeDetailQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeDraftQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeRecommendResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeTryPublishResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileFollowResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileGalleryShareResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileThumbResult;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.util.FansToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Most request methods pair a private static holder class with one GalleryManager call, because an
 * RxJava emitter carries one object and the manager callbacks return two values.
 */
public class GalleryCommonPresenter extends BasePresenterImpl<GalleryCommonContract.View> implements GalleryCommonContract.Presenter {

    /**
     * Wall-clock time in milliseconds of the last type-4 share success passed to the view. It
     * starts at 0, so the first such success always passes the 2000 ms window check in
     * showShareDialog.
     */
    private long actionTime=0;


    /**
     * Loads gallery info for targetUid and passes both the native status and the payload to the
     * view unfiltered, so the view must handle failures itself.
     */
    @Override
    public void queryGalleryInfo(String targetUid) {
        // No subscribeOn is applied, so subscribe runs on the calling thread and the manager
        // decides where its callback runs. observeOn below moves the view call to the main thread
        // either way.
        Observable.create(new ObservableOnSubscribe<GalleryQueryResult>() {
            @Override
            public void subscribe(final ObservableEmitter<GalleryQueryResult> emitter) throws Exception {

                GalleryManager.getInstance().queryGalleryInfo(targetUid, new QueryGalleryInfoCallback() {
                    @Override
                    public void onReceive(NativeResult nativeResult, MobileGalleryQueryResult mobileGalleryQueryResult) {
                        emitter.onNext(new GalleryQueryResult(nativeResult, mobileGalleryQueryResult));
                        emitter.onComplete();
                    }
                });
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<GalleryQueryResult>() {
            @Override
            public void accept(GalleryQueryResult galleryQueryResult) throws Exception {

                mView.onQueryGalleryInfo(galleryQueryResult.nativeResult, galleryQueryResult.mobileGalleryQueryResult);
            }
        });

    }

    /**
     * Fetches the latest published theme for targetUid. targetUid is echoed back to the view
     * together with the reply, so the view can tell which user the result belongs to.
     */
    @Override
    public void queryOnlineGalleryTheme(String targetUid) {
        Observable.create(new ObservableOnSubscribe<GalleryThemeDetailQueryResult>() {
            @Override
            public void subscribe(final ObservableEmitter<GalleryThemeDetailQueryResult> emitter) throws Exception {

                GalleryManager.getInstance().queryLatestPublishGalleryThemeDetail(targetUid, new QueryOnlineGalleryThemeCallback() {
                    @Override
                    public void onReceive(NativeResult nativeResult, MobileGalleryThemeDetailQueryResult mobileResult) {

                        emitter.onNext(new GalleryThemeDetailQueryResult(nativeResult, mobileResult));
                        emitter.onComplete();
                    }
                });
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<GalleryThemeDetailQueryResult>() {
            @Override
            public void accept(GalleryThemeDetailQueryResult result) throws Exception {

                mView.onQueryOnlineGalleryTheme(targetUid, result.nativeResult, result.mobileResult);
            }
        });
    }

    /**
     * Looks up one theme by themeId for targetUid. Note the view receives the payload before the
     * native result here, unlike the other query callbacks.
     */
    @Override
    public void queryGalleryThemeById(String targetUid, String themeId) {
        Observable.create(new ObservableOnSubscribe<GalleryThemeDetailQueryResult>() {
            @Override
            public void subscribe(final ObservableEmitter<GalleryThemeDetailQueryResult> emitter) throws Exception {
                GalleryManager.getInstance().queryGalleryThemeById(targetUid, themeId, new QueryGalleryThemeByIdCallback() {
                    @Override
                    public void onReceive(NativeResult nativeResult, MobileGalleryThemeDetailQueryResult mobileResult) {
                        emitter.onNext(new GalleryThemeDetailQueryResult(nativeResult, mobileResult));
                        emitter.onComplete();
                    }
                });
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<GalleryThemeDetailQueryResult>() {
            @Override
            public void accept(GalleryThemeDetailQueryResult galleryThemeDetailQueryResult) throws Exception {

                mView.onQueryGalleryThemeById(targetUid, galleryThemeDetailQueryResult.mobileResult, galleryThemeDetailQueryResult.nativeResult);
            }
        });

    }

    /**
     * Requests the skin list, passing the fixed type string "2D" to the manager. Only a successful
     * native result reaches the view; failures are dropped without any UI feedback.
     */
    @Override
    public void queryGalleryThemeSkinList() {
        Observable.create(new ObservableOnSubscribe<QueryGalleryTemplateSkinListResult>() {
            @Override
            public void subscribe(ObservableEmitter<QueryGalleryTemplateSkinListResult> emitter) throws Exception {
                GalleryManager.getInstance().queryGalleryThemeSkinList("2D", (result, skinQueryResult) -> {
                    emitter.onNext(new QueryGalleryTemplateSkinListResult(result, skinQueryResult));
                    emitter.onComplete();
                });
            }
        }).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<QueryGalleryTemplateSkinListResult>() {
            @Override
            public void accept(QueryGalleryTemplateSkinListResult result) throws Exception {
                if (result.nativeResult.isSuccess()) {
                    mView.onQueryGalleryThemeSkinList(result.skinQueryResult);
                }
            }
        });
    }

    /**
     * Follows targetUid. A null or empty uid returns before any request is made, so the view gets
     * no callback at all in that case.
     */
    @Override
    public void follow(final String targetUid) {
        if (StringUtils.isEmpty(targetUid)) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<FollowResult>() {
            @Override
            public void subscribe(final ObservableEmitter<FollowResult> emitter) throws Exception {
                GalleryManager.getInstance().follow(targetUid, new FollowCallback() {
                    @Override
                    public void onReceive(NativeResult nativeResult, MobileFollowResult mobileFollowResult) {
                        emitter.onNext(new FollowResult(nativeResult, mobileFollowResult));
                        emitter.onComplete();
                    }
                });
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FollowResult>() {
            @Override
            public void accept(FollowResult followResult) throws Exception {
                // On success the view receives the new relationship value from the reply. On
                // failure a toast appears only when the server supplied a non-empty customMessage;
                // otherwise nothing is shown.
                if (followResult.nativeResult.isSuccess()) {
                    mView.onRelationship(followResult.mobileResult.relationship);
                } else {
                    if(!StringUtils.isEmpty(followResult.nativeResult.customMessage)) {
                        FansToastUtil.showBizFailed(followResult.nativeResult.customMessage);
                    }
                }
            }
        });
    }

    /**
     * Unfollows targetUid using the same FollowResult wrapper as follow. Unlike follow, a failed
     * reply is silent and the view is not told.
     */
    @Override
    public void cancelFollow(final String targetUid) {
        if (StringUtils.isEmpty(targetUid)) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<FollowResult>() {
            @Override
            public void subscribe(final ObservableEmitter<FollowResult> emitter) throws Exception {
                GalleryManager.getInstance().cancelFollow(targetUid, new FollowCallback() {
                    @Override
                    public void onReceive(NativeResult nativeResult, MobileFollowResult mobileFollowResult) {
                        emitter.onNext(new FollowResult(nativeResult, mobileFollowResult));
                        emitter.onComplete();
                    }
                });
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FollowResult>() {
            @Override
            public void accept(FollowResult followResult) throws Exception {
                if (followResult.nativeResult.isSuccess()) {
                    mView.onRelationship(followResult.mobileResult.relationship);
                }
            }
        });
    }

    /**
     * Handles the user backing out of gallery editing. If the title, skin id and item list on
     * screen all match the values stored in shared preferences, it leaves at once through
     * goHomeAndClearSPOnCancel. Otherwise it asks for confirmation first. A null activity returns
     * without doing anything.
     */
    @Override
    public void userCancel(Activity activity,String title,String skinId,GalleryEditModel galleryEditModel) {
        if (activity == null){
            return;
        }

        String title_SP = GalleryUtils.spGetString(activity,"gallery_key_introduction_default");
        // The stored skin id falls back to "1" when none is saved, so an untouched draft on skin
        // "1" still compares as unchanged.
        String skinId_SP = GalleryUtils.spGetString(activity, "gallery_key_skin_id_default", "1");
        String gallery_list_SP =GalleryUtils.spGetString(activity, "key_gallery_list_default");
        // The item list is compared as its toString() text. An absent or empty list counts as "",
        // so it matches only a stored value that is equal to that.
        String gallery_list_UI = "";

        if(galleryEditModel.itemList != null && galleryEditModel.itemList.size() > 0){
            gallery_list_UI = galleryEditModel.itemList.toString();
        }

        // All three values must be equal for a silent exit. For example, a changed title with the
        // same skin and list still shows the dialog.
        if(StringUtils.equals(title_SP, title) && StringUtils.equals(skinId_SP, skinId) && StringUtils.equals(gallery_list_SP, gallery_list_UI)){
            GalleryUtils.goHomeAndClearSPOnCancel(activity);
            return;
            }

        // Cancel only dismisses the dialog and keeps the user on the page. Confirm dismisses it
        // and then runs the same go-home-and-clear path as the unchanged case.
        FansConfirmDialog fansConfirmDialog = new FansDialog.FansDialogBuilder<>(FansConfirmDialog.class, activity)
                .setPageName("userCancel").setTag("userCancel").build();
        fansConfirmDialog.setDes(R.string.gallery_new_cancel_message).hideTitleView(true).setCancelText(R.string.gallery_cancel).setConfirmText(R.string.gallery_sure)
                .setCancelClick(view -> {
                    fansConfirmDialog.dismiss();
                }).setConfirmClick(view -> {
                    fansConfirmDialog.dismiss();
                    GalleryUtils.goHomeAndClearSPOnCancel(activity);
                }).show();

        // Logs an exposure event for the dialog's view with exhibition_version set to "1". This
        // runs right after show() is called, so it is logged whether or not the user confirms.
        Map<String, String> params = new HashMap<>();
        params.put("exhibition_version", "1");
        SpmManager.expose(fansConfirmDialog.getView(), "a2811.b37282.c95593", params);
        return;

    }

    /**
     * Sends a draft for publishing. A null model returns without a request, and "" is passed as
     * the manager's first argument. The same model object is handed back to the view along with
     * the reply.
     */
    @Override
    public void tryPublishGalleryTheme(Activity activity,String title, String editText, String skinId, String skinType, GalleryEditModel model, boolean pyqState) {
        if (model == null){
            return;
        }
        Observable.create(new ObservableOnSubscribe<GalleryThemeTryPublishResult>() {
            @Override
            public void subscribe(ObservableEmitter<GalleryThemeTryPublishResult> emitter) throws Exception {
                GalleryManager.getInstance().tryPublishGalleryTheme("", title, editText,skinId,skinType, model,pyqState,new TryPublishGalleryThemeCallback() {
                    @Override
                    public void onReceive(NativeResult nativeResult, MobileGalleryThemeTryPublishResult mobileResult) {
                        emitter.onNext(new GalleryThemeTryPublishResult(nativeResult, mobileResult));
                        emitter.onComplete();
                    }
                });
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<GalleryThemeTryPublishResult>() {
            @Override
            public void accept(GalleryThemeTryPublishResult result) throws Exception {
                mView.onTryPublishGalleryTheme(model,result.nativeResult, result.mobileResult);
            }
        });

    }

    /**
     * Completes publishing of themeId. The view receives only the native status plus the themeId
     * it asked about, since the confirm callback carries no payload.
     */
    @Override
    public void confirmPublishGalleryTheme(final String themeId) {
        Observable.create(new ObservableOnSubscribe<NativeResult>() {
            @Override
            public void subscribe(final ObservableEmitter<NativeResult> emitter) throws Exception {
                GalleryManager.getInstance().confirmPublishGalleryTheme(themeId, new ConfirmPublishGalleryThemeCallback() {
                    @Override
                    public void onReceive(NativeResult nativeResult) {
                        emitter.onNext(nativeResult);
                        emitter.onComplete();
                    }
                });
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NativeResult>() {
            @Override
            public void accept(NativeResult nativeResult) throws Exception {
                mView.onConfirmPublishGalleryTheme(nativeResult, themeId);
            }
        });

    }

    /**
     * Builds a ShareModel from the share reply and opens the share flow. The title is the user's
     * nickname followed by a localized suffix, and the image comes from shareResult.imgUrl. A null
     * context returns before shareResult is read.
     */
    @Override
    public void showShareDialog(Context context,MobileGalleryShareResult shareResult,String url,String description) {
        if (context == null){
            return;
        }
        final ShareModel shareModel = new ShareModel();
        shareModel.title = GalleryUtils.getUserNickName() + context.getString(R.string.share_gallery_title);
        shareModel.description = description;
        shareModel.link = url;
        shareModel.imageUrl = shareResult.imgUrl;
        // The style is "standard_v2" when the reply's newVersion flag evaluates true through
        // NativeResult.getValue, and "standard" otherwise.
        shareModel.style = NativeResult.getValue(shareResult.newVersion) ? "standard_v2" : "standard";
        shareModel.fromId = "Gallery2D";
        shareModel.momentInfo = "Gallery2D";
        shareModel.shareExt = "";

        // The listener handles the share outcome through the fastjson JSONObject fields "error",
        // "errorMessage" and "data.type". These drive the success and toast paths below.
        ShareFactory.getShareManagerInstance(context, shareModel, new ShareManager.Listener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // SpmType stays -1 when the reply has no "data" object. For example, {"error":0}
                // with no data calls onShareSuccess(-1, model).
                int SpmType = -1;
                if (jsonObject.containsKey("data")) {
                    SpmType = jsonObject.getJSONObject("data").getIntValue("type");
                }
                // getIntValue reads a missing "error" key as 0, so a reply without that key takes
                // the immediate success path.
                int error = jsonObject.getIntValue("error");

                // Error 0 reports success straight away with SpmType and returns. Error 6 shows nothing and
                // falls through to the type-4 check. Any other error shows its errorMessage and
                // returns before the type-4 check.
                if(error == 0){
                    mView.onShareSuccess(SpmType,shareModel);
                    return;
                }else{
                    switch (error) {
                        // error 6 is passed through silently
                        case 6:
                            break;
                        default:
                            FansToastUtil.showShortOk(jsonObject.getString("errorMessage"));
                            return;
                    }
                }
                // This check runs only after error 6, since error 0 has already reported and
                // returned above, so onShareSuccess fires at most once per callback.
                if (jsonObject.containsKey("data")) {
                    if (jsonObject.getJSONObject("data").getIntValue("type") == 4) {
                        // Throttle for type-4 results. With actionTime 10000, a reply at 11500
                        // gives a gap of 1500, which is not above 2000, so it is skipped. A reply
                        // at 12500 gives 2500 and fires, and actionTime then becomes 12500.
                        if (System.currentTimeMillis() - actionTime > 2000) {
                            actionTime = System.currentTimeMillis();
                            mView.onShareSuccess(SpmType, shareModel);
                        }
                    }
                }
            }

            // Share failures show the error code and message together in one short toast. The view
            // is not notified.
            @Override
            public void onFailure(JSONObject jsonObject) {
                FansToastUtil.showShortOk(jsonObject.getString("error") + ":" + jsonObject.getString("errorMessage"));

            }
        }).share();
    }

    /**
     * Fetches share data for themeId and builds a short browse link in parallel, then gives the
     * view both once each is ready. aURLId and themeId are inserted into an already URL-encoded
     * nested link.
     */
    @Override
    public void queryShareUrl(String themeId,String aURLId) {
        // zip pairs the first emission of each source, so onQueryShareUrl fires once, and only
        // after both manager callbacks have arrived. If either callback never comes, the view is
        // never called.
        Observable.zip(Observable.create(new ObservableOnSubscribe<Pair<NativeResult, MobileGalleryShareResult>>() {
                    @Override
                    public void subscribe(ObservableEmitter<Pair<NativeResult, MobileGalleryShareResult>> emitter) throws Exception {
                        GalleryManager.getInstance().share(themeId, new MobileGalleryShareCallback() {
                            @Override
                            public void onReceive(NativeResult nativeResult, MobileGalleryShareResult result) {
                                 emitter.onNext(new Pair<>(nativeResult, result));
                                emitter.onComplete();
                            }
                        });
                    }
                })
                , Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        // This source issues its own share request for themeId and ignores that
                        // reply's contents. It uses the reply only as the trigger to build and
                        // shorten the link.
                        GalleryManager.getInstance().share(themeId, new MobileGalleryShareCallback() {
                            @Override
                            public void onReceive(NativeResult nativeResult, MobileGalleryShareResult result) {
                                String fatchURL = "https://m.fansapp.example/download.html?fansurl=beldanex%3A%2F%2Fpage%2Fhome%3F__r%3Dantfans%3A%2F%2Fpage%2Fgallery%3FtargetUid%3D"
                                        + aURLId + "%26themeId%3D" + themeId + "%26type%3Dbrowse";
                                // The long link is replaced by whatever
                                // PageRouteManager.getShortUrl returns before it is emitted. This
                                // source is subscribed on the io scheduler, unlike the first
                                // source.
                                fatchURL = PageRouteManager.getShortUrl(fatchURL);
                                e.onNext(fatchURL);
                                e.onComplete();
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io()), (p1,p2) -> new Pair<>(p1,p2)).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Pair<Pair<NativeResult, MobileGalleryShareResult>,String>>() {
            @Override
            public void accept(Pair<Pair<NativeResult, MobileGalleryShareResult>,String> pair) throws Exception {
                // Unpacks the nested pair: first.first is the native status, first.second is the
                // share payload, and second is the shortened link.
                mView.onQueryShareUrl(pair.first.first, pair.first.second,pair.second);
            }
        });

    }

    /**
     * Fire-and-forget request to bump the share count. Passing a null callback means no result is
     * observed or sent to the view.
     */
    @Override
    public void increaseShareCount(String themeId) {
        GalleryManager.getInstance().ShareCount(themeId,null);
    }


    /**
     * Holds a gallery-info reply as one emission. Its fields are public, unlike the other holder
     * classes, but it is still reachable only inside this presenter.
     */
    private static class GalleryQueryResult {
        public GalleryQueryResult(NativeResult nativeResult, MobileGalleryQueryResult mobileGalleryQueryResult) {
            this.nativeResult = nativeResult;
            this.mobileGalleryQueryResult = mobileGalleryQueryResult;
        }

        public final NativeResult nativeResult;
        public final MobileGalleryQueryResult mobileGalleryQueryResult;
    }


    /**
     * Shared wrapper for both theme-detail lookups: the latest published theme and the lookup by
     * id.
     */
    private static class GalleryThemeDetailQueryResult {
        public GalleryThemeDetailQueryResult(NativeResult nativeResult, MobileGalleryThemeDetailQueryResult mobileResult) {
            this.nativeResult = nativeResult;
            this.mobileResult = mobileResult;
        }

        private final NativeResult nativeResult;
        private final MobileGalleryThemeDetailQueryResult mobileResult;
    }

    private static class GalleryThemeDraftQueryResult {
        public GalleryThemeDraftQueryResult(NativeResult nativeResult, MobileGalleryThemeDraftQueryResult mobileResult) {
            this.nativeResult = nativeResult;
            this.mobileResult = mobileResult;
        }

        private final NativeResult nativeResult;
        private final MobileGalleryThemeDraftQueryResult mobileResult;
    }

    /**
     * Shared by follow and cancelFollow; mobileResult.relationship is read only when the native
     * result succeeded.
     */
    private static class FollowResult {
        public FollowResult(NativeResult nativeResult, MobileFollowResult mobileResult) {
            this.nativeResult = nativeResult;
            this.mobileResult = mobileResult;
        }

        private final NativeResult nativeResult;
        private final MobileFollowResult mobileResult;

    }

    /**
     * Carries a publish attempt reply; the publish flow reads it together with the model captured
     * in tryPublishGalleryTheme.
     */
    private static class GalleryThemeTryPublishResult {
        public GalleryThemeTryPublishResult(NativeResult nativeResult, MobileGalleryThemeTryPublishResult mobileResult) {
            this.nativeResult = nativeResult;
            this.mobileResult = mobileResult;
        }

        private final NativeResult nativeResult;
        private final MobileGalleryThemeTryPublishResult mobileResult;
    }


    /**
     * Opens the comment page in a drawer. Optional ids that are null or empty are left out of the
     * bundle instead of being stored as empty strings, so the page sees those keys as absent.
     */
    @Override
    public void toComment(ActivityResultLauncher launcher,Activity activity, String topCommentId,String targetId,String themeId) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "/www/comment.html");
        if(!StringUtils.isEmpty(topCommentId)){
            bundle.putString("topCommentId", topCommentId);
        }
        if(!StringUtils.isEmpty(targetId)){
            bundle.putString("targetUid", targetId);
        }
        if(!StringUtils.isEmpty(themeId)){
            bundle.putString("themeId", themeId);
        }
        GalleryUtils.ShowDrawerWindow(launcher,activity,bundle);
    }

    /**
     * Opens the collection summary page in a drawer. The current user's uid is always included,
     * while targetUid and themeId are added only when they are non-empty.
     */
    @Override
    public void toHistoryGallery(ActivityResultLauncher launcher,Activity activity, String targetId,String themeId) {

        Bundle bundle = new Bundle();
        bundle.putString("url", "/www/gallery_collectionSummary.html");
        bundle.putString("uid", UserInfoUtils.getUid());

        if(!StringUtils.isEmpty(targetId)){
            bundle.putString("targetUid", targetId);
        }
        if(!StringUtils.isEmpty(themeId)){
            bundle.putString("themeId", themeId);
        }

        GalleryUtils.ShowDrawerWindow(launcher,activity,bundle);
    }

     /**
      * Wraps a thumb or cancel-thumb reply. Both methods read only the native status to decide
      * whether to notify the view.
      */
     private  static class ThumbResult {
        public ThumbResult(NativeResult nativeResult,MobileThumbResult mobileResult) {
            this.nativeResult = nativeResult;
            this.mobileResult = mobileResult;
        }
        private final NativeResult nativeResult;
        private final MobileThumbResult mobileResult;
    }

    /**
     * Sends a like through the manager's thumb call with action "THUMB". Success is silent, and
     * only a failure reaches the view so it can undo its state.
     */
    @Override
    public void thumb(String userId, String contentId) {
        Observable.create(new ObservableOnSubscribe<ThumbResult>() {
            @Override
            public void subscribe(final ObservableEmitter<ThumbResult> emitter) throws Exception {
                GalleryManager.getInstance().thumb(userId, contentId, "THUMB", new ThumbCallback() {
                    @Override
                    public void onReceive(NativeResult nativeResult, MobileThumbResult mobileResult) {
                        emitter.onNext(new ThumbResult(nativeResult,mobileResult));
                        emitter.onComplete();
                    }
                });
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ThumbResult>() {
            @Override
            public void accept(ThumbResult result) throws Exception {
                if(!result.nativeResult.isSuccess()) {
                    mView.onThumbFail(result.nativeResult,result.mobileResult);
                }
            }
        });
    }

    /**
     * Same manager call as thumb, but with action "CANCEL_THUMB". Only failures are reported,
     * through onCancelThumbFail.
     */
    @Override
    public void cancelThumb(String userId, String contentId) {
        Observable.create(new ObservableOnSubscribe<ThumbResult>() {
            @Override
            public void subscribe(final ObservableEmitter<ThumbResult> emitter) throws Exception {
                GalleryManager.getInstance().thumb(userId, contentId, "CANCEL_THUMB", new ThumbCallback() {
                    @Override
                    public void onReceive(NativeResult nativeResult, MobileThumbResult mobileResult) {
                        emitter.onNext(new ThumbResult(nativeResult,mobileResult));
                        emitter.onComplete();
                    }
                });
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ThumbResult>() {
            @Override
            public void accept(ThumbResult result) throws Exception {
                if(!result.nativeResult.isSuccess()) {
                    mView.onCancelThumbFail(result.nativeResult,result.mobileResult);
                }
            }
        });
    }

    /**
     * Asks the manager for recommended themes, passing whether the device supports 3D. The reply
     * goes to the view whether it succeeded or failed.
     */
    @Override
    public void toExplore(boolean isSupport3D) {
        Observable.create(new ObservableOnSubscribe<ExploreResult>() {
            @Override
            public void subscribe(final ObservableEmitter<ExploreResult> emitter) throws Exception {
                GalleryManager.getInstance().explore(isSupport3D,new ExploreCallback() {
                    @Override
                    public void onReceive(NativeResult nativeResult, MobileGalleryThemeRecommendResult recommendResult) {
                        emitter.onNext(new ExploreResult(nativeResult,recommendResult));
                        emitter.onComplete();
                    }
                });
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ExploreResult>() {
            @Override
            public void accept(ExploreResult result) throws Exception {
                mView.onExplore(result.nativeResult,result.result);
            }
        });
    }

    /**
     * Wraps an explore reply; note the recommendation payload is stored in a field named result,
     * not recommendResult.
     */
    private static class ExploreResult {
        private final NativeResult nativeResult;
        private final MobileGalleryThemeRecommendResult result;
        public ExploreResult(NativeResult nativeResult, MobileGalleryThemeRecommendResult recommendResult) {
            this.nativeResult = nativeResult;
            this.result = recommendResult;
        }
    }
}
