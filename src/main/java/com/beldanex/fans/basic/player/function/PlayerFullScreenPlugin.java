/*
 * Moves a single player view between a small container and a full-screen container when bus events
 * ask for it, and sets the matching system UI flags. The constructor subscribes to
 * screen_mode_go_change and applies the small-mode flags. consumeEvent turns a Boolean payload
 * into gotoFull or gotoSmall. Each switch first posts screen_mode_change_config so the orientation
 * listener can react, then moves the view to the other container. It then posts a sticky
 * screen_mode_changed event, which PlayerUtil.isFullScreen reads later.
 */
package com.beldanex.fans.basic.player.function;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beldanex.fans.basic.player.event.BeeEventBus;
import com.beldanex.fans.basic.player.event.PlayerEvent;

import java.util.ArrayList;
import java.util.List;

public class PlayerFullScreenPlugin extends BasePlugin {
    protected View playerView;
    protected ViewGroup smallVideoContainer;
    protected ViewGroup fullScreenVideoContainer;
    /**
     * Starts false, which matches the small-mode UI the constructor applies. Each switch sets it
     * before posting any event, so a listener that calls isFullScreen() during that event already
     * sees the new mode.
     */
    protected boolean isFullScreen;
    protected BeeEventBus beeEventBus;

    public PlayerFullScreenPlugin(View playerView, ViewGroup smallVideoContainer, ViewGroup fullScreenVideoContainer, BeeEventBus beeEventBus) {
        this.playerView = playerView;
        this.smallVideoContainer = smallVideoContainer;
        this.fullScreenVideoContainer = fullScreenVideoContainer;
        List<String> type = new ArrayList<>();
        type.add("beebus://ui/screen_mode_go_change");
        this.beeEventBus = beeEventBus;
        beeEventBus.register(type, this);
        // This call reads playerView, so it must stay after that field is assigned.
        smallVideoSystemUi();
    }

    @Override
    public boolean consumeEvent(PlayerEvent event) {
        switch (event.type) {
            case "beebus://ui/screen_mode_go_change":
                // A missing or non-Boolean payload is ignored, so the mode stays as it is.
                if (event.data != null && event.data instanceof Boolean) {
                    if ((Boolean) event.data) {
                        gotoFull();
                    } else {
                        gotoSmall();
                    }
                }
                break;
        }
        return false;
    }

    public void gotoFull() {
        //全屏模式的参数设置为true，广播给设置Orientation的类
        isFullScreen = true;
        PlayerEvent fromConfig = new PlayerEvent("beebus://ui/screen_mode_change_config");
        fromConfig.data = true;
        beeEventBus.postEvent(fromConfig);
        // A View can have only one parent, and addView would throw if the view were still
        // attached. So the current parent is detached and hidden first. On a repeated gotoFull,
        // that parent is the full-screen container itself; it is made visible again just below, so
        // the view still ends up shown.
        ViewGroup viewGroup = (ViewGroup) playerView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(playerView);
            viewGroup.setVisibility(View.GONE);
        }
        // MATCH_PARENT on both axes makes the view fill the container; the gravity only matters if
        // the container is bigger.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        fullScreenVideoContainer.setVisibility(View.VISIBLE);
        fullScreenVideoContainer.addView(playerView, layoutParams);
        fullScreenSystemUi();

        PlayerEvent fullEvent = new PlayerEvent("beebus://ui/screen_mode_changed");
        fullEvent.data = true;
        // Sticky, so code that reads the bus later, such as PlayerUtil.isFullScreen, gets the last
        // mode without having seen the post.
        fullEvent.isSticky = true;
        beeEventBus.postEvent(fullEvent);
    }

    public void gotoSmall() {
        //非全屏模式的参数设置为false，广播给设置Orientation的类
        isFullScreen = false;
        PlayerEvent fromConfig = new PlayerEvent("beebus://ui/screen_mode_change_config");
        fromConfig.data = false;
        beeEventBus.postEvent(fromConfig);

        // Mirror of gotoFull: here the parent is usually the full-screen container, which gets
        // hidden, and the small container is shown instead.
        ViewGroup viewGroup = (ViewGroup) playerView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(playerView);
            viewGroup.setVisibility(View.GONE);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        smallVideoContainer.setVisibility(View.VISIBLE);
        smallVideoContainer.addView(playerView, layoutParams);
        smallVideoSystemUi();

        PlayerEvent fullEvent = new PlayerEvent("beebus://ui/screen_mode_changed");
        fullEvent.data = false;
        fullEvent.isSticky = true;
        beeEventBus.postEvent(fullEvent);
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    protected void fullScreenSystemUi() {
        // Full-screen mode hides both the status bar and the navigation bar. The small-mode set
        // below differs only by lacking the two HIDE_NAVIGATION flags.
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        int currentApiVersion = Build.VERSION.SDK_INT;
        // IMMERSIVE_STICKY exists only from API 19 (KitKat), so older releases get just the other
        // flags.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        playerView.setSystemUiVisibility(uiOptions);
    }

    protected void smallVideoSystemUi() {
        // Still hides the status bar, but leaves the navigation bar shown.
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        playerView.setSystemUiVisibility(uiOptions);

    }
}
