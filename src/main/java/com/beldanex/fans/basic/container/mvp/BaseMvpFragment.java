/*
 * Base fragment that obtains or reuses its presenter in onCreate through MVPUtil and attaches
 * itself as the view; it counts as active only while added to its host.
 */
package com.beldanex.fans.basic.container.mvp;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.beldanex.fans.basic.FansUTFragment;

public abstract class BaseMvpFragment<V extends BaseView, P extends BasePresenter<V>> extends FansUTFragment implements BaseView, MVPOwner<V, P> {

    protected P mPresenter;

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = MVPUtil.createIfNoExistPresenterAndBindLifecycle(mPresenter, this);
    }
}
