/*
 * Base activity that, after the framework's onCreate, obtains or reuses its presenter through
 * MVPUtil and attaches itself as the view.
 */
package com.beldanex.fans.basic.container.mvp;

import android.os.Build;
import android.os.Bundle;

import com.beldanex.fans.basic.FansBaseActivity;

public abstract class BaseMvpActivity<V extends BaseView, P extends BasePresenter<V>> extends FansBaseActivity implements BaseView, MVPOwner<V, P> {

    protected P mPresenter;

    @Override
    public boolean isActive() {
        boolean active = !isFinishing();

        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            active = active && !isDestroyed();
        }

        return active;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = MVPUtil.createIfNoExistPresenterAndBindLifecycle(mPresenter, this);
    }

}
