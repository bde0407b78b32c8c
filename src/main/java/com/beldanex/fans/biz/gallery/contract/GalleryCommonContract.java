/*
 * Declares the MVP pair behind a shared gallery page. The Presenter issues requests for theme
 * skins, theme details, gallery info, publishing, exploring, follows, share links, share counts,
 * thumbs and navigation. The View receives the answers through on-prefixed callbacks, most of
 * which carry a NativeResult status next to the typed server result. Publishing is split into two
 * calls. A try call carries the edited fields and a GalleryEditModel, and onTryPublishGalleryTheme
 * receives that model back with the status and result. A separate confirm call takes only the
 * theme id.
 */
package com.beldanex.fans.biz.gallery.contract;

import android.app.Activity;
import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;
import com.beldanex.fans.biz.gallery.model.GalleryEditModel;
import com.beldanex.fans.foundation.share.ShareModel;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeDetailQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeRecommendResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeSkinQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeTryPublishResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileGalleryShareResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileThumbResult;

public interface GalleryCommonContract {
    interface Presenter extends BasePresenter<View> {
        void queryGalleryThemeSkinList();
        void queryGalleryThemeById(String themeId, String alipayUid);
        void queryGalleryInfo(String alipayUid);
        void queryOnlineGalleryTheme(String themeId);
        /**
         * animateButton is a request-side flag only; none of the View callbacks receives it back.
         */
        void tryPublishGalleryTheme(
                Activity activity,
                String themeId,
                String name,
                String avatar,
                String personalUrl,
                GalleryEditModel editModel,
                boolean animateButton);
        void confirmPublishGalleryTheme(String themeId);
        void toExplore(boolean maxCount);
        void userCancel(Activity activity, String source, String position, GalleryEditModel editModel);
        /**
         * Both follow and cancelFollow have a single matching View callback, onRelationship, which
         * takes a plain String rather than a typed result.
         */
        void follow(String toFansId);
        void cancelFollow(String toFansId);
        void queryShareUrl(String alipayUid, String toFansId);
        void showShareDialog(Context context, MobileGalleryShareResult shareResult, String title, String content);

        void increaseShareCount(String workId);

        /**
         * The navigation methods take an ActivityResultLauncher, so the result of the opened page
         * goes to whoever registered that launcher.
         */
        void toHistoryGallery(ActivityResultLauncher activityResultLauncher, Activity activity, String title, String rightText);
        /**
         * The View declares only failure callbacks for thumb and cancelThumb, each receiving the
         * status and the thumb result.
         */
        void thumb(String operatorUid, String entityType);
        void cancelThumb(String operatorUid, String entityType);
        void toComment(ActivityResultLauncher activityResultLauncher, Activity activity, String beCommentedUid, String beCommentedId, String rightText);
    }

    interface View extends BaseView {
        void onQueryGalleryThemeSkinList(MobileGalleryThemeSkinQueryResult mobileGalleryThemeSkinQueryResult);
        /**
         * The argument order varies between callbacks. Here the uid and the result come before the
         * NativeResult, while onQueryGalleryInfo takes the NativeResult first, so check each
         * signature when implementing.
         */
        void onQueryGalleryThemeById(String alipayUid, MobileGalleryThemeDetailQueryResult mobileGalleryThemeDetailQueryResult, NativeResult nativeResult);
        void onQueryGalleryInfo(NativeResult nativeResult, MobileGalleryQueryResult mobileGalleryQueryResult);
        void onQueryOnlineGalleryTheme(String alipayUid, NativeResult nativeResult, MobileGalleryThemeDetailQueryResult mobileGalleryThemeDetailQueryResult);
        void onTryPublishGalleryTheme(GalleryEditModel model, NativeResult nativeResult, MobileGalleryThemeTryPublishResult result);
        void onConfirmPublishGalleryTheme(NativeResult nativeResult, String alipayUid);
        void onExplore(NativeResult nativeResult, MobileGalleryThemeRecommendResult mobileGalleryThemeRecommendResult);
        void onRelationship(String result);
        void onQueryShareUrl( NativeResult nativeResult, MobileGalleryShareResult result, String alipayUid);
        void onShareSuccess( int type, ShareModel shareModel);

        void onThumbFail(NativeResult nativeResult, MobileThumbResult result);

        void onCancelThumbFail(NativeResult nativeResult, MobileThumbResult result);
    }
}
