/*
 * Assembles a control view by hand and passes it through ControlBuilder and
 * FansPlayerManager.Builder. The control view holds a play/pause image and a panel, each given the
 * app's ids. The action listener records every callback, so two clicks after play should produce
 * exactly a pause and then a play. At the end the manager must be playing again.
 */
package com.beldanex.fans.basic.player.function;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.player.PlayerActionListener;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.mediadetail.FansPlayerManager;
import com.beldanex.fans.uiwidget.FansImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlPluginTest {

    /** The play/pause button of a dialog's control panel pauses a playing video and tells the dialog, then plays again. */
    @Test
    public void playPauseTapsReachTheActionListener() {
        // BaseUtil gets the application before any player code runs.
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout controls = new FrameLayout(activity);
        FansImageView playOrPause = new FansImageView(activity);
        playOrPause.setId(R.id.play_or_pause);
        controls.addView(playOrPause);
        FrameLayout panel = new FrameLayout(activity);
        panel.setId(R.id.player_control_container);
        controls.addView(panel);
        List<String> taps = new ArrayList<>();
        PlayerControlPlugin.ControlBuilder controlBuilder = new PlayerControlPlugin.ControlBuilder();
        // Fullscreen and back taps are recorded too, so any unexpected callback would show up in
        // the compared list.
        controlBuilder.setControlView(controls).setAutoHide(true).setActionListener(new PlayerActionListener() {
            @Override public void onPlayClicked(long position, int state) { taps.add("play"); }
            @Override public void onPauseClicked(long position, int state) { taps.add("pause"); }
            @Override public void onFullscreenClicked(long position, int state) { taps.add("full"); }
            @Override public void onBackClicked() { taps.add("back"); }
        });
        FansPlayerManager manager = new FansPlayerManager.Builder().setActivity(activity)
                .setPlayerContainer(new FrameLayout(activity)).setControlBuilder(controlBuilder).build();
        // Playback has to start before the clicks, because the first click is expected to pause.
        manager.play("XMTA1");
        playOrPause.performClick();
        // The second click toggles back to playing, which gives the "play" entry and the final
        // isPlaying check.
        playOrPause.performClick();
        assertEquals(List.of("pause", "play"), taps);
        assertEquals(true, manager.isPlaying());
    }
}
