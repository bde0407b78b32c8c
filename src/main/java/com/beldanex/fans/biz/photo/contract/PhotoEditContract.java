/*
 * Pairs an empty photo-editing view with a presenter typed to that view.
 */
package com.beldanex.fans.biz.photo.contract;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;

public interface PhotoEditContract {

    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter<View> {

    }
}
