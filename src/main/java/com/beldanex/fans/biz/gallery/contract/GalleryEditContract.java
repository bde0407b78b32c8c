/*
 * Declares the edit page's MVP pair, a narrower set than the common contract. Its theme query
 * takes only a theme id. Its try-publish call carries a description and a background instead of a
 * personal URL. The theme-detail callback has no uid argument. As in the common contract,
 * publishing is a try call followed by a confirm call that takes only the theme id.
 */
package com.beldanex.fans.biz.gallery.contract;

import android.app.Activity;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;
import com.beldanex.fans.biz.gallery.model.GalleryEditModel;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeDetailQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeSkinQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeTryPublishResult;

public interface GalleryEditContract {
    interface Presenter extends BasePresenter<View> {
        void queryGalleryThemeSkinList();
        void queryGalleryThemeById(String themeId);
        /**
         * onTryPublishGalleryTheme receives a GalleryEditModel together with the status and the
         * result, so the View can act on the edit state it submitted.
         */
        void tryPublishGalleryTheme(Activity activity, String themeId, String name, String desc, String avatar,
                                    String background, GalleryEditModel editModel, boolean animateButton);
        void confirmPublishGalleryTheme(String themeId);
        void userCancel(Activity activity, String source, String position, GalleryEditModel editModel);
    }

    interface View extends BaseView {
        void onQueryGalleryThemeSkinList(MobileGalleryThemeSkinQueryResult mobileGalleryThemeSkinQueryResult);
        /**
         * The NativeResult comes last here, after the detail result.
         */
        void onQueryGalleryThemeById(MobileGalleryThemeDetailQueryResult mobileGalleryThemeDetailQueryResult, NativeResult nativeResult);
        void onTryPublishGalleryTheme(GalleryEditModel model, NativeResult nativeResult, MobileGalleryThemeTryPublishResult result);
        void onConfirmPublishGalleryTheme(NativeResult nativeResult, String alipayUid);
    }
}
