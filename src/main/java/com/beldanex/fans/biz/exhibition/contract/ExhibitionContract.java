/*
 * Declares the exhibition MVP contract; neither interface adds methods beyond BaseView and
 * BasePresenter.
 */
package com.beldanex.fans.biz.exhibition.contract;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;

public interface ExhibitionContract {


    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter<ExhibitionContract.View> {

    }
}
