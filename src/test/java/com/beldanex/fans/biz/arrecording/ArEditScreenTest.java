/*
 * Drives the AR edit screen through its page link under Robolectric and checks three paths. The
 * photo edit returns a newly composed image with its collectible ids. The video edit's music
 * picker lists tracks from a stubbed gateway and downloads them from a local HTTP server. The
 * video edit's back action restarts capture in the same mode. openEdit routes a link from a bare
 * host activity, then builds the started ArEditorActivity from the captured intent, and waitFor
 * polls while idling the main looper so results posted from background work get delivered.
 */
package com.beldanex.fans.biz.arrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.biz.arrecording.adapter.IncidentalMusicAdapter;
import com.beldanex.fans.biz.arrecording.adapter.IncidentalMusicAdapter.SelectStatus;
import com.beldanex.fans.biz.arrecording.ui.dialog.MusicSelectHUDDialog;
import com.beldanex.fans.framework.service.network.TestGateway;
import com.beldanex.fans.framework.service.network.facade.scope.social.ArShootAssetService;
import com.beldanex.fans.util.ServiceLocator;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The edit link /ar/edit opens the photo or the video edit of a capture (with its
 * music picker).
 */
@RunWith(RobolectricTestRunner.class)
public class ArEditScreenTest {

    /**
     * Polls up to 250 times, 20 ms apart (about five seconds), idling the main looper each round
     * so tasks posted from worker threads run; the final assert fails the test if the condition
     * never became true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static ArEditorActivity openEdit(String link) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The router starts an activity from the host; under Robolectric that start is only
        // recorded, so the intent is read back and checked to resolve to ArEditorActivity before
        // the screen is built from it.
        com.beldanex.fans.pagerouter.PageRouteManager.gotoPage(host, Uri.parse(link));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ArEditorActivity.class.getName(), started.getComponent().getClassName());
        // Building from the captured intent gives the screen the link's query values exactly as
        // the router packed them; the idle lets work posted during setup, such as fragment
        // attachment, finish before the test touches the fragments.
        ArEditorActivity screen = Robolectric.buildActivity(ArEditorActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void photoEditReturnsTheMarkedPhoto() throws Exception {
        // A real 64x48 PNG in the cache directory gives the photo edit a decodable file to compose
        // from.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // collectibleIds travels as a URL-encoded JSON array, and the assert on the result expects
        // its first entry "s1" back unchanged.
        ArEditorActivity screen = openEdit("beldanex://page/ar/edit?type=image&localPath=" + photo.getPath()
                + "&collectibleIds=" + Uri.encode("[\"s1\"]") + "&from=record");
        ArImageEditFragment fragment = (ArImageEditFragment) screen.getSupportFragmentManager().getFragments().get(0);

        fragment.bottomCheckBox.setChecked(false);
        // Done is tapped with the check box cleared; the result is then produced asynchronously.
        fragment.doneTextView.performClick();

        ShadowActivity shadow = shadowOf(screen);
        // Composing the image finishes off the main thread, so the result code that the screen
        // sets is polled rather than read at once.
        waitFor(() -> shadow.getResultCode() == 1020);
        JSONObject data = (JSONObject) shadow.getResultIntent().getSerializableExtra("data");
        String composed = data.getString("imageUrl");
        assertTrue(new File(composed).isFile());
        // The returned path must differ from the input path, so the screen wrote a new file
        // instead of handing back the original photo.
        assertTrue(!composed.equals(photo.getPath()));
        assertEquals("s1", data.getJSONArray("collectibleIds").getString(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoEditListsAndDownloadsTheBackgroundTracks() throws Exception {
        TestGateway gateway = new TestGateway();
        // Serves /sea.mp3 once the test lets it go; any other path answers 404.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back to build the track URLs.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            boolean sea = exchange.getRequestURI().getPath().equals("/sea.mp3");
            try {
                // Only /sea.mp3 blocks on the latch, so the test can see that row in LOADING
                // before any bytes arrive; other paths answer at once.
                if (sea) release.await();
            } catch (InterruptedException ignored) {
            }
            // A length of -1 sends a 404 with no body; the 200 reply declares exactly the three
            // bytes written next.
            exchange.sendResponseHeaders(sea ? 200 : 404, sea ? 3 : -1);
            exchange.getResponseBody().write(sea ? new byte[]{1, 2, 3} : new byte[0]);
            exchange.close();
        });
        files.start();
        String host = "http://127.0.0.1:" + files.getAddress().getPort();
        try {
            // After reach, the gateway answers the asset service's calls from answers, keyed by
            // operation type, and keeps each request body in bodies for later asserts.
            gateway.reach(ServiceLocator.getInstance().getService(ArShootAssetService.class));
            gateway.answers.put("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryArShootBackgroundMusic",
                    "{\"bizStatusCode\":10000,\"hasNext\":false,\"musicList\":["
                            + "{\"fileId\":\"m1\",\"name\":\"Sea\",\"timeStr\":\"00:30\",\"musicUrl\":\"" + host + "/sea.mp3\"},"
                            + "{\"fileId\":\"m2\",\"name\":\"Sky\",\"timeStr\":\"00:15\",\"musicUrl\":\"" + host + "/sky.mp3\"}]}");
            // /none.mp4 does not exist; this test only drives the music picker, not playback.
            ArEditorActivity screen = openEdit("beldanex://page/ar/edit?type=video&localPath=/none.mp4");

            screen.findViewById(com.beldanex.fans.R.id.ar_video_select_music).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            MusicSelectHUDDialog picker = (MusicSelectHUDDialog) screen.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof MusicSelectHUDDialog).findFirst().get();
            // The picker fills its adapter after the gateway reply, so both the adapter's creation
            // and its two rows are polled.
            waitFor(() -> picker.musicAdapter != null && picker.musicAdapter.getItemCount() == 2);
            // The music query's request body carries the AR_SHOOT scene value.
            assertTrue(gateway.bodies.values().iterator().next().contains("AR_SHOOT"));
            // The whole list came in one page, so scrolling asks for no more.
            assertEquals(2, picker.pageIndex);
            assertTrue(!picker.hasMore);

            // A tapped track shows loading while it downloads, then is chosen.
            picker.musicRecycleView.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The server is still holding the latch here, so the row must stay in LOADING.
            waitFor(() -> picker.musicAdapter.statuses.get(0) == SelectStatus.LOADING);
            // Releasing the latch lets the server send the three bytes and the download complete.
            release.countDown();
            waitFor(() -> picker.musicAdapter.statuses.get(0) == SelectStatus.LOAD_SUCCESS);
            // The chosen item's path points at the downloaded file on disk.
            assertTrue(new File(picker.audioSelector.getSelectedItem().getPath()).isFile());
            // A track whose file answers 404 is marked failed.
            picker.musicRecycleView.findViewHolderForAdapterPosition(1).itemView.performClick();
            // sky.mp3 hits the 404 branch of the handler, so its download fails.
            waitFor(() -> picker.musicAdapter.statuses.get(1) == SelectStatus.LOAD_ERROR);
            assertEquals(View.VISIBLE, ((IncidentalMusicAdapter.ViewHolder) picker.musicRecycleView
                    .findViewHolderForAdapterPosition(1)).errorView.getVisibility());
        } finally {
            // Counting down again in finally frees a handler still waiting if the test failed
            // early; stop(0) then closes the server without a grace period.
            release.countDown();
            files.stop(0);
            gateway.close();
        }
    }

    @Test
    public void videoEditBackGoesToCaptureInTheSameMode() {
        // mode=1 in the link is expected to come back as the mode extra when the screen returns to
        // capture.
        ArEditorActivity screen = openEdit("beldanex://page/ar/edit?type=video&localPath=/none.mp4&mode=1&from=record");
        ArVideoEditFragment fragment = (ArVideoEditFragment) screen.getSupportFragmentManager().getFragments().get(0);

        // returnToRecord is called directly rather than through a back press.
        fragment.returnToRecord();

        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArRecordActivity.class.getName(), back.getComponent().getClassName());
        // The mode returns as the string "1", not as an int extra.
        assertEquals("1", back.getStringExtra("mode"));
        assertTrue(screen.isFinishing());
    }
}
