/*
 * Covers two parts of the OAuth flow. On a bare Robolectric activity, where the payment app is not
 * installed, openAuthLite must answer through its callback with a failed, cancelled result and no
 * auth code. PayResult, built from the raw result map, must report success for status 9000, with
 * auth_code and result_code taken from the ampersand-joined result string. For status 6001 it must
 * fail, have no code, and use the memo as its toast text.
 */
package com.beldanex.fans.foundation.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuthServiceTest {

    @Test
    public void openAuthLite_answersCancelledWhenAlipayIsAbsent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OAuthLiteResult[] received = new OAuthLiteResult[1];
        new OAuthService(activity).openAuthLite(result -> received[0] = result);
        // The result is delivered through the main looper, so the looper is run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(received[0]);
        assertFalse(received[0].isSuccess());
        assertNull(received[0].getAuthCode());
        assertEquals("cancelled", received[0].getToastText());
    }

    @Test
    public void payResult_readsAuthCodeFromResultString() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("memo", "");
        raw.put("result", "success=true&auth_code=abc123&result_code=200&user_id=2088");
        PayResult result = new PayResult(raw);

        assertTrue(result.isSuccess());
        assertEquals("abc123", result.getAuthCode());
        assertEquals("200", result.getResultCode());

        raw.put("resultStatus", "6001");
        raw.put("memo", "user cancelled");
        raw.put("result", "");
        PayResult cancelled = new PayResult(raw);
        assertFalse(cancelled.isSuccess());
        assertNull(cancelled.getAuthCode());
        assertEquals("user cancelled", cancelled.getToastText());
    }
}
