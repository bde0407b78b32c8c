/*
 * Locks the activity's orientation and toggles the window's FLAG_FULLSCREEN when a
 * screen_mode_change_config event arrives; PlayerFullScreenPlugin posts that event at the start of
 * every mode switch. A payload of true means landscape with the flag set. False, or any
 * non-Boolean payload, means portrait with the flag cleared. changeConfiguration derives the same
 * flag state from an actual Configuration instead.
 */
package com.beldanex.fans.basic.player.function;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.beldanex.fans.basic.player.event.BeeEventBus;
import com.beldanex.fans.basic.player.event.PlayerEvent;

import java.util.ArrayList;
import java.util.List;

public class PlayerOrientationPlugin extends BasePlugin {

    protected Activity activity;

    public PlayerOrientationPlugin(Activity activity, BeeEventBus beeEventBus) {
        this.activity = activity;
        List<String> type = new ArrayList<>();
        type.add("beebus://ui/screen_mode_change_config");
        beeEventBus.register(type, this);
    }


    @Override
    public boolean consumeEvent(PlayerEvent event) {
        if (event.type.equals("beebus://ui/screen_mode_change_config")) {
            // A null or non-Boolean payload falls back to portrait.
            if (event.data instanceof Boolean) {
                changeOrientation((Boolean) event.data);
            } else {
                changeOrientation(false);
            }
        }
        return false;
    }

    public void changeOrientation(boolean isFull) {
        // The flags follow the requested mode, since the configuration may still show the old
        // orientation at the moment of the call.
        if (isFull) {
            //横屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setPlayerFullScreen();
        } else {
            //竖屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setPlayerSmall();
        }
    }

    protected void changeConfiguration(Configuration configuration) {
        // Only ORIENTATION_LANDSCAPE counts as full screen; portrait, square or undefined all
        // clear the flag.
        boolean playerFullScreen = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (playerFullScreen) {
            setPlayerFullScreen();
        } else {
            setPlayerSmall();
        }
    }

    protected void setPlayerFullScreen() {
        // Passing the same value as both flag and mask turns on just this one bit and leaves other
        // window flags untouched.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void setPlayerSmall() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
