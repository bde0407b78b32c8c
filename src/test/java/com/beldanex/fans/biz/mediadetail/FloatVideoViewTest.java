package com.beldanex.fans.biz.mediadetail;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatVideoViewTest {

    /** BA-26: the floating video plays its vid in the play area; after stop, play does nothing. */
    @Test
    public void playsVidInPlayAreaUntilStopped() {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatVideoView view = new FloatVideoView(activity);
        ViewGroup playArea = view.findViewById(R.id.floating_video_play_view);
        view.play();
        assertEquals(0, playArea.getChildCount());
        view.setVid("XMTA1");
        view.play();
        assertEquals(1, playArea.getChildCount());
        view.stop();
        view.play();
        assertEquals(1, playArea.getChildCount());
    }
}
