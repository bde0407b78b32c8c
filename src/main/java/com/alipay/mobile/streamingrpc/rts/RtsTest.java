/*
 * Drives manual exercises of the real-time stream service. Three methods use the RtsStream API
 * returned by RtsServiceFactory, and two call the generated RtsService stub directly over a
 * bidirectional tunnel. Stream tests pass a listener to start(), subscribe or send when the state
 * changes, and finish with leave(). Tunnel tests wrap each protobuf request in an RtsCmd envelope
 * and send connect before create or join. They decode replies by command type with Wire and wait
 * on a latch that the response observer releases on error or completion. The only shared state is
 * lastRunTime, which throttles testConnect.
 */
package com.alipay.mobile.streamingrpc.rts;

import com.alipay.mobile.common.netsdkextdependapi.userinfo.UserInfoUtil;
import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.io.bifrost.BifrostChannelBuilder;
import com.alipay.mobile.streamingrpc.io.grpc.CallOptions;
import com.alipay.mobile.streamingrpc.io.grpc.Metadata;
import com.alipay.mobile.streamingrpc.io.stub.StreamObserver;
import com.alipay.mobile.streamingrpc.rts.api.RtsCommonInfo;
import com.alipay.mobile.streamingrpc.rts.api.RtsEventListener;
import com.alipay.mobile.streamingrpc.rts.api.RtsMessage;
import com.alipay.mobile.streamingrpc.rts.api.RtsPackage;
import com.alipay.mobile.streamingrpc.rts.api.RtsServiceFactory;
import com.alipay.mobile.streamingrpc.rts.api.RtsStream;
import com.alipay.mobile.streamingrpc.rts.api.RtsTopicState;
import com.alipay.mobile.streamingrpc.rts.api.RtsUserInfo;
import com.alipay.mobile.streamingrpc.rts.grpc.RtsServiceGrpc;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmd;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdConnectReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdConnectRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdCreateMeetingReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdCreateMeetingRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdJoinMeetingReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdJoinMeetingRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdType;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

public class RtsTest {
    private static final String TAG = "RtsTest";

    private static final String DEMO_RTS_TYPE = "iotcore_internal";
    private static final String DEMO_RTS_TOPIC = "internal_topic";
    /**
     * Minimum gap between testConnect runs: 4 * 60 * 60000 ms is 14,400,000 ms, or four hours.
     */
    private static long DEMO_RUN_PERIOD = 4 * 60 * 60000L;
    /**
     * Time of the last testConnect run in epoch milliseconds; zero means testConnect has not been
     * called yet, so the first call only arms the throttle.
     */
    private static long lastRunTime = 0;

