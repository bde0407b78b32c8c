package com.beldanex.fans.basic.container.mvp;

import io.reactivex.ObservableTransformer;

/**
 * Presenter bound to one BaseView: attached through onViewAttach, it follows the view's lifecycle
 * from onCreate to onDestroy and ties Rx work to it through bindToLifecycle.
 */
public interface BasePresenter<V extends BaseView> {

    boolean isViewActive();

    void onViewAttach(V view);

    <M> ObservableTransformer<M, M> bindToLifecycle();

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
