/*
 * Sends a page's audio-capture permission request to the container's WebChromeClient and records
 * what it grants. One helper builds a fresh activity, grants the app RECORD_AUDIO, opens a page at
 * the given origin and returns the granted resources; the two tests compare an app host with a
 * foreign one.
 */
package com.beldanex.fans.nebula;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.PermissionRequest;

import androidx.fragment.app.FragmentActivity;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.web.H5WebViewImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An H5 page's microphone request goes through the app's chrome client, set at start: with the
 * record-audio permission granted to the app, a page of the app's hosts is granted what it asked
 * for, and a page of another host is denied.
 */
@RunWith(RobolectricTestRunner.class)
public class MPAndroidWebChromeClientTest {

    private static String[] askMicrophone(String origin) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The app-level permission is granted first, so only the origin differs between the two
        // tests.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Bundle bundle = new Bundle();
        bundle.putString("url", origin + "/www/voice.html");
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
        // A one-slot array lets the anonymous request write its result; it stays null if the
        // client neither grants nor denies.
        String[][] granted = new String[1][];
        PermissionRequest request = new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(origin); }
            @Override public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted[0] = resources; }
            // Denial stores an empty array, so a denied request is told apart from an unanswered
            // one, which returns null.
            @Override public void deny() { granted[0] = new String[0]; }
        };

        // The chrome client sits on the inner WebView wrapped by the container's view, not on the
        // wrapper.
        shadowOf(((H5WebViewImpl) page.getWebView()).getWebView()).getWebChromeClient().onPermissionRequest(request);
        // Idling the main looper lets a grant or deny that the client posts run before the result
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return granted[0];
    }

    @Test
    public void grantedMicrophoneIsGrantedToThePage() {
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}, askMicrophone("https://m.beldanex.com"));
    }

    @Test
    public void pageOfAnotherHostIsDenied() {
        assertArrayEquals(new String[0], askMicrophone("https://other.example"));
    }
}
