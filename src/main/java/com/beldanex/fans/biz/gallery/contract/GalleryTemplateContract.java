/*
 * Declares loading of gallery template skins by source. The View gets the skin result on success,
 * or only the NativeResult on failure, through two separate callbacks.
 */
package com.beldanex.fans.biz.gallery.contract;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeSkinQueryResult;

public interface GalleryTemplateContract {
    interface Presenter extends BasePresenter<View> {

        void queryGalleryTemplateSkinList(String source);

    }

    interface View extends BaseView {

        void onQueryGalleryTemplateSkinListSuccess(MobileGalleryThemeSkinQueryResult result);

        void onQueryGalleryTemplateSkinListFail(NativeResult nativeResult);

    }

}
