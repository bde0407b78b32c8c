/*
 * Base for list-item views: it holds the Android view it renders into, which is fixed at
 * construction, and the presenter that BasePresenter injects through setPresenter.
 */
package com.beldanex.fans.basic.listcontrol.mvp;

import android.view.View;

public abstract class BaseView<P extends IContract.Presenter> implements IContract.View<P> {

    protected P mPresenter;
    protected final View renderView;

    public BaseView(View renderView) {
        this.renderView = renderView;
    }


    @Override
    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    @Override
    public View getRenderView() {
        return renderView;
    }
}
