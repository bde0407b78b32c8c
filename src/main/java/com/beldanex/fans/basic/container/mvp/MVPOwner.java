package com.beldanex.fans.basic.container.mvp;

/**
 * Implemented by activities and fragments that supply their presenter and the view bound to it.
 */
public interface MVPOwner<V extends BaseView, P extends BasePresenter> {


    /**
     * 创建Presenter对象
     *
     * @return 待创建的Presenter
     */
    P onCreatePresenter();

    /**
     * 返回要绑定到Presenter的View对象
     * 如果未和具体的MVPView绑定，可返回 this
     *
     * @return 绑定到Presenter的对象
     */
    V getBaseView();

}
