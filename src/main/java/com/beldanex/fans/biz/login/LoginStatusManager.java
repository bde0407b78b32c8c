/*
 * Process-wide broadcaster of login state. Listeners register and unregister on a lazily created
 * singleton, and each onX method forwards the matching ILoginListener callback to every registered
 * listener. isLoginOpen asks LoginActivity whether a login screen is already showing.
 */
package com.beldanex.fans.biz.login;

import com.beldanex.fans.uicontroller.LoginActivity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * @desc 登录状态管理器
 */
public class LoginStatusManager {
    /**
     * A copy-on-write set, so listeners may register or remove themselves during a dispatch loop
     * without breaking it. Each loop walks the snapshot taken when it started.
     */
    private Set<ILogin.ILoginListener> sLoginListener = new CopyOnWriteArraySet<>();

    /**
     * Holder class, so the instance is created on the first getInstance call, with thread safety
     * from class initialization.
     */
    private static final class LOGIN_LISTENER_HOLDER {
        private static final LoginStatusManager INSTANCE = new LoginStatusManager();
    }

    private LoginStatusManager() {
    }

    public static LoginStatusManager getInstance(){
        return LOGIN_LISTENER_HOLDER.INSTANCE;
    }

    public void registerListener(ILogin.ILoginListener listener) {
        // Null is ignored and a listener already present is not added again.
        if (listener == null || sLoginListener.contains(listener)) return;
        sLoginListener.add(listener);
    }

    public void removeListener(ILogin.ILoginListener listener) {
        if (listener == null) return;
        sLoginListener.remove(listener);
    }

    public void onLoginIn() {
        for (ILogin.ILoginListener listener : sLoginListener) {
            listener.onLoginIn();
        }
    }

    public void onLoginCanCel() {
        for (ILogin.ILoginListener listener : sLoginListener) {
            listener.onLoginCancel();
        }
    }

    public void onLoginOut() {
        for (ILogin.ILoginListener listener : sLoginListener) {
            listener.onLoginOut();
        }
    }

    public void onTokenExpired() {
        for (ILogin.ILoginListener listener : sLoginListener) {
            listener.onTokenExpired();
        }
    }

    /**
     * 是否已经存在登录页了
     *
     * @return false:没有打开 true:已经打开了
     */
    public boolean isLoginOpen() {
        // Read this before starting another login screen to avoid opening a second one.
        return LoginActivity.isLoginOpen();
    }

}
