package com.alipay.mobile.streamingrpc.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alipay.mobile.streamingrpc.io.bifrost.MRpcStreamAdaptor;
import com.alipay.mobile.streamingrpc.io.grpc.Metadata;
import com.alipay.mobile.streamingrpc.io.grpc.MethodDescriptor;
import com.alipay.mobile.streamingrpc.rts.api.RtsCommonInfo;
import com.alipay.mobile.streamingrpc.rts.api.RtsEventListener;
import com.alipay.mobile.streamingrpc.rts.api.RtsMessage;
import com.alipay.mobile.streamingrpc.rts.api.RtsPackage;
import com.alipay.mobile.streamingrpc.rts.api.RtsTopicState;
import com.alipay.mobile.streamingrpc.rts.api.RtsUserInfo;
import com.alipay.mobile.streamingrpc.rts.grpc.RtsServiceGrpc;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmd;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdConnectRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdCreateMeetingRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdType;
import com.alipay.mobile.streamingrpc.rts.pb.RtsToken;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

/**
 * Protobuf on the RTS tunnel: a created meeting's session (as RtsService.create's stream starts it) reads the
 * server's replies (tunnel bytes through the service's marshaller, commands decoded by type) and, once online,
 * hands out its join token encoded as an RtsToken, which decodes back to the meeting and routing the server gave.
 */
@RunWith(RobolectricTestRunner.class)
public class RtsCreateTokenTest {

    /** A server reply as it comes off the tunnel. */
    private static RtsCmd reply(RtsCmdType type, Message content) {
        RtsCmd cmd = new RtsCmd();
        cmd.cmdType = type;
        cmd.cmdContent = ByteString.of(content.toByteArray());
        MethodDescriptor<RtsCmd, RtsCmd> tunnel = RtsServiceGrpc.getRtsTunnelMethod();
        return tunnel.getResponseMarshaller().parse(cmd.toByteArray());
    }

    @Test
    public void createdMeetingTokenCarriesTheServersRouting() throws Exception {
        final RtsSession[] session = new RtsSession[1];
        final String[] token = new String[1];
        final CountDownLatch online = new CountDownLatch(1);
        session[0] = new RtsSession("serviceMeet", new RtsUserInfo("u1"), RtsMeetingType.CREATE, new RtsCommonInfo());
        session[0].start(new RtsEventListener() {
            public void onStateChanged(RtsPackage.RtsState newState, String extInfo) {
                if (newState == RtsPackage.RtsState.RtsStateConnecting) {
                    // The server answers on the tunnel just opened. Holding the stream registry keeps the link
                    // stand-in's failure (due 300 ms after the tunnel opens) back until the replies are read.
                    synchronized (MRpcStreamAdaptor.getInstance()) {
                        Metadata headers = new Metadata();
                        headers.put(Metadata.Key.of("x-ant-upstream-token", Metadata.ASCII_STRING_MARSHALLER), "up-1");
                        headers.put(Metadata.Key.of("x-ant-target-addr", Metadata.ASCII_STRING_MARSHALLER), "vip-a:443");
                        headers.put(Metadata.Key.of("zone", Metadata.ASCII_STRING_MARSHALLER), "gz00");
                        session[0].onInitHeaders(headers);
                        RtsCmdConnectRes connected = new RtsCmdConnectRes();
                        connected.success = true;
                        session[0].onNext(reply(RtsCmdType.CONNECT_RES, connected));
                        RtsCmdCreateMeetingRes created = new RtsCmdCreateMeetingRes();
                        created.success = true;
                        created.meeting_id = 1L << 40;
                        session[0].onNext(reply(RtsCmdType.CREATE_MEETING_RES, created));
                    }
                } else if (newState == RtsPackage.RtsState.RtsStateOnline) {
                    token[0] = extInfo;
                    online.countDown();
                }
            }

            public void onTopicState(RtsTopicState topicState) {
            }

            public void onMessage(RtsMessage msg) {
            }
        });

        assertTrue(online.await(20, TimeUnit.SECONDS));
        session[0].finish();
        RtsToken decoded = new Wire().parseFrom(Base64.decode(token[0], Base64.DEFAULT), RtsToken.class);
        assertEquals(Long.valueOf(1L << 40), decoded.meeting_id);
        assertEquals("up-1", decoded.upstream_token);
        assertEquals(Collections.singletonList("vip-a:443"), decoded.target_vip_list);
        assertEquals("gz00", decoded.zone);
    }
}
