/*
 * Declares an empty Presenter and View pair; neither adds any method to BasePresenter or BaseView.
 */
package com.beldanex.fans.biz.gallery.contract;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;

public interface GalleryCommentWebViewContract {
    interface Presenter extends BasePresenter<View> {}

    interface View extends BaseView {}
}
