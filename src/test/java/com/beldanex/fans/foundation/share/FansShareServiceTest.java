/*
 * Checks FansShareService.share with a listener that records each answer as text. Content with a
 * title and body on channel 8 must answer onException with status 1001. Content with no title must
 * produce no answer at all. The service is built with null for both cases.
 */
package com.beldanex.fans.foundation.share;

import static org.junit.Assert.assertEquals;

import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A share goes to the share service, which has no channel here and answers cancelled. */
@RunWith(RobolectricTestRunner.class)
public class FansShareServiceTest {
    private final List<String> answers = new ArrayList<>();

    private final ShareListener listener = new ShareListener() {
        @Override
        public void onComplete(int channel) {
            answers.add("complete " + channel);
        }

        @Override
        public void onException(int channel, ShareException e) {
            // Each answer is recorded as channel and status code, so channel 8 with status 1001
            // reads "8 1001".
            answers.add(channel + " " + e.getStatusCode());
        }
    };

    @Test
    public void completeContentIsSharedAndAnsweredCancelled() {
        ShareContent content = new ShareContent();
        content.setTitle("Fans");
        content.setContent("a gallery");
        new FansShareService(null).share(content, 8, listener);
        assertEquals(List.of("8 1001"), answers);
    }

    @Test
    public void contentWithoutTitleIsDroppedSilently() {
        ShareContent content = new ShareContent();
        content.setContent("a gallery");
        new FansShareService(null).share(content, 8, listener);
        assertEquals(0, answers.size());
    }
}
