/*
 * Base presenter that follows its view's lifecycle. onViewAttach stores the view and registers one
 * lifecycle observer, which forwards each lifecycle event to a matching overridable hook. On
 * destroy it first clears the RxManager, then unregisters the observer and drops the view, and
 * only then calls onDestroy, so subclasses see a detached view there. bindToLifecycle hands
 * RxManager a predicate that checks isViewActive per item.
 */
package com.beldanex.fans.basic.container.mvp;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.beldanex.fans.basic.container.mvp.rxjava.RxLifecycle;
import com.beldanex.fans.basic.container.mvp.rxjava.RxManager;

import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Predicate;

public class BasePresenterImpl<V extends BaseView> implements BasePresenter<V>, RxLifecycle {
    protected V mView;

    final protected RxManager mRxManager = new RxManager();

    private LifecycleObserver mLifecycleObserver;


    @Override
    public final boolean isViewActive() {
        // False once the view is dropped on destroy, or when the view itself reports inactive.
        return mView != null && mView.isActive();
    }

    @Override
    public final void onViewAttach(V view) {
        mView = view;
        addLifeCycleObserver(mView.getLifecycle());
    }

    @Override
    public final <M> ObservableTransformer<M, M> bindToLifecycle() {
        return mRxManager.bindToLifecycle(new Predicate<M>() {
            @Override
            public boolean test(M m) throws Exception {
                return isViewActive();
            }
        });
    }

    private void addLifeCycleObserver(Lifecycle lifecycle) {
        if (mLifecycleObserver != null) {
            // 防止重复注册
            return;
        }

        mLifecycleObserver = createLifecycleObserver();
        // androidx Lifecycle replays missed events to a new observer up to the owner's current
        // state, so hooks such as onCreate can still fire when attached during the owner's
        // onCreate.
        lifecycle.addObserver(mLifecycleObserver);
    }

    private LifecycleObserver createLifecycleObserver() {
        return new DefaultLifecycleObserver() {
            @Override
            public void onCreate(@NonNull LifecycleOwner owner) {
                performCreate();
            }

            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                performStart();
            }

            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                performResume();
            }

            @Override
            public void onPause(@NonNull LifecycleOwner owner) {
                performPause();
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                performStop();
            }

            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                performDestroy();
            }
        };
    }

    private void removeLifeCycleObserver(Lifecycle lifecycle) {
        if (mLifecycleObserver != null) {
            lifecycle.removeObserver(mLifecycleObserver);
        }
    }

    private void performCreate() {
        onCreate();
    }

    private void performStart() {
        onStart();
    }

    private void performResume() {
        onResume();
    }

    private void performPause() {
        onPause();
    }

    private void performStop() {
        onStop();
    }

    private void performDestroy() {
        // RxManager is cleared before the view is dropped and before the subclass hook runs.
        mRxManager.clear();

        if (mView != null) {
            removeLifeCycleObserver(mView.getLifecycle());
            // Nulling the view makes isViewActive false for anything still checking the presenter
            // afterwards.
            mView = null;
        }

        onDestroy();
    }

    /**
     * Empty hooks for subclasses; each is reached from the observer through its perform method.
     */
    @Override
    public void onCreate() {}

    @Override
    public void onStart() {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {}
}
