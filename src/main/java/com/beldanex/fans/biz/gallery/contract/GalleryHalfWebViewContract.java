/*
 * Declares a Presenter and View that add no methods to the base MVP interfaces.
 */
package com.beldanex.fans.biz.gallery.contract;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;

public interface GalleryHalfWebViewContract {
    interface Presenter extends BasePresenter<View> {}

    interface View extends BaseView {}
}
