/*
 * Drives the scan flow under Robolectric with native graphics, so real bitmaps can be encoded into
 * codes and decoded again. Each test first opens a scan screen, through the page router, directly,
 * or through ScanHelper. It then feeds the screen album pictures with pick. Before any screen is
 * built, each test registers the application with BaseUtil and grants storage and camera
 * permissions, so no permission request gets in the way. Outcomes are read from the shadow
 * activity's result intent, its result code and the activities it starts.
 */
package com.beldanex.fans.biz.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.beldanex.fans.LauncherLink;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.zxing.CodeUtils;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.biz.codescan.ScanHelper;
import com.beldanex.fans.uicontroller.CodeScanActivity;
import com.beldanex.fans.uicontroller.ScanActivity;
import com.beldanex.fans.uicontroller.SettingBizActivity;
import com.beldanex.fans.uiwidget.dialog.FansSingleBtnDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The /scan link opens the scan screen; a picture from the album without a code gets the
 * "no code" dialog (its words and a labelled button), and one with an app link opens that page
 * and returns the text as scanResult.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanRouteTest {

    /** Picks the picture from the album as the screen's gallery button asks for one. */
    private static void pick(androidx.fragment.app.FragmentActivity scan, Bitmap picture) throws Exception {
        // The picture goes to a real file because the picker's answer carries only a file uri. PNG
        // is lossless, so the code's modules reach the decoder intact.
        File file = File.createTempFile("scan", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scan.findViewById(R.id.gallery).performClick();
        // getNextStartedActivityForResult takes the request off the shadow's queue, so a second
        // pick on the same screen sees only its own picker intent.
        Intent picker = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Answering through the shadow delivers RESULT_OK and the file uri to the screen as if the
        // user had chosen that file in the album.
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void albumPictureIsScannedAndItsLinkFollowed() throws Exception {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A plain host activity is enough for the router to start the scan screen for a result,
        // and its shadow records that start.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouteManager.gotoPage(host, Uri.parse("beldanex://page/scan"));
        Intent next = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, next).setup().get();

        // An all-white 200x200 bitmap holds no code, which drives the screen into its failure
        // branch.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pick(scan, blank);
        // The failure dialog does not appear at once, so the test polls until a fragment tagged
        // onScanFail is attached.
        LauncherLink.waitFor(() -> scan.getSupportFragmentManager().findFragmentByTag("onScanFail") != null);
        FansSingleBtnDialog fail = (FansSingleBtnDialog) scan.getSupportFragmentManager().findFragmentByTag("onScanFail");
        assertFalse(((TextView) fail.getDialog().findViewById(R.id.fans_single_btn_content)).getText().toString().isBlank());
        assertEquals(scan.getString(R.string.know), fail.getCancelBtn().getText().toString());
        // A failed scan must not finish the screen with a result; this also makes the later result
        // check prove that the second pick produced it.
        assertNull(shadowOf(scan).getResultIntent());

        // The second pick reuses the same screen, showing that a failed scan leaves it able to
        // scan again; CodeUtils encodes the about-page link into a 300x300 code image.
        pick(scan, CodeUtils.createImage("beldanex://page/about", 300, 300, 0, null));
        LauncherLink.waitFor(() -> shadowOf(scan).getResultIntent() != null);
        assertEquals("beldanex://page/about", shadowOf(scan).getResultIntent().getStringExtra("scanResult"));
        // An app link in the code both returns its text as scanResult and routes to its page,
        // which for the about link is SettingBizActivity.
        assertEquals(SettingBizActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    /** Leaving the scan screen on the avatar tab stops its timed snapshots. */
    @Test
    public void leavingTheAvatarTabStopsTheSnapshots() {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        org.robolectric.android.controller.ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class).setup();
        screen.get().findViewById(R.id.code_scan_avatar_tv).performClick();
        // The avatar tab starts ScanManager's snapshot timer. The private field is read by
        // reflection because nothing public exposes it.
        assertNotNull(ReflectionHelpers.getField(ScanManager.INSTANCE, "timer"));
        // Taking the screen through pause, stop and destroy must leave the timer field null again.
        screen.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(ScanManager.INSTANCE, "timer"));
    }

    /** The code-scan screen ScanHelper opens routes an app page link and answers 1008 with it. */
    @Test
    public void codeScanRoutesTheScannedPageLink() throws Exception {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // ScanHelper starts the code-scan screen for a result from the host; that intent is
        // replayed to build CodeScanActivity.
        ScanHelper.getInstance().scan(host);
        Intent next = shadowOf(host).getNextStartedActivityForResult().intent;
        CodeScanActivity scan = Robolectric.buildActivity(CodeScanActivity.class, next).setup().get();

        // An https link rather than one in the app's own scheme; the last assertion shows the
        // router still opens it as the matching app page.
        String link = "https://m.beldanex.com/page/about";
        pick(scan, CodeUtils.createImage(link, 300, 300, 0, null));
        LauncherLink.waitFor(() -> shadowOf(scan).getResultIntent() != null);
        // This screen answers with result code 1008 rather than RESULT_OK, and it still hands back
        // the raw link text unchanged.
        assertEquals(1008, shadowOf(scan).getResultCode());
        assertEquals(link, shadowOf(scan).getResultIntent().getStringExtra("scanResult"));
        // The page is started from the application context, so the application's shadow records
        // it, not the scan screen's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("beldanex://page/about", opened.getDataString());
    }
}
