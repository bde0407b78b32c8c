/*
 * Bottom-anchored base dialog for the AR recording screen. In onViewCreated it sizes the window to
 * two fifths of the screen height and pins it to the bottom, binds the exit, error and progress
 * views, and registers a keyboard listener that forwards visibility changes to the overridable
 * onKeyboardVisibilityChanged hook. Subclasses supply the presenter and getScene, which picks the
 * tracking id logged when exit is tapped. onCreate makes the dialog untitled and non-cancelable,
 * and onDestroy detaches the keyboard callback.
 */
package com.beldanex.fans.biz.arrecording.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.alipay.mobile.nebulacore.util.KeyboardVisibilityListener;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BaseMvpDialogFragment;
import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.basic.util.ScreenUtils;
import com.beldanex.fans.biz.commonerror.FansErrorView;

import com.beldanex.fans.basic.container.mvp.BasePresenter;
import com.beldanex.fans.basic.container.mvp.BaseView;

import com.beldanex.fans.foundation.logger.SpmTracker;

public abstract class HUDDialog<V extends BaseView, P extends BasePresenter<V>> extends BaseMvpDialogFragment<V, P> {
    /**
     * Static hook shared by all instances. When it is non-null, each method first routes its call
     * through PatchProxy and returns early, skipping its own body, if the result reports the call
     * as supported.
     */
    public static ChangeQuickRedirect patchRedirect;
    public FansErrorView errorView;
    public View progressView;

    public RelativeLayout exitLayout;

    /**
     * Created lazily in registerKeyboardListener and then kept, so a repeated registration only
     * swaps the callback.
     */
    public KeyboardVisibilityListener keyboardListener = null;

    @Override
    public void onViewCreated(View view) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{view}, this, patchRedirect, false, "2211", new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }

        Window window = getDialog().getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Height comes from the overridable getDialogHeight. For example, a 2400 px screen gives
        // 960 px.
        layoutParams.height = getDialogHeight();
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        window.setWindowAnimations(R.style.ar_recording_hud_dialog_animation);

        exitLayout = view.findViewById(R.id.ar_recording_hud_exit_rl);
        exitLayout.setOnClickListener(this::onExitClick);

        errorView = view.findViewById(R.id.ar_recording_hud_error_view);
        progressView = view.findViewById(R.id.ar_recording_hud_progress);

        // Registration needs the host activity, so it runs here rather than in onCreate.
        registerKeyboardListener();
    }

    public int getDialogHeight() {
        if (patchRedirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, "2213", new Class[0], Integer.TYPE);
            if (proxyResult.isSupported) {
                return (int) proxyResult.result;
            }
        }

        // Multiplying before dividing keeps the integer result close. For example, 2340 * 2 =
        // 4680, and 4680 / 5 = 936. Dividing first would give 2340 / 5 = 468, and 468 * 2 = 936
        // only by luck; 2341 would differ.
        return ScreenUtils.getScreenHeight(AppContextHolder.getAppContext()) * 2 / 5;
    }

    private void onExitClick(View view) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{view}, this, patchRedirect, false, "2215", new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // TextUtils.equals tolerates null, so any scene other than "music", null included, logs
        // the second id.
        if (TextUtils.equals(getScene(), "music")) {
            SpmTracker.track(view, "a2811.b48409.c117600.d243829");
        } else {
            SpmTracker.track(view, "a2811.b48412.c117614.d243872");
        }
        // The dialog is dismissed whatever the scene.
        dismiss();
    }

    public final void registerKeyboardListener() {
        if (patchRedirect != null && PatchProxy.proxy(new Object[0], this, patchRedirect, false, "2212", new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // A new callback object is built on every call. It drops the keyboard height and passes on
        // only the visibility flag.
        KeyboardVisibilityListener.KeyboardListener inputKeyBoardListener = new KeyboardVisibilityListener.KeyboardListener() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onKeyboardVisible(boolean visible, int height) {
                if (patchRedirect != null && PatchProxy.proxy(new Object[]{visible, height}, this, patchRedirect, false, "2216", new Class[]{boolean.class, int.class}, Void.TYPE).isSupported) {
                    return;
                }
                onKeyboardVisibilityChanged(visible);
            }
        };

        // An existing listener is reused. A new one is bound to the host activity only while the
        // fragment is attached.
        if (keyboardListener == null && getActivity() != null) {
            keyboardListener = new KeyboardVisibilityListener(getActivity());
        }

        keyboardListener.setListener(inputKeyBoardListener);
    }

    /**
     * Default no-op; subclasses override it to react to the keyboard showing or hiding.
     */
    public void onKeyboardVisibilityChanged(boolean visible) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{savedInstanceState}, this, patchRedirect, false, "2210", new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);

        // The style must be set before the dialog is built, which is why it is set in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.HUDStyle);
        // Back presses and outside taps won't close the dialog, so only the exit row dismisses it
        // unless a subclass turns this back on.
        setCancelable(false);
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.ar_recording_hud_layout;
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onDestroy() {
        if (patchRedirect != null && PatchProxy.proxy(new Object[0], this, patchRedirect, false, "2214", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();

        // Clearing the callback stops keyboard events from reaching this destroyed fragment. The
        // listener object itself is kept.
        if (keyboardListener != null) {
            keyboardListener.setListener(null);
        }
    }

    public abstract String getScene();
}
