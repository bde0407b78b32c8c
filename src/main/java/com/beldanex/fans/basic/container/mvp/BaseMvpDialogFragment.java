/*
 * Dialog base class built on FansDialog that serves as its own MvpView. onCreate runs the
 * superclass setup and then sets the presenter field from MvpDelegate.createPresenter, passing in
 * the current field and this. isActive reports whether the dialog fragment is currently added.
 */
package com.beldanex.fans.basic.container.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.beldanex.fans.uiwidget.dialog.FansDialog;

public abstract class BaseMvpDialogFragment<V extends BaseView, P extends BasePresenter<V>> extends FansDialog implements BaseView, MVPOwner<V, P> {
    public static ChangeQuickRedirect 支Asm;

    public P presenter;

    @Override
    public boolean isActive() {
        ChangeQuickRedirect redirect = 支Asm;
        if (redirect != null) {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirect, false, "237", new Class[0],
                    boolean.class);
            if (result.isSupported) {
                return (Boolean) result.result;
            }
        }

        // isAdded is false before the fragment is attached and after it is removed, so presenter
        // work that checks isActive treats the dialog as gone in both cases.
        return isAdded();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ChangeQuickRedirect redirect = 支Asm;
        if (redirect != null && PatchProxy.proxy(new Object[]{savedInstanceState}, this, redirect, false, "238",
                new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }

        super.onCreate(savedInstanceState);

        // This runs after super.onCreate. The existing presenter field, which may be null, is
        // passed in, and the returned presenter replaces it.
        presenter = MVPUtil.createIfNoExistPresenterAndBindLifecycle(presenter, this);
    }
}
