/*
 * Builds CloudGameStateView in a plain activity and walks its panels: the queue panel shows the
 * place given, the finished panel counts down from 15 one second at a time, and the quit button
 * calls the exit callback once. A second test registers a config service whose gradient colour
 * list ends in a comma and checks the queue panel still shows its count, then registers a plain
 * ConfigService again so later tests do not see it.
 */
package com.beldanex.fans.biz.boyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.beldanex.fans.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The queue panel shows the place in the queue, then the finished panel counts down and quitting leaves. */
@RunWith(RobolectricTestRunner.class)
public class CloudGameStateViewTest {
    @Test
    public void queueThenCountdownThenQuit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CloudGameStateView view = new CloudGameStateView(activity);
        activity.setContentView(view);
        List<String> exits = new ArrayList<>();
        // The exit callback has to return a value, so it returns null; only the call is recorded.
        view.setOnExitGame(() -> {
            exits.add("exit");
            return null;
        });

        view.showQueueView("3", "waiting");
        assertEquals("3", ((TextView) view.findViewById(R.id.count_before_text)).getText().toString());

        // Showing the finished panel starts the countdown text at 15 seconds.
        view.showQueueFinished(() -> null);
        TextView countDown = view.findViewById(R.id.count_down_text);
        assertEquals(activity.getString(R.string.auto_quit_after_few_seconds, 15), countDown.getText().toString());
        // Advancing the main looper clock by one second lets exactly one tick run, taking 15 to
        // 14.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.auto_quit_after_few_seconds, 14), countDown.getText().toString());

        // performClick returns true only when a click listener is attached, so this also proves
        // the button is wired.
        assertTrue(view.findViewById(R.id.quit_button).performClick());
        assertEquals(List.of("exit"), exits);
    }

    @Test
    public void trailingCommaInTheColourConfigKeepsTheQueuePanel() {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
            .registerService(ConfigService.class.getName(), new ConfigService() {
                @Override
                public String getConfig(String key) {
                    // Only the gradient key answers, with a trailing comma that leaves an empty
                    // last entry when split; every other key gets null.
                    return "boyu_panel_gradient_colors".equals(key) ? "#FF6A00,#EE0979," : null;
                }
            });
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            CloudGameStateView view = new CloudGameStateView(activity);
            activity.setContentView(view);
            view.showQueueView("3", "waiting");
            assertEquals("3", ((TextView) view.findViewById(R.id.count_before_text)).getText().toString());
        } finally {
            // Registering a fresh ConfigService replaces the stub in the shared context even if
            // the asserts failed.
            LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(ConfigService.class.getName(), new ConfigService());
        }
    }
}
