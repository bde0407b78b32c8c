/*
 * An empty presenter for the exhibition screen; it only binds the contract's View type to the
 * shared base presenter.
 */
package com.beldanex.fans.biz.exhibition.presenter;

import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.biz.exhibition.contract.ExhibitionContract;

public class ExhibitionPresenter extends BasePresenterImpl<ExhibitionContract.View>
        implements ExhibitionContract.Presenter {

}