    /**
     * Opens a connect stream for the last user, subscribes to the demo topic once online, echoes
     * received messages and leaves after a cap; it runs at most once per DEMO_RUN_PERIOD.
     */
    public static void testConnect() {
        LogCatUtil.info(TAG, "[testConnect] in");
        final long now = System.currentTimeMillis();
        // Backdating by a full period lets the next call pass the check: a first call at t=1,000
        // stores 1,000 - 14,400,000, so a call at t=2,000 sees a gap of 14,401,000 and runs.
        if (lastRunTime == 0) {
            // 首次调用只设置时间，下一次调用即可立即执行
            lastRunTime = now - DEMO_RUN_PERIOD;
            return;
        } else if (now - lastRunTime < DEMO_RUN_PERIOD) {
            return;
        } else {
            lastRunTime = now;
        }
        RtsUserInfo userInfo = new RtsUserInfo(UserInfoUtil.getLastUserId());
        // The connect variant receives an RtsCommonInfo built from null; the stream is final so
        // the listener below can subscribe, send and leave on it.
        final RtsStream stream = RtsServiceFactory.getRtsService().newStreamForConnect(DEMO_RTS_TYPE, userInfo, new RtsCommonInfo(null));
        stream.start(new RtsEventListener() {
            // Number of received messages echoed back so far; onMessage caps it at 6.
            private int sentCnt = 0;
            // Captured when the listener is created, just before start(); both callbacks end the
            // stream once 20 seconds have passed since then.
            private final long startTime = System.currentTimeMillis();

            @Override
            public void onStateChanged(RtsPackage.RtsState newState, String extInfo) {
                LogCatUtil.info(TAG, "[onStateChanged] newState=" + newState + ",extInfo=" + extInfo);
                long curTime = System.currentTimeMillis();
                // Offline states are only logged; any other state arriving more than 20,000 ms
                // after start ends the stream instead of subscribing again.
                if (RtsPackage.RtsState.RtsStateOffline == newState) {
                    return;
                } else if (curTime - startTime > 20000L) {
                    stream.leave();
                    return;
                }

                List<String> payloadFilter = new ArrayList<>();
                // The low five bits of the current time pick a subset of the five payload types;
                // for example modv 13 (binary 01101) selects DEMO1, DEMO3 and DEMO4. The int cast
                // can give a negative remainder, but the bit tests still read its low bits.
                int modv = ((int) curTime) % 32;
                if ((modv & 0x01) != 0) {
                    payloadFilter.add("DEMO1");
                }
                if ((modv & 0x02) != 0) {
                    payloadFilter.add("DEMO2");
                }
                if ((modv & 0x04) != 0) {
                    payloadFilter.add("DEMO3");
                }
                if ((modv & 0x08) != 0) {
                    payloadFilter.add("DEMO4");
                }
                if ((modv & 0x10) != 0) {
                    payloadFilter.add("DEMO5");
                }
                // Only the Online state subscribes; when no bits are set (modv 0), the filter is
                // passed as null rather than as an empty list.
                if (RtsPackage.RtsState.RtsStateOnline == newState) {
                    stream.subscribe(DEMO_RTS_TOPIC, payloadFilter.size() > 0 ? payloadFilter : null, null);
                }
            }

            @Override
            public void onTopicState(RtsTopicState topicState) {
                LogCatUtil.info(TAG, "[onTopicState] topic=" + topicState.getTopicName()
                        + ",result=" + topicState.getResult());
            }

            @Override
            public void onMessage(RtsMessage msg) {
                LogCatUtil.info(TAG, "[onMessage] new msg received, payloadType="
                        + msg.getPayloadType() + ", remoteID=" + msg.getRemoteID());
                // Messages that arrive after the 20-second window end the stream without being
                // echoed.
                if (System.currentTimeMillis() - startTime > 20000L) {
                    stream.leave();
                    return;
                }
                // Each message is echoed back unchanged until six have been sent; the seventh
                // received message triggers leave().
                if (sentCnt < 6) {
                    stream.send(msg);
                    sentCnt++;
                } else {
                    stream.leave();
                }
            }
        });
        LogCatUtil.warn(TAG, "[testCreate] exit");
    }

    /**
     * Creates a stream with a fixed user id, sends one demo message once online, then holds the
     * calling thread before leaving.
     */
    public static void testCreate() {
        LogCatUtil.warn(TAG, "[testCreate] in");
        final CountDownLatch latch = new CountDownLatch(1);
        RtsUserInfo userInfo = new RtsUserInfo("0123456789");
        // The create variant gets an RtsCommonInfo built from an int, whereas the join variant
        // passes the token string.
        final RtsStream stream = RtsServiceFactory.getRtsService().newStreamForCreate("rtsdemo1", userInfo, new RtsCommonInfo(1));
        stream.start(new RtsEventListener() {
            @Override
            public void onStateChanged(RtsPackage.RtsState newState, String extInfo) {
                LogCatUtil.warn(TAG, "[onStateChanged] newState=" + newState + ",extInfo=" + extInfo);
                // Sending waits for the Online state, so the message goes out only after the
                // stream reports it is connected.
                if (RtsPackage.RtsState.RtsStateOnline == newState) {
                    RtsMessage msg = new RtsMessage("1234567890", "DEMO_MSG", ByteString.of("1111112222".getBytes()));
                    stream.send(msg);
                }
            }

            @Override
            public void onTopicState(RtsTopicState topicState) {
            }

            @Override
            public void onMessage(RtsMessage msg) {
                LogCatUtil.warn(TAG, "[onMessage] new msg received, payloadType="
                        + msg.getPayloadType() + ", remoteID=" + msg.getRemoteID());
            }
        });

        try {
            // The listener never counts the latch down, so this wait lasts the full minute and
            // then throws. The exception is caught below, which keeps stream.leave() reachable on
            // every path.
            if (!latch.await(1, TimeUnit.MINUTES)) {
                throw new RuntimeException(
                        "Could not finish rpc within 1 minute, the server is likely down");
            }
        } catch (Throwable t) {
            LogCatUtil.warn(TAG, "[testCreate] exception");
        }
        stream.leave();
        LogCatUtil.warn(TAG, "[testCreate] exit");
    }

