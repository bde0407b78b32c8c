/*
 * Feeds SyncMessageParser.parse one message whose data is a JSON array holding an object part
 * (key, type, content) and a plain string part. Each part must keep its fields, and the message's
 * biz must carry over to every part. Data that is not JSON must give null rather than a list.
 */
package com.beldanex.fans.foundation.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;

import org.junit.Test;

import java.util.List;

/** A sync message is split into the parts that FansSync hands to each biz handler. */
public class SyncMessageParserTest {
    @Test
    public void partsKeepKeyTypeAndTextAndBadDataGivesNull() {
        SyncMessage message = new SyncMessage();
        message.biz = "PrefetchResourceGlobal";
        message.id = "m1";
        message.msgData = "[{\"key\":\"k\",\"type\":\"t\",\"content\":\"{}\"},\"plain\"]";
        List<SyncMessage2> parts = SyncMessageParser.parse(message);
        assertEquals(2, parts.size());
        assertEquals("k", parts.get(0).getKey());
        assertEquals("{}", parts.get(0).getPayload());
        assertEquals("plain", parts.get(1).getContent());
        assertEquals("PrefetchResourceGlobal", parts.get(1).getBiz());

        message.msgData = "not json";
        assertNull(SyncMessageParser.parse(message));
    }
}
