/*
 * Feeds a PushDataAcceptor four AcceptedData events and collects, in a list, what the acceptor
 * passes to its dispatcher callback.
 */
package com.alipay.pushsdk.v2.conn;

import static org.junit.Assert.assertEquals;

import com.alipay.mobile.common.amnet.api.model.AcceptedData;
import com.alipay.mobile.common.amnet.api.model.ChannelType;
import com.alipay.pushsdk.v2.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Data of the push channel becomes a message for the dispatcher; other data is dropped. */
@RunWith(RobolectricTestRunner.class)
public class PushDataAcceptorTest {
    @Test
    public void onlyParsedPushChannelDataIsDispatched() {
        List<Message> dispatched = new ArrayList<>();
        // The dispatcher is the list's add method, so dispatched holds every dispatched message in
        // order.
        PushDataAcceptor acceptor = new PushDataAcceptor(dispatched::add);

        AcceptedData push = new AcceptedData();
        push.channel = ChannelType.PUSH;
        push.data = "{\"tMsgId\":\"m1\",\"title\":\"Hi\"}".getBytes(StandardCharsets.UTF_8);
        acceptor.onAcceptedDataEvent(push);

        AcceptedData other = new AcceptedData();
        // The same valid bytes arrive on channel 1, so the channel alone decides that this event
        // is dropped.
        other.channel = 1;
        other.data = push.data;
        acceptor.onAcceptedDataEvent(other);

        AcceptedData broken = new AcceptedData();
        broken.channel = ChannelType.PUSH;
        broken.data = "not json".getBytes(StandardCharsets.UTF_8);
        // Unparsable bytes and a null event must both be dropped without an exception escaping.
        acceptor.onAcceptedDataEvent(broken);
        acceptor.onAcceptedDataEvent(null);

        // Only the first event got through.
        assertEquals(1, dispatched.size());
        assertEquals("Hi", dispatched.get(0).getTitle());
    }
}