    /**
     * Same flow as testCreate, but it joins with the given token carried in RtsCommonInfo and uses
     * a different fixed user id.
     */
    public static void testJoin(String token) {
        LogCatUtil.warn(TAG, "[testJoin] in");
        final CountDownLatch latch = new CountDownLatch(1);
        RtsUserInfo userInfo = new RtsUserInfo("1234567890");
        final RtsStream stream = RtsServiceFactory.getRtsService().newStreamForJoin("rtsdemo1", userInfo, new RtsCommonInfo(token));
        stream.start(new RtsEventListener() {
            @Override
            public void onStateChanged(RtsPackage.RtsState newState, String extInfo) {
                LogCatUtil.warn(TAG, "[onStateChanged] newState=" + newState + ",extInfo=" + extInfo);
                if (RtsPackage.RtsState.RtsStateOnline == newState) {
                    RtsMessage msg = new RtsMessage("1234567890", "DEMO_MSG", ByteString.of("1111112222".getBytes()));
                    stream.send(msg);
                }
            }

            @Override
            public void onTopicState(RtsTopicState topicState) {
            }

            @Override
            public void onMessage(RtsMessage msg) {
                LogCatUtil.warn(TAG, "[onMessage] new msg received, payloadType="
                        + msg.getPayloadType() + ", remoteID=" + msg.getRemoteID());
            }
        });

        try {
            // As in testCreate, the one-minute timeout exception is caught so leave() below always
            // runs.
            if (!latch.await(1, TimeUnit.MINUTES)) {
                throw new RuntimeException(
                        "Could not finish rpc within 1 minute, the server is likely down");
            }
        } catch (Throwable t) {
            LogCatUtil.warn(TAG, "[testJoin] exception");
        }
        stream.leave();
        LogCatUtil.warn(TAG, "[testJoin] exit");
    }

