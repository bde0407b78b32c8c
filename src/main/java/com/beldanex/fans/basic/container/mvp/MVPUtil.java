/*
 * Helper that gives an MVP owner a presenter: it creates one only when none is passed, then always
 * attaches the owner's view.
 */
package com.beldanex.fans.basic.container.mvp;

public class MVPUtil {

    /**
     * 初始化绑定关系
     * 最终绑定View绑定到对应Presenter，并且使Presenter拥有View的生命周期
     * @param presenter 已有的Presenter，为空时创建
     * @param mvpOwner MVP绑定Owner
     * @return 绑定后的Presenter
     */

    public static <V extends BaseView, P extends BasePresenter<V>> P createIfNoExistPresenterAndBindLifecycle(P presenter, MVPOwner<V, P> mvpOwner){
        if(null == presenter){
            presenter = mvpOwner.onCreatePresenter();
        }
        // Attach runs for a reused presenter as well.
        presenter.onViewAttach(mvpOwner.getBaseView());
        return presenter;
    }
}
