/*
 * Mutable holder through which one callback stores a value that a later callback reads back.
 */
package com.beldanex.fans.basic.container.mvp.rxjava;

public final class SettableProvider<T> {

    private T mT;

    public SettableProvider<T> set(T t) {
        mT = t;
        return this;
    }

    public T get() {
        return mT;
    }
}