    /**
     * Drives the raw tunnel: it sends connect, then create-meeting, logs each decoded reply, and
     * waits up to a minute for the call to end.
     */
    public static void test_streaming_create() {
        LogCatUtil.warn(TAG, "[test_streaming_create] in");
        // Builds a new channel and stub on every call, with call options asking for gzip
        // compression.
        RtsServiceGrpc.RtsServiceStub stub = RtsServiceGrpc.newStub(
                BifrostChannelBuilder.forTarget("rts-test.example:4443").build(),
                CallOptions.DEFAULT.withCompression("gzip")
        );
        // Released by the response observer on either error or completion; one count is enough
        // because either event ends the call.
        final CountDownLatch finishLatch = new CountDownLatch(1);
        // Passing null as the last argument opens the tunnel with no extra metadata;
        // test_streaming_join passes its token map here.
        StreamObserver<RtsCmd> requestObserver = stub.rtsTunnel(
                "rtsdemo1",
                new StreamObserver<RtsCmd>() {
                    @Override
                    public void onInitHeaders(Metadata headers) {
                        LogCatUtil.warn(TAG, "[onInitHeaders]: " + headers.convetToMap().toString());
                    }

                    @Override
                    public void onNext(RtsCmd value) {
                        // Replies are envelopes: cmdType says which protobuf message is serialized
                        // in cmdContent, so each branch parses the bytes into the matching
                        // response class.
                        LogCatUtil.warn(TAG, "[onNext] new MsgType: " + value.cmdType);
                        if (value.cmdType == RtsCmdType.CONNECT_RES) {
                            Wire w = new Wire();
                            try {
                                // Parse failures are swallowed, so a malformed reply loses only
                                // its log line and the stream keeps going.
                                RtsCmdConnectRes res = w.parseFrom(value.cmdContent.toByteArray(), RtsCmdConnectRes.class);
                                LogCatUtil.warn(TAG, "[CONNECT_RES] result_code: " + res.result_code);
                            } catch (Throwable e1) {
                            }
                        }
                        if (value.cmdType == RtsCmdType.CREATE_MEETING_RES) {
                            Wire w = new Wire();
                            try {
                                RtsCmdCreateMeetingRes res = w.parseFrom(value.cmdContent.toByteArray(), RtsCmdCreateMeetingRes.class);
                                LogCatUtil.warn(TAG, "[RtsCmdCreateMeetingRes] result_code: " + res.result_code + ",success:" + res.success + ",meeting_id:" + res.meeting_id);
                            } catch (Throwable e2) {
                            }
                        }
                        if (value.cmdType == RtsCmdType.JOIN_MEETING_RES) {
                            Wire w = new Wire();
                            try {
                                RtsCmdJoinMeetingRes res = w.parseFrom(value.cmdContent.toByteArray(), RtsCmdJoinMeetingRes.class);
                                LogCatUtil.warn(TAG, "[RtsCmdJoinMeetingRes] result_code: " + res.result_code + ",success:" + res.success);
                            } catch (Throwable e3) {
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        LogCatUtil.warn(TAG, "[onError] onError");
                        finishLatch.countDown();
                    }

                    @Override
                    public void onCompleted(Metadata trailers) {
                        LogCatUtil.warn(TAG, "[onCompleted] onCompleted:" + trailers.convetToMap());
                        finishLatch.countDown();
                    }
                },
                null
        );

        try {
            // Each request is serialized on its own and carried as the byte content of an RtsCmd
            // whose cmdType names it.
            RtsCmd msg1 = new RtsCmd();
            RtsCmdConnectReq req = new RtsCmdConnectReq();
            req.app_name = "ALIPAY_WALLET";
            req.principal_id = "1234567890";
            // The current time in milliseconds serves as the request sequence number.
            req.seq = System.currentTimeMillis();
            req.network_type = RtsNetworkUtil.getRtsNetworkType();
            msg1.cmdType = RtsCmdType.CONNECT_REQ;
            msg1.cmdContent = ByteString.of(req.toByteArray());
            RtsCmdCreateMeetingReq req2 = new RtsCmdCreateMeetingReq();
            // Only support_replay is set on the create request; every other field stays unset.
            req2.support_replay = Boolean.TRUE;
            RtsCmd msg2 = new RtsCmd();
            msg2.cmdType = RtsCmdType.CREATE_MEETING_REQ;
            msg2.cmdContent = ByteString.of(req2.toByteArray());

            LogCatUtil.warn(TAG, "send connect");
            // Connect goes out before create on the same request stream.
            requestObserver.onNext(msg1);
            LogCatUtil.warn(TAG, "send create");
            requestObserver.onNext(msg2);
        } catch (RuntimeException e) {
            // Cancel RPC
            requestObserver.onError(e);
            throw e;
        }
        try {
            // A timeout throws, and the exception is caught at once, so the method logs it and
            // still completes the request side.
            if (!finishLatch.await(1, TimeUnit.MINUTES)) {
                throw new RuntimeException(
                        "Could not finish rpc within 1 minute, the server is likely down");
            }
        } catch (Throwable t) {
            LogCatUtil.warn(TAG, "[test_streaming_create] exception");
        }
        LogCatUtil.warn(TAG, "[test_streaming_create] exit");
        // The request side is closed only after the wait, so replies to both commands can arrive
        // first.
        requestObserver.onCompleted(null);
    }

    /**
     * Like test_streaming_create, but it joins meeting 10 and sends the token as call metadata.
     */
    public static void test_streaming_join(final String token) {
        LogCatUtil.warn(TAG, "[test_streaming_join] in");
        RtsServiceGrpc.RtsServiceStub stub = RtsServiceGrpc.newStub(
                BifrostChannelBuilder.forTarget("rts-test.example:4443").build(),
                CallOptions.DEFAULT.withCompression("gzip")
        );
        Map<String, String> extMetaData = new HashMap<>();
        // The token travels in the header map passed to rtsTunnel rather than in a request
        // message.
        extMetaData.put("x-ant-upstream-token", token);
        final CountDownLatch finishLatch = new CountDownLatch(1);
        StreamObserver<RtsCmd> requestObserver = stub.rtsTunnel(
                "rtsdemo1",
                new StreamObserver<RtsCmd>() {
                    @Override
                    public void onInitHeaders(Metadata headers) {
                        LogCatUtil.warn(TAG, "[onInitHeaders]: " + headers.convetToMap().toString());
                    }

                    @Override
                    public void onNext(RtsCmd value) {
                        LogCatUtil.warn(TAG, "[onNext] new MsgType: " + value.cmdType);
                        if (value.cmdType == RtsCmdType.CONNECT_RES) {
                            Wire w = new Wire();
                            try {
                                RtsCmdConnectRes res = w.parseFrom(value.cmdContent.toByteArray(), RtsCmdConnectRes.class);
                                LogCatUtil.warn(TAG, "[CONNECT_RES] result_code: " + res.result_code);
                            } catch (Throwable e1) {
                            }
                        }
                        if (value.cmdType == RtsCmdType.CREATE_MEETING_RES) {
                            Wire w = new Wire();
                            try {
                                RtsCmdCreateMeetingRes res = w.parseFrom(value.cmdContent.toByteArray(), RtsCmdCreateMeetingRes.class);
                                LogCatUtil.warn(TAG, "[RtsCmdCreateMeetingRes] result_code: " + res.result_code + ",success:" + res.success + ",meeting_id:" + res.meeting_id);
                            } catch (Throwable e2) {
                            }
                        }
                        if (value.cmdType == RtsCmdType.JOIN_MEETING_RES) {
                            Wire w = new Wire();
                            try {
                                RtsCmdJoinMeetingRes res = w.parseFrom(value.cmdContent.toByteArray(), RtsCmdJoinMeetingRes.class);
                                LogCatUtil.warn(TAG, "[RtsCmdJoinMeetingRes] result_code: " + res.result_code + ",success:" + res.success);
                            } catch (Throwable e3) {
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        LogCatUtil.warn(TAG, "[onError] onError");
                        finishLatch.countDown();
                    }

                    @Override
                    public void onCompleted(Metadata trailers) {
                        LogCatUtil.warn(TAG, "[onCompleted] onCompleted:" + trailers.convetToMap());
                        finishLatch.countDown();
                    }
                },
                extMetaData
        );

        try {
            RtsCmd msg1 = new RtsCmd();
            RtsCmdConnectReq req = new RtsCmdConnectReq();
            req.app_name = "ALIPAY_WALLET";
            req.principal_id = "1234567894";
            req.seq = System.currentTimeMillis();
            req.network_type = RtsNetworkUtil.getRtsNetworkType();
            msg1.cmdType = RtsCmdType.CONNECT_REQ;
            msg1.cmdContent = ByteString.of(req.toByteArray());

            RtsCmdJoinMeetingReq req2 = new RtsCmdJoinMeetingReq();
            // The meeting id is a fixed 10, not one taken from a create reply.
            req2.meeting_id = 10L;
            RtsCmd msg2 = new RtsCmd();
            msg2.cmdType = RtsCmdType.JOIN_MEETING_REQ;
            msg2.cmdContent = ByteString.of(req2.toByteArray());

            LogCatUtil.warn(TAG, "send connect");
            requestObserver.onNext(msg1);
            LogCatUtil.warn(TAG, "send join");
            // Connect is sent before join on the same stream, as in the create flow.
            requestObserver.onNext(msg2);
        } catch (RuntimeException e) {
            // Cancel RPC
            requestObserver.onError(e);
            throw e;
        }
        try {
            if (!finishLatch.await(1, TimeUnit.MINUTES)) {
                throw new RuntimeException(
                        "Could not finish rpc within 1 minute, the server is likely down");
            }
        } catch (Throwable t) {
            LogCatUtil.warn(TAG, "[test_streaming_join] exception");
        }
        LogCatUtil.warn(TAG, "[test_streaming_join] exit");
        // As in the create flow, the request side is completed after the latch wait ends or times
        // out.
        requestObserver.onCompleted(null);
    }
}
