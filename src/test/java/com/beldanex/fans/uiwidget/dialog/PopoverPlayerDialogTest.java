/*
 * Builds the popover player through FansDialog.Builder, passes it a vid, title, start time and
 * height with parseParams, and shows it. It then checks the title, playback, the single player
 * view, the position and the window height. A second parseParams on the open dialog switches the
 * video, and tapping close reports the position to the dismiss listener.
 */
package com.beldanex.fans.uiwidget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The popover player plays the vid it is given from its start time and reports where it stopped. */
@RunWith(RobolectricTestRunner.class)
public class PopoverPlayerDialogTest {

    @Test
    public void playsFromStartTimeSwitchesVideoAndReportsPositionOnClose() {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PopoverPlayerDialog dialog = new FansDialog.Builder<PopoverPlayerDialog>(PopoverPlayerDialog.class, activity).build();
        List<Long> closedAt = new ArrayList<>();
        // The cast picks the playercallback.DismissListener type for the method reference, so each
        // reported position is added as a Long.
        dialog.setDismissListener((playercallback.DismissListener) closedAt::add);
        dialog.setActivity(activity).parseParams(new JSONObject().fluentPut("vid", "XMTA1")
                .fluentPut("title", "Making of").fluentPut("startTime", 5000).fluentPut("height", "900"));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Making of", ((TextView) dialog.getDialog().findViewById(R.id.media_player_title_tv)).getText().toString());
        assertTrue(dialog.playerManager.isPlaying());
        assertEquals(1, dialog.videoPlayView.getChildCount());
        assertEquals(5000, dialog.currentPosition);
        // The height arrives as the string "900" and ends up as a window height of 900 pixels.
        assertEquals(900, dialog.getDialog().getWindow().getAttributes().height);

        // A new vid on the open dialog replaces the player and plays the new video.
        dialog.parseParams(new JSONObject().fluentPut("vid", "XMTA2"));
        assertEquals("XMTA2", dialog.playerManager.currentMediaInfo().vid());
        // There is still one child, so the new player view replaces the old one rather than
        // sitting next to it.
        assertEquals(1, dialog.videoPlayView.getChildCount());

        dialog.getDialog().findViewById(R.id.media_player_close_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reported position is the 5000 start time.
        assertEquals(List.of(5000L), closedAt);
    }
}
