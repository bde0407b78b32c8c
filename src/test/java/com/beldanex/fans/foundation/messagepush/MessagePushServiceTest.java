/*
 * Checks the push notification path under Robolectric. A message passed to the service's
 * onMessageReceive must be accepted and posted as notification id 1. Sending that notification's
 * content intent must then, after the main looper runs, start an ACTION_VIEW activity. If the
 * message has a link, the started intent carries it; if not, it carries the home page link.
 */
package com.beldanex.fans.foundation.messagepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.alipay.pushsdk.data.MPPushMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A message the push SDK hands to the service the manifest declares is shown as the app's
 * notification; tapping it goes through the declared receiver, which follows the message's link.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePushServiceTest {
    @Test
    public void pushedMessageIsShownAndItsTapOpensTheLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessagePushService service = Robolectric.setupService(MessagePushService.class);
        String link = "beldanex://page/gallery?targetUid=u1";
        assertTrue(service.onMessageReceive(new MPPushMsg("m1", "New gallery", "Come and see", link)));

        // The notification is looked up by id 1, so the service must post it under that id.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("New gallery", shadowOf(shown).getContentTitle());
        shown.contentIntent.send();
        // Running the main looper lets the broadcast sent by the content intent be delivered
        // before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }

    @Test
    public void tapOnMessageWithoutLinkOpensTheHomePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessagePushService service = Robolectric.setupService(MessagePushService.class);
        assertTrue(service.onMessageReceive(new MPPushMsg("m2", "News", "Come and see", null)));

        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // A message with a null link falls back to the home page link.
        assertEquals("beldanex://page/home", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
