/*
 * Declares an empty MVP Presenter and View; both only inherit from the base interfaces.
 */
package com.beldanex.fans.biz.gallery.contract;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;

public interface GalleryDragContract {
    interface Presenter extends BasePresenter<View> {}

    interface View extends BaseView {}
}
