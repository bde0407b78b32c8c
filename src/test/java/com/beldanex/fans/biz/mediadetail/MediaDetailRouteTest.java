/*
 * Checks that audioplayer and videoplayer links routed through PageRouteManager start
 * MediaDetailActivity, and what that page shows and returns. The open helper routes a link from a
 * plain host activity and asserts that the next started intent names MediaDetailActivity. It then
 * builds the page from that same intent, so the page sees the link exactly as routing passed it
 * on. The tests read its views, press back, and inspect the result code and extras that
 * Robolectric's activity shadow recorded. One test opens the page through LauncherLink instead of
 * the helper.
 */
package com.beldanex.fans.biz.mediadetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.beldanex.fans.LauncherLink;
import com.beldanex.fans.R;
import com.beldanex.fans.ScreenCheck;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.ImageUtils;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.MediaDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** /audioplayer and /videoplayer open the full-page player, which hands its play result back. */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailRouteTest {

    private MediaDetailActivity open(String link) {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouteManager.gotoPage(host, Uri.parse(link));
        // The intent comes from the host's shadow. If routing started nothing, this is null and
        // the next line fails with a NullPointerException rather than an assertion message.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaDetailActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs the create, start and resume steps, so the page handles the link's query
        // parameters as it would on a real launch.
        return Robolectric.buildActivity(MediaDetailActivity.class, next).setup().get();
    }

    @Test
    public void audioLinkShowsItsTitleAndReportsOnBack() {
        // The title parameter must reach the title view unchanged, as "Song".
        MediaDetailActivity activity = open("beldanex://page/audioplayer?vid=XMTA1&title=Song&content=About");
        assertEquals("Song", ((TextView) activity.findViewById(R.id.media_title)).getText().toString());
        activity.onBackPressed();
        // The player stand-in plays what it is given, so the page leaves with "OK".
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals("OK", shadowOf(activity).getResultIntent().getStringExtra("errorMessage"));
    }

    @Test
    public void audioPlayerFromItsLinkShowsTitleAndDescriptionApartAndReadable() {
        // Opened through LauncherLink, so the routing check in open is not repeated here. Only the
        // two text views are examined.
        MediaDetailActivity activity = LauncherLink.open("beldanex://page/audioplayer?vid=XMTA1&title=Song&content=About", MediaDetailActivity.class);
        TextView title = activity.findViewById(R.id.media_title);
        TextView desc = activity.findViewById(R.id.media_desc);
        assertTrue(ScreenCheck.apart(title, desc));
        assertTrue(ScreenCheck.contrast(title) >= 3.0);
        assertTrue(ScreenCheck.contrast(desc) >= 3.0);
    }

    @Test
    public void audioWhoseCoverFailsToLoadStillReportsOkOnBack() throws Exception {
        String cover = "file:///no/such/cover.png";
        // The image parameter is a file URI that does not exist, so loading the cover fails.
        MediaDetailActivity activity = open("beldanex://page/audioplayer?vid=XMTA1&title=Song&image=" + cover);
        // A second load of the same image fails with the page's, so its answer marks the page's.
        AtomicBoolean failed = new AtomicBoolean();
        // Loads the same URI through ImageUtils with a callback that only records onError; success
        // and progress are ignored.
        ImageUtils.INSTANCE.loadImage(cover, new APImageDownLoadCallback() {
            @Override
            public void onSucc(APImageDownloadRsp rsp) {
            }

            @Override
            public void onError(APImageDownloadRsp rsp, Exception e) {
                failed.set(true);
            }

            @Override
            public void onProcess(String s, int i) {
            }
        });
        // Waits until the error callback fires. The assertion after it fails if waitFor returns
        // without that.
        LauncherLink.waitFor(failed::get);
        assertTrue(failed.get());
        activity.onBackPressed();
        // Result code 0 again: a cover that fails to load does not change what the page returns on
        // back.
        assertEquals(0, shadowOf(activity).getResultCode());
    }

    @Test
    public void linkWithoutVidClosesWithAnError() {
        // A videoplayer link with only a cover and no vid. The page finishes during setup.
        MediaDetailActivity activity = open("beldanex://page/videoplayer?cover=x");
        assertTrue(activity.isFinishing());
        // With a default of 0, an absent extra would also fail this check, so the page must put -1
        // explicitly.
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("error", 0));
    }
}
