/*
 * Tracks subscriptions made through its transformers in one shared CompositeDisposable, so that a
 * single clear() call cancels every live one. Each transformer captures the subscription's
 * Disposable in a SettableProvider and adds it to the shared set when subscribed. It removes it
 * again on termination or disposal in bindToLifecycle, or on disposal only in
 * bindToLifecycleForRxRelay. The container is created lazily on the first add and is used by all
 * three entry points.
 */
package com.beldanex.fans.basic.container.mvp.rxjava;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * 统一生命周期管理
 */
public class RxManager implements RxLifecycle {

    /**
     * Stays null until the first subscription adds to it; volatile so the double-checked creation
     * in getCompositeDisposable publishes a fully built container.
     */
    private volatile CompositeDisposable mCompositeDisposable;

    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        return bindToLifecycle(null);
    }

    public <T> ObservableTransformer<T, T> bindToLifecycle(final Predicate<T> filterPredicate) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Created once per compose call, so every subscription to the returned observable
                // writes its disposable here, each one replacing the previous.
                final SettableProvider<Disposable> disposableProvider = new SettableProvider<>();
                Observable<T> observable = upstream.doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        disposableProvider.set(disposable);
                        // Added before any item flows, so a clear() issued during emission already
                        // cancels this subscription.
                        addDisposable(disposable);
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally fires after onComplete, onError or dispose, so finished
                        // streams leave the shared set; get() may be null, which removeDisposable
                        // ignores.
                        removeDisposable(disposableProvider.get());
                    }
                });
                // The filter sits downstream of the hooks, so a null predicate or dropped items
                // never change what is tracked.
                if (filterPredicate != null) {
                    observable = observable.filter(filterPredicate);
                }
                return observable;
            }
        };
    }

    /**
     * Unlike bindToLifecycle, removal here is hooked only to dispose, so a stream that completes
     * or errors stays in the set until clear().
     */
    public <T> ObservableTransformer<T, T> bindToLifecycleForRxRelay() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                final SettableProvider<Disposable> disposableProvider = new SettableProvider<>();
                return upstream.doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        disposableProvider.set(disposable);
                        addDisposable(disposable);
                    }
                }).doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        removeDisposable(disposableProvider.get());
                    }
                });
            }
        };
    }

    public void addDisposable(Disposable disposable) {
        getCompositeDisposable().add(disposable);
    }

    public void removeDisposable(Disposable disposable) {
        // CompositeDisposable.remove also disposes the removed item; nothing happens before the
        // container exists or for a null disposable.
        if (mCompositeDisposable != null && disposable != null) {
            mCompositeDisposable.remove(disposable);
        }
    }

    private CompositeDisposable getCompositeDisposable() {
        if (mCompositeDisposable == null) {
            synchronized (this) {
                if (mCompositeDisposable == null) {
                    mCompositeDisposable = new CompositeDisposable();
                }
            }
        }
        return mCompositeDisposable;
    }

    public void clear() {
        if (mCompositeDisposable != null) {
            // clear() disposes and empties the set but leaves it usable, so later subscriptions
            // can still be added.
            mCompositeDisposable.clear();
        }
    }
}
