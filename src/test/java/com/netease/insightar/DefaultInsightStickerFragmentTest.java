package com.netease.insightar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.insightar.callback.OnArInsightRecordCallback;
import com.netease.insightar.core.ArDataManager;
import com.netease.insightar.sdk.data.model.sticker.StickerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultInsightStickerFragmentTest {

    /** The app starts the SDK afresh (other tests leave it set up on their own application). */
    private static void startSdk() throws Exception {
        Field instance = ArDataManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        NEArInsight.init(RuntimeEnvironment.getApplication(), "YOUR_AR_APP_KEY", "secret", false);
    }

    private DefaultInsightStickerFragment host() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DefaultInsightStickerFragment fragment = DefaultInsightStickerFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** A sticker of the list that is already unpacked is chosen first and its folder goes to the AR view. */
    @Test
    public void readyStickerIsListedAndShown() throws Exception {
        startSdk();
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "s1");
        assertTrue(new File(folder, "scene").mkdirs() && new File(folder, "config").createNewFile());
        DefaultInsightStickerFragment fragment = host();
        StickerInfo sticker = new StickerInfo("s1", "ready");
        sticker.setLocalPath(folder.getAbsolutePath());
        sticker.setResourceState(StickerInfo.RESOURCE_READY);
        List<StickerInfo> list = new ArrayList<>();
        list.add(sticker);
        new BaseStickerFragment.StickerDataCallback(fragment).onNetworkDataSucc(list);

        RecyclerView strip = fragment.getView().findViewById(R.id.stickerRV);
        assertEquals(2, strip.getAdapter().getItemCount()); // the sticker and the "more" entry
        NEArView arView = fragment.getView().findViewById(R.id.neArView);
        assertEquals(folder.getAbsolutePath(), arView.getCurrentShowData().getResourceParentPath());
    }

    /** On a cellular network (Robolectric's default) a sticker not on the device downloads only once the user agrees. */
    @Test
    public void cellularDownloadWaitsForConsent() throws Exception {
        startSdk();
        DefaultInsightStickerFragment fragment = host();
        StickerInfo sticker = new StickerInfo("s2", "new");
        List<StickerInfo> list = new ArrayList<>();
        list.add(sticker);
        new BaseStickerFragment.StickerDataCallback(fragment).onNetworkDataSucc(list);

        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(StickerInfo.DOWNLOAD_NONE, sticker.getDownloadState());

        warning.findViewById(R.id.insight_confirm_ok).performClick();
        assertFalse(warning.isShowing());
        // The download is asked of the AR service, which is not reached here.
        assertEquals(StickerInfo.DOWNLOAD_ERROR, sticker.getDownloadState());
    }

    /** The engine's record callbacks as the fragment registers them (the stand-in engine cannot record). */
    private static OnArInsightRecordCallback engineCallbacks(DefaultInsightStickerFragment fragment) throws Exception {
        Field callback = DefaultInsightStickerFragment.class.getDeclaredField("recordCallback");
        callback.setAccessible(true);
        return (OnArInsightRecordCallback) callback.get(fragment);
    }

    /** A length set after the view was built (20 s) is the one the recording runs for. */
    @Test
    public void laterRecordingLengthIsKept() throws Exception {
        startSdk();
        DefaultInsightStickerFragment fragment = host();
        fragment.setRecordingCountTime(20);
        engineCallbacks(fragment).onRecordStart();
        View bar = fragment.getView().findViewById(R.id.insight_ar_round_recording_bar);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    /** A recording error while recording brings the shutter back at once. */
    @Test
    public void recordErrorRestoresShutter() throws Exception {
        startSdk();
        DefaultInsightStickerFragment fragment = host();
        OnArInsightRecordCallback engine = engineCallbacks(fragment);
        engine.onRecordStart();
        engine.onRecordError("disk full");

        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.insight_ar_take_photo_iv).getVisibility());
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.insight_ar_round_recording_bar).getVisibility());
    }

    /** A permission request that ends with empty results (cancelled) is not taken as granted. */
    @Test
    public void cancelledPermissionRequestIsNotGranted() throws Exception {
        startSdk();
        DefaultInsightStickerFragment fragment = host();
        fragment.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(fragment.requireActivity().isFinishing());
    }

    /** Coming back from the back stack releases the earlier AR view and keeps the screen on. */
    @Test
    public void backStackReturnReleasesOldArView() throws Exception {
        startSdk();
        DefaultInsightStickerFragment fragment = host();
        FragmentActivity activity = fragment.requireActivity();
        NEArView first = fragment.getView().findViewById(R.id.neArView);
        assertEquals(1, first.getChildCount());

        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment())
                .addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();

        assertEquals(0, first.getChildCount());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
