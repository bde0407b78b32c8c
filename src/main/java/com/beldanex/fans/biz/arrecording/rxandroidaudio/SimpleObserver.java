/*
 * An Observer that only needs onNext written; subscription, error and completion are ignored.
 */
package com.beldanex.fans.biz.arrecording.rxandroidaudio;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class SimpleObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
