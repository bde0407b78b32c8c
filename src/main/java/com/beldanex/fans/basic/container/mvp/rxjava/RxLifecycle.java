package com.beldanex.fans.basic.container.mvp.rxjava;

import io.reactivex.ObservableTransformer;

/**
 * 统一生命周期管理
 */
public interface RxLifecycle {

    <T> ObservableTransformer<T, T> bindToLifecycle();
}
