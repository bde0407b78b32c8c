/*
 * Runs one client session of a real-time messaging service over a long-lived bidirectional gRPC
 * tunnel, carrying connect, meeting, message, ack, ping and topic commands as typed RtsCmd
 * envelopes. Callers call start, then send, subscribe or finish; the tunnel calls back into
 * onInitHeaders, onNext, onCompleted and onError, which pass each command to the
 * RtsSessionStateBase handler of the current state and feed the state it returns to updateState.
 * The session state, retry counters, pending delayed-ack IDs and routing values (upstream token,
 * VIP list, zone) are shared between caller threads, tunnel callbacks and executor tasks, and the
 * state and ack bookkeeping is guarded by the session's own lock. A lost stream is retried within
 * count and time limits, a self-rescheduling ping keeps the link alive, and reaching Offline
 * uploads one monitoring record and shuts the channel down.
 */
package com.alipay.mobile.streamingrpc.rts;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.mobile.common.netsdkextdependapi.appinfo.AppInfoUtil;
import com.alipay.mobile.common.netsdkextdependapi.deviceinfo.DeviceInfoUtil;
import com.alipay.mobile.common.netsdkextdependapi.monitorinfo.MonitorLoggerModel;
import com.alipay.mobile.common.transport.monitor.MonitorLoggerUtils;
import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.common.transport.utils.MiscUtils;
import com.alipay.mobile.common.transport.utils.NetworkAsyncTaskExecutor;
import com.alipay.mobile.common.transport.utils.ReadSettingServerUrl;
import com.alipay.mobile.common.transport.utils.TransportEnvUtil;
import com.alipay.mobile.streamingrpc.io.bifrost.BifrostChannelBuilder;
import com.alipay.mobile.streamingrpc.io.grpc.ManagedChannel;
import com.alipay.mobile.streamingrpc.io.grpc.Metadata;
import com.alipay.mobile.streamingrpc.io.grpc.Status;
import com.alipay.mobile.streamingrpc.io.stub.RtsCommonUtils;
import com.alipay.mobile.streamingrpc.io.stub.StreamObserver;
import com.alipay.mobile.streamingrpc.io.stub.StreamRpcConfig;
import com.alipay.mobile.streamingrpc.rts.api.RtsCommonInfo;
import com.alipay.mobile.streamingrpc.rts.api.RtsEventListener;
import com.alipay.mobile.streamingrpc.rts.api.RtsMessage;
import com.alipay.mobile.streamingrpc.rts.api.RtsPackage;
import com.alipay.mobile.streamingrpc.rts.api.RtsPackage.RtsOpResult;
import com.alipay.mobile.streamingrpc.rts.api.RtsPackage.RtsState;
import com.alipay.mobile.streamingrpc.rts.api.RtsTopicState;
import com.alipay.mobile.streamingrpc.rts.api.RtsUserInfo;
import com.alipay.mobile.streamingrpc.rts.grpc.RtsServiceGrpc;
import com.alipay.mobile.streamingrpc.rts.pb.AppStatus;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmd;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdAppStatusChange;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdBizStatusChange;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdClientAck;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdClientMsg;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdCloseMeeting;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdConnectReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdConnectRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdCreateMeetingReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdCreateMeetingRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdJoinMeetingReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdJoinMeetingRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdKickOut;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdLeave;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdPing;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdReConnectReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdReConnectRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdReJoinReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdReJoinRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdServerAck;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdServerMsg;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdSubscribeReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdSubscribeRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdType;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdUnsubscribeReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdUnsubscribeRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsMsg;
import com.alipay.mobile.streamingrpc.rts.pb.RtsMsgQueuePriority;
import com.alipay.mobile.streamingrpc.rts.pb.RtsPrincipalType;
import com.alipay.mobile.streamingrpc.rts.pb.RtsToken;
import com.alipay.mobile.streamingrpc.rts.pb.SystemType;
import com.beldanex.fans.util.MpaasConfigManager;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

/**
 * Acts as the response observer of its own tunnel: every rtsTunnel call passes this instance, so
 * server commands, initial headers and the end of each stream all come back to the callback
 * methods below, whichever stream is current.
 */
public class RtsSession implements StreamObserver<RtsCmd> 
{

    /**
     * Default endpoint, returned for release builds when no user host is given and useGzone is
     * off, and the fallback when the debug-build lookup fails.
     */
    private static final String kRtsHost = "rts.alipay.com:443";
    private static final String kRtsHostPre = "rtspre.alipay.com:443";
    private static final String kRtsHostDev = "rts-stable.alipay.net:443";
    private static final String kRtsHostTest = "rtstest.alipay.net:443";
    /**
     * Endpoint used instead of the default when meetingInfo.useGzone is set; getGzoneHost also
     * falls back to it on any exception.
     */
    private static final String kRtsGzHost = "rtsgz.alipay.com:443";
    private static final String kRtsGzHostPre = "rtsgzpre.alipay.com:443";

    /**
     * Service type passed to every rtsTunnel call, reported as API in the monitoring record and
     * used to look up whether this type is a foreground-only RTS.
     */
    private final String   rtsType;
    private final RtsUserInfo  user;

    /**
     * Base64 token from meetingInfo; start() requires it for JOIN meetings and unpacks the meeting
     * ID, VIP list, upstream token and zone from it.
     */
    private final String   accessToken;
    private final RtsMeetingType  meetingType;
    /**
     * Sync points supplied by the caller; when either is positive, start() plants them in the
     * Online handler and resumes through the reconnect path instead of a first connect.
     */
    private final long         userLowSync;
    private final long         userHighSync;

    /**
     * Routing token from the access token or the server's initial headers; once known, every new
     * tunnel sends it, with the VIP list and zone, as request metadata.
     */
    private String upStreamToken = null;
    /**
     * Zero until known; set from the access token for JOIN or from a successful
     * CREATE_MEETING_RES, and reported as MID in the monitoring record.
     */
    private long meetingID       = 0; 

    /**
     * Tracks topic subscriptions across reconnects; it exists only for RAW meetings, so for other
     * meeting types subscribe and unsubscribe always return a state error.
     */
    private final RtsTopicQueue   topicQueue;

    /**
     * Header keys used both to read routing values from server headers and to send them back as
     * metadata on later tunnels.
     */
    private static final String kToken = "x-ant-upstream-token";
    private static final String kTargetVip = "x-ant-target-addr";
    private static final String kVips = "x-ant-target-vips";
    private static final String kZone = "x-upstream-zone";
    /**
     * 客户端出口IP的Header
     */
    private static final String kCip = "x-ant-cip";
    /**
     * Bit flags from meetingInfo: value 1 asks a created meeting for replay support, value 2 turns
     * on delayed cumulative acks; for example options 3 sets both.
     */
    private final int meetingOptions;
    /**
     * Comma-joined VIP list, for example entries a and b become "a,b"; set from the access token,
     * or from the x-ant-target-addr header only while still null.
     */
    private String    vTargetVip = null;
    private String    vTargetHost = null;
    private String    vTargetZone = null;
    private String    vCip = null;

    /**
     * Current state; its value() indexes the handler array. Offline is final: updateState refuses
     * to leave it, and a requested Error is stored as Offline.
     */
    private RtsStateType sessionState = RtsStateType.SessionStateInit;
    /**
     * Detail text passed to the listener with the next state change and then cleared; for a
     * created meeting going Online it is replaced by the encoded share token.
     */
    private String         stateInfo = null;

    private static final String TAG = "RtsSession";
    RtsEventListener listener = null;
    /**
     * Number of times the session reached Online, or was seeded by caller sync points; while zero,
     * try_reconnect repeats the first connect instead of reconnecting, and isTaskError treats the
     * run as failed.
     */
    private int               onlineCnt = 0;

    private int               msgSentCnt = 0;
    private int               msgRecvCnt = 0;
    private int               msgAckCnt = 0;

    /**
     * Retry delay in milliseconds indexed by reConnectCnt when interval mode is on: count 0 waits
     * 200, count 1 waits 500, counts 2 and 3 wait 1000, and higher counts also use 1000.
     */
    private static final int[] reconnectInterval = {200, 500, 1000, 1000};  
    /**
     * try_reconnect gives up once reConnectCnt exceeds 3, so calls at counts 0 to 3 each make an
     * attempt and the fifth call moves the session Offline.
     */
    private static final int                maxReconnectCnt = 3;
    /**
     * Retry window in milliseconds measured from reConnectStartTime; after 80 s of retrying the
     * session goes Offline even when the count limit has not been reached.
     */
    private static final int                maxReconnectTime = 80 * 1000;
    private int                             reConnectCnt = 0;
    /**
     * Zero means no retry sequence is running; set by the first attempt of a sequence and reset
     * with reConnectCnt when the session reaches Online.
     */
    private long                            reConnectStartTime = 0;

    /**
     * Starts at the construction time in milliseconds; start() copies it as the session start
     * time, and every connect or reconnect request uses it as seq and then increments it.
     */
    private long              connectID = 0;

    /**
     * Milliseconds from start to first Online, to the first subscribe result and to the first
     * server message, and from the first retry to the latest re-Online; they are only reported in
     * updateRtsLog.
     */
    private long	          onlineSpan = 0; 
    private long              firstSubResultSpan = 0;
    private long              firstMsgSpan = 0;
    private long              reconnectSpan = 0;

    /**
     * One sampler per queue: each SERVER_MSG with a timestamp records its max_msg_id and
     * server_timestamp, and delayed acks ask fixedServerTime for the timestamp matching the ID
     * they acknowledge, since no server message is at hand then.
     */
    private RtsAckDelaySampler  low_sampler = new RtsAckDelaySampler();
    private RtsAckDelaySampler  high_sampler = new RtsAckDelaySampler();
    /**
     * Highest message ID per queue received but not yet acknowledged, zero meaning nothing
     * pending. Guarded by the session lock; ackNow clears its own queue's value and a reconnect
     * clears both.
     */
    private long                delayack_low_msgid = 0;
    private long                delayack_high_msgid = 0;
    /**
     * Time of the last ack sent by either path; delayed acks go out only once delayAckPeriod has
     * passed since it.
     */
    private long                last_ack_time = 0;
    /**
     * 小窗业务状态，updateRtsLog时会上报是否处于小窗
     */
    private static final String SMALL_WINDOW = "SMALL_WINDOW";

    /**
     * 从服务端收包的最近时间
     */
    private long  last_rcv_time = 0;

    /**
     * Ping包发送 - 频率调节
     */
    private static final long basePingPeriod = 15 * 1000;
    /**
     * Shorter recheck used when the link was quiet for between 5 s and 14.5 s, so the next check
     * lands near the 15 s mark instead of a full period later.
     */
    private static final long minPingPeriod = 5 * 1000;
    /**
     * Up to 3 consecutive pings are sent while the app is in the background and not in a small
     * window; from the fourth on they are skipped until the app returns to the foreground.
     */
    private static final int maxBgPingCnt = 3;

    /**
     * Cumulative ACK的时间限制
     */
    private static final long delayAckPeriod = 5 * 1000;

    /**
     * uplink/downlink统计数据
     */
    private int               pingCnt = 0;
    /**
     * Consecutive background pings, reset to 0 whenever a ping is due while in the foreground or
     * small window.
     */
    private int               bgPingCnt = 0;
    /**
     * Number of tunnels opened by connect and try_reconnect, reported as STREAM_CNT.
     */
    private int               streamingCnt = 0;
    /**
     * Last gRPC status code from onError, -1 when no status could be read and 0 after a user
     * leave; non-zero makes the monitoring record FATAL.
     */
    private int               errCode = 0;
    private long              rtsStartTime = 0;
    private long              msgSentSize = 0;
    private long              msgRecvSize = 0;
    /**
     * Fixed in the constructor from option bit 2; the global config can also enable delayed acks
     * per message in onNext.
     */
    private boolean useDelayAck         = false;
    /**
     * Set by finish(); afterwards tunnel callbacks and retries return at once, so a late stream
     * end cannot restart a session the user left.
     */
    private boolean               mLeave = false;
    private final RtsCommonInfo meetingInfo;
    /**
     * Built in start(); requestObserver is replaced by a fresh stream on every connect and
     * reconnect, and sendRtsCmd writes to whichever stream is current, so commands can only be
     * sent after start() has opened one.
     */
    private ManagedChannel channel = null;
    private RtsServiceGrpc.RtsServiceStub asyncStub = null;
    private StreamObserver<RtsCmd> requestObserver = null;
    /**
     * One handler per state, in an order that must match RtsStateType.value() because every lookup
     * is state[type.value()]. The Online handler also keeps sync points, RTT records and cached
     * outgoing messages that persist across reconnects.
     */
    private final RtsSessionStateBase[] state;

    /**
     * 用于缓存用户的Host
     */
    private String userRtsHost;


    /**
     * Counts as foreground for pings, is passed to onFinish when deciding on retries, and is
     * reported in the log.
     */
    private boolean mSmallWindow = false;
    /**
     * Business status not yet sent because the state could not send it; flushed after the next
     * Online, an empty string or null meaning nothing is pending, and only the latest value is
     * kept.
     */
    private String mBizStatus = null;
    
    /**
     * 构造
     */
    public RtsSession(String rtsType, RtsUserInfo user,
                      RtsMeetingType meetingType, RtsCommonInfo meetingInfo) {
        // Only stores configuration and builds the state handlers; no network work happens until
        // start(). meetingInfo must not be null, since its token and options are read here.
        this.meetingInfo  = meetingInfo;
        this.rtsType      = rtsType;
        this.user         = user;
        this.accessToken  = meetingInfo.getToken();
        this.meetingOptions = meetingInfo.getOptions();
        this.useDelayAck    = ((meetingOptions & 2) != 0);
        this.meetingType  = meetingType;
        this.userHighSync = meetingInfo.getHighMsgID();
        this.userLowSync  = meetingInfo.getLowMsgID();
        this.state = new RtsSessionStateBase[] {
                           new RtsSessionStateConnecting(meetingType),
                           new RtsSessionStateOnline(meetingType),
                           new RtsSessionStateReconnecting(meetingType),
                           new RtsSessionStateOffline(meetingType),
                           new RtsSessionStateStart(meetingType),
        };
        this.connectID = System.currentTimeMillis();
        this.topicQueue = ( (meetingType == RtsMeetingType.RAW) ? new RtsTopicQueue() : null);
    }

    /**
     * Acknowledges a whole server batch at once: sync_point is the batch's max_msg_id, so
     * everything up to it counts as received. It also clears that queue's pending delayed ID and
     * restarts the delay window, so tryAckWithLowIDandHighID does not resend an older ID right
     * afterwards.
     */
    private void ackNow(RtsCmdServerMsg rcs) {
        final RtsCmdClientAck ack = new RtsCmdClientAck();
        /**
         * 用cumulative sync point来优化反向ACK包
         */
        ack.queue_priority = rcs.queue_priority;
        ack.sync_point = rcs.max_msg_id;
        ack.server_timestamp = rcs.server_timestamp;
        ack.pkg_id = rcs.pkg_id;

        synchronized (this) {
            if (ack.queue_priority == RtsMsgQueuePriority.HIGH) {
                delayack_high_msgid = 0;
            } else {
                delayack_low_msgid = 0;
            }				
            last_ack_time = System.currentTimeMillis();
        }
        msgAckCnt ++;
        sendACK(ack);
        LogCatUtil.info(TAG, "[ackNow] send ACK, syncPoint=" + ack.sync_point + 
                        " on rcv queue=" + (ack.queue_priority == RtsMsgQueuePriority.LOW ? "LOW" : "HIGH"));
    }

    /**
     * Called after a successful CONNECT_RES: CREATE asks for a new meeting, JOIN joins the
     * meetingID taken from the access token, and other meeting types such as RAW send nothing
     * here.
     */
    private void beginMeeting() {
        if (meetingType == RtsMeetingType.CREATE) {
            RtsCmdCreateMeetingReq req = new RtsCmdCreateMeetingReq();
            req.support_replay = ((meetingOptions & 1) != 0);
            sendRtsCmd(RtsCmdType.CREATE_MEETING_REQ, req);
        }

        if (meetingType == RtsMeetingType.JOIN) {
            RtsCmdJoinMeetingReq req = new RtsCmdJoinMeetingReq();
            req.meeting_id = meetingID;
            sendRtsCmd(RtsCmdType.JOIN_MEETING_REQ, req);
        }
    }

    /**
     * 重连成功后重新加入会议
     */
    private void rejoinMeeting() {
        // Resends the Online handler's sync points, which onNext has just overwritten from the
        // RECONNECT_RES, so each queue resumes after the last message the client holds. RAW
        // sessions skip this; their topics are resent when the session goes Online.
        if (meetingType == RtsMeetingType.JOIN || meetingType == RtsMeetingType.CREATE) {
            RtsSessionStateOnline online_state = (RtsSessionStateOnline)state[RtsStateType.SessionStateOnline.value()];
            long low_sync = online_state.syncPoint(RtsPackage.MessagePrio.MessagePrioLow);
            long high_sync = online_state.syncPoint(RtsPackage.MessagePrio.MessagePrioHigh);

            RtsCmdReJoinReq req = new RtsCmdReJoinReq();
            req.low_priority_sync_point = low_sync;
            req.high_priority_sync_point = high_sync;
            sendRtsCmd(RtsCmdType.REJOIN_MEETING_REQ, req);

            LogCatUtil.info(TAG, "[try_reconnect] rejoin suc,sent low_sync=" + low_sync + ",sent high_sync=" + high_sync);
        }
    }

    /**
     * 开始连接
     */
    private RtsOpResult connect()
    {
        Map<String, String> metadata = null;
        // Routing metadata is attached only when an upstream token is known; without it the VIP
        // list and zone are not sent either and the tunnel opens with null metadata.
        if (upStreamToken != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(kToken, upStreamToken);
            if (vTargetVip != null) {
                map.put(kVips, vTargetVip);
            }
            if (vTargetZone != null) {
                map.put(kZone, vTargetZone);
            }
            metadata = map;
        }
        // Opens a fresh tunnel whose responses come back to this session; the previous
        // requestObserver is replaced, so later commands go only to the new stream.
        requestObserver = asyncStub.rtsTunnel(rtsType, RtsSession.this, metadata);//long/duplex  stream/length
    	streamingCnt++;

        RtsCmdConnectReq req = new RtsCmdConnectReq();
        // Post-increment gives each connect or reconnect request of this session a distinct,
        // rising seq.
        req.seq = connectID++;
        req.principal_id = user.getUserID();
        req.app_name = AppInfoUtil.getMpaasAppNameForMPaaS();
		// Client details are optional: any failure while collecting them is only logged, and the
		// request goes out with whatever fields were set before the failure.
		try {
			if (StreamRpcConfig.isEnableCarryClientInfo()) {
				req.system_type = SystemType.ANDROID;
				req.app_version = AppInfoUtil.getProductVersion();
				req.brand = DeviceInfoUtil.getMobileBrand();
				req.model = DeviceInfoUtil.getMobileModel();
				req.app_status = RtsCommonUtils.isInForeground()? AppStatus.FOREGROUND : AppStatus.BACKGROUND;
				req.network_type = RtsNetworkUtil.getRtsNetworkType();
			}
		} catch (Throwable e) {
			LogCatUtil.error(TAG,"connect exception=" + e.toString());
		}
        // The state becomes Connecting before the request is written, so a CONNECT_RES arriving on
        // another thread is handled by the Connecting handler.
        stateInfo = "START";
        updateState(RtsStateType.SessionStateConnecting);
        sendRtsCmd(RtsCmdType.CONNECT_REQ, req);
        return RtsOpResult.RtsOpResultNone;
    }

    /**
     * Builds one monitoring record of the session's totals, spans and routing values; it is called
     * only from updateState when the session becomes Offline. The record is marked FATAL instead
     * of INFO when log sampling is off or isTaskError reports the run as failed.
     */
    private void updateRtsLog() {
        long currentTime       = System.currentTimeMillis();

        MonitorLoggerModel model = new MonitorLoggerModel();
        model.setSubType("RTS");
        model.setParam2("INFO");
        if (!StreamRpcConfig.isEnableLogSampling() || this.isTaskError()) {
            model.setParam2("FATAL");
        }
        model.setParam3("RTS");
        model.getExtPramas().put("API", this.rtsType);
        model.getExtPramas().put("URL", this.vTargetHost);
        model.getExtPramas().put("UID", this.user.getUserID());
        model.getExtPramas().put("MID", String.valueOf(meetingID));
        model.getExtPramas().put("MTYPE",   String.valueOf(this.meetingType));
        model.getExtPramas().put("ERROR", String.valueOf(errCode));
        // Total lifetime measured from rtsStartTime, which start() set to the construction time.
        model.getExtPramas().put("ALL_TIME", String.valueOf(currentTime - rtsStartTime));
        model.getExtPramas().put("SETUP_TIME", String.valueOf(onlineSpan));
        model.getExtPramas().put("SUBRES_TIME", String.valueOf(firstSubResultSpan));
        model.getExtPramas().put("RECONNECT_TIME", String.valueOf(reconnectSpan));
        model.getExtPramas().put("FIRSTMSG_TIME", String.valueOf(firstMsgSpan));
		model.getExtPramas().put("STREAM_CNT", String.valueOf(streamingCnt));
        model.getExtPramas().put("ONLINE_CNT", String.valueOf(this.onlineCnt));
        model.getExtPramas().put("SENT_CNT", String.valueOf(msgSentCnt));
        model.getExtPramas().put("RECV_CNT", String.valueOf(msgRecvCnt));
        model.getExtPramas().put("REQ_SIZE", String.valueOf(msgSentSize));
        model.getExtPramas().put("RES_SIZE", String.valueOf(msgRecvSize));
        model.getExtPramas().put("PING_CNT", String.valueOf(pingCnt));

        model.getExtParams().put("ACK_CNT", String.valueOf(msgAckCnt));
        // Average round-trip times per queue come from the Online handler, whose records
        // try_reconnect restarts for each new stream.
        RtsSessionStateOnline online_state = (RtsSessionStateOnline)state[RtsStateType.SessionStateOnline.value()];
        model.getExtPramas().put("HRTT", 
                                 String.valueOf(online_state.getAvgRtt(RtsPackage.MessagePrio.MessagePrioHigh)));
        model.getExtPramas().put("LRTT",
                                 String.valueOf(online_state.getAvgRtt(RtsPackage.MessagePrio.MessagePrioLow)));


        if (vTargetVip != null) {
            model.getExtPramas().put("TARGET_HOST",vTargetVip);
        }
        if (stateInfo != null) {
            model.getExtPramas().put("STATE_INFO", stateInfo);
        }
        if (upStreamToken != null) {
            model.getExtPramas().put("UP_TOKEN", upStreamToken);
        }
        if (vCip != null) {
            model.getExtPramas().put("CIP", vCip);
        }
        if (mSmallWindow) {
            model.getExtParams().put(SMALL_WINDOW, "T");
        }
        boolean inForeground = RtsCommonUtils.isInForeground();
        model.getExtPramas().put("GROUND", inForeground?"FG":"BG");
        MonitorLoggerUtils.uploadPerfLog(model);
        LogCatUtil.info(TAG, model.toString());
    }
    
    /**
     * Central state transition. It ignores SessionStateignore, a repeat of the current state and
     * any change after Offline. Bookkeeping runs under the lock; stream teardown, log upload,
     * channel shutdown and the listener callback run after it is released, so the listener may
     * call back into the session.
     */
    private void updateState(final RtsStateType newState) {

        if (newState == RtsStateType.SessionStateignore)
            return;


        RtsStateType onlineNotify = RtsStateType.SessionStateignore;

        synchronized (this) {
            LogCatUtil.info(TAG, "[updateState], " + stateName(this.sessionState) + "->" + stateName(newState));

            if (this.sessionState == newState)
                return;

            if (this.sessionState == RtsStateType.SessionStateOffline) {
                //永远不更新已经Finish的state
                return;
            }

            // Error is a request to end with failure: it is stored as Offline, but the listener is
            // still told Error through meetingState.
            this.sessionState = (newState == RtsStateType.SessionStateError ? RtsStateType.SessionStateOffline : newState);

            onlineNotify  = (newState == RtsStateType.SessionStateOnline ? newState : RtsStateType.SessionStateignore);

            // Reaching Online ends any retry sequence: the first time it records the setup span,
            // later times the span since the first retry (retries from 10 000 ms, Online at 11 700
            // ms gives 1700), then both retry counters return to zero so a later drop gets the
            // full budget again.
            if (newState == RtsStateType.SessionStateOnline) {
                if (onlineCnt == 0) {
                    onlineSpan = System.currentTimeMillis() - rtsStartTime;
                } else {
                    reconnectSpan = System.currentTimeMillis() - reConnectStartTime;
                }
                reConnectCnt = 0;
                reConnectStartTime = 0;
                onlineCnt++;
            }
        }
        // Tears down the current stream from the client side, since the session is already final.
        if (newState == RtsStateType.SessionStateError) {
            //跟服务器主动断开连接
        	if (requestObserver != null) {
                requestObserver.onError(new Throwable("RTS STATE error"));
			}
        }

        // Start is an internal pre-connect state the listener never hears about; the listener's
        // first state is Connecting.
        if (this.sessionState == RtsStateType.SessionStateStart)
            return;

        if (listener != null) {

            // For a created meeting going Online, the routing needed to join it is packed into an
            // RtsToken and Base64-encoded into stateInfo, the format start() decodes as a JOIN
            // session's access token; the whole comma-joined VIP string is stored as a single list
            // entry.
            if (onlineNotify != RtsStateType.SessionStateignore && meetingType == RtsMeetingType.CREATE) {
                RtsToken tkn = new RtsToken();
                tkn.meeting_id = meetingID;

                tkn.target_vip_list = new ArrayList<String> ();
                tkn.target_vip_list.add(vTargetVip);
                tkn.upstream_token = upStreamToken;
                tkn.zone = vTargetZone;

                stateInfo = Base64.encodeToString(tkn.toByteArray(), Base64.NO_WRAP);
                LogCatUtil.info(TAG, "[updateState], accessToken created");
            }

            // Offline can be entered only once, so the run is logged and the channel shut down
            // exactly once, before the listener is told.
            if (this.sessionState == RtsStateType.SessionStateOffline) {
                //确定不再重试，上报日志
                updateRtsLog();

                channel.shutdown();
            }

            long currentTime = System.currentTimeMillis();
        

            LogCatUtil.info(TAG, "[updateState], notify new state " + stateName(newState) + " begin, info=" + stateInfo);

            //跟服务器做session建立和断开的状态回调
            listener.onStateChanged(meetingState(newState), stateInfo);
        
            // Cleared so the next state change does not carry this detail.
            stateInfo = null;

            long endTime = System.currentTimeMillis();        

            LogCatUtil.info(TAG, "[updateState], notify new state " + stateName(newState) + " end, spent=" + (endTime - currentTime) + "ms");
        }
    }


    /**
     * 结束连接
     */
    public void finish() {
        // Leaves the session at most once and only after start() has moved it past Init. The
        // current handler builds the leave command (null means none is due), the stream is
        // completed, and the session is forced Offline with errCode 0 and USER_LEAVE, which also
        // logs the run and shuts the channel.
        if (mLeave) {
            LogCatUtil.info(TAG,"[finish] Cannot operate leave, because it has been leave");
            return;
        }
        if (this.sessionState == RtsStateType.SessionStateOffline ||
            this.sessionState == RtsStateType.SessionStateInit)
            return;

        RtsCmdLeave leave;
        synchronized (this) {
            leave = this.state[this.sessionState.value()].onLeave();
            LogCatUtil.info(TAG, "[finish] updateState, " + stateName(this.sessionState) +
                            "->" + stateName(RtsStateType.SessionStateOffline));

        } 
        if (leave != null) {
            sendRtsCmd(RtsCmdType.LEAVE, leave);
        }  

        // Set before the stream is completed so stream callbacks caused by completing the stream
        // are ignored rather than starting a retry.
        mLeave = true;
        if (requestObserver != null) {
            requestObserver.onCompleted(null);
        }
        errCode = 0;
        stateInfo = "USER_LEAVE";
        updateState(RtsStateType.SessionStateOffline);
    }


    /**
     * Self-rescheduling keep-alive check; the chain starts on the first server response and stops
     * only once Offline. It pings only while Online after at least 14.5 s of silence: last receive
     * 12 s ago gives no ping and a recheck in 5 s, then at 17 s a ping and a recheck in 15 s; 3 s
     * ago gives a recheck in 15 s.
     */
    public class PingRunnable implements Runnable {
        @Override
        public void run() {

            if (RtsSession.this.sessionState == RtsStateType.SessionStateOffline) {
                LogCatUtil.info(TAG, "[PingRunnable] stop in Offline");
                return;
            }

            long span = System.currentTimeMillis() - RtsSession.this.last_rcv_time;

            boolean sendPing = false; 
            long nextDelay = basePingPeriod;
            if (RtsSession.this.sessionState == RtsStateType.SessionStateOnline) {
                if (span >= basePingPeriod - 500)
                    sendPing = true;
                else if (span >= minPingPeriod)
                    nextDelay = minPingPeriod;
            }


            if (sendPing) {
                // Small-window mode counts as foreground, so pings continue there without limit.
                final boolean isfg = RtsCommonUtils.isInForeground() || mSmallWindow;
                bgPingCnt = isfg ? 0 : (bgPingCnt + 1);

                if (bgPingCnt > maxBgPingCnt) {
                    LogCatUtil.info(TAG, "[PingRunnable] cancel in Background");
                } else {
                    // Each sent ping also flushes pending delayed acks whose 5 s window has
                    // passed, so acks are not held when no further server messages arrive.
                    final RtsCmdPing ping = new RtsCmdPing();
                    sendRtsCmd(RtsCmdType.PING, ping);
                    pingCnt++;

                    //自动上传Delay Ack
                    tryAckWithLowIDandHighID(0, 0);
                }

            }

            LogCatUtil.info(TAG, "[PingRunnable] send ping=" + sendPing +
                            ",next Interval=" + nextDelay + ",span=" + span + ",bgPingCnt=" + bgPingCnt + ",mSmallWindow=" + mSmallWindow);

            //下一次Ping
            NetworkAsyncTaskExecutor.schedule(new PingRunnable(),
                                                 nextDelay,
                                                 TimeUnit.MILLISECONDS);          
        }
    }

    /**
     * Lets trigger_reconnect run try_reconnect after a delay on the network executor.
     */
    public class TryReconnRunnalbe implements Runnable {
        @Override
        public void run() {
            try_reconnect();
        }
    }
    /**
     * 尝试重连
     */
    private void try_reconnect() {
        // Makes one retry within the limits. Before the session was ever Online it repeats the
        // first connect, which sets Connecting itself; afterwards it opens a new tunnel with the
        // routing metadata, moves to ReConnecting and sends RECONNECT_REQ, and the server's reply
        // drives resumption in onNext.
        if (mLeave) {
            LogCatUtil.info(TAG,"[try_reconnect] Cannot operate try_reconnect, because it has been leave");
            return;
        }
        LogCatUtil.info(TAG,"[try_reconnect] start reconnect");
        RtsStateType newState = RtsStateType.SessionStateignore;
        // Example: with retries started at t=0, a call at t=81 s goes Offline even at count 2; a
        // zero reConnectStartTime means no sequence is running, so only the count applies.
        if (reConnectCnt > RtsSession.maxReconnectCnt || (reConnectStartTime > 0 && System.currentTimeMillis() - reConnectStartTime > maxReconnectTime)) {
            LogCatUtil.info(TAG,"[try_reconnect] aborted by limit, cnt=" + reConnectCnt + ",start_time=" + reConnectStartTime);

            newState = RtsStateType.SessionStateOffline;
        } else {
            long currentTime  = System.currentTimeMillis();

            if (this.onlineCnt == 0) {
                // The first attempt of a sequence stamps its start time; later attempts keep it so
                // the 80 s window covers the whole sequence.
                reConnectStartTime = (reConnectCnt == 0 ? currentTime : reConnectStartTime);
                reConnectCnt++;

                LogCatUtil.info(TAG,"[try_reconnect] in connecting, cnt=" + reConnectCnt + ",start_time=" + reConnectStartTime);

                connect();
                return;
            }

            // Pending delayed acks belong to the old stream and are dropped; the new stream
            // resumes from the sync points the server confirms.
            synchronized (this) {
                delayack_low_msgid = 0;
                delayack_high_msgid = 0;
            }
            // Same routing metadata as connect(), rebuilt from the latest header values so a token
            // or zone learned on the lost stream is used.
            Map<String, String> gzip = null;
            if (upStreamToken != null) {

                Map<String, String> map = new HashMap<String, String>();
                map.put(kToken, upStreamToken);
                if (vTargetVip != null) {
                    map.put(kVips, vTargetVip);
                }
                if (vTargetZone != null) {
                    map.put(kZone, vTargetZone);
                }
                gzip = map;
            }

            requestObserver = asyncStub.rtsTunnel(rtsType, RtsSession.this, gzip);//long/duplex  stream/length
        	streamingCnt++;
            RtsSessionStateOnline online_state = (RtsSessionStateOnline)state[RtsStateType.SessionStateOnline.value()];
            // RTT history restarts for the new stream; the sync points read here are only logged.
            online_state.resetRttRecord();
            long cur_low_sync = online_state.syncPoint(RtsPackage.MessagePrio.MessagePrioLow);
            long cur_high_sync = online_state.syncPoint(RtsPackage.MessagePrio.MessagePrioHigh);

            RtsCmdReConnectReq req = new RtsCmdReConnectReq();
            req.seq = connectID++;
            req.principal_id = user.getUserID();
            req.app_name = AppInfoUtil.getMpaasAppNameForMPaaS();
            req.app_status = RtsCommonUtils.isInForeground()? AppStatus.FOREGROUND : AppStatus.BACKGROUND;
            req.network_type = RtsNetworkUtil.getRtsNetworkType();
            // Counted and the state changed before the request is written, so a reply for this
            // attempt always sees the updated count and the ReConnecting handler.
            reConnectStartTime = (reConnectCnt == 0 ? currentTime : reConnectStartTime);
            reConnectCnt++;

            LogCatUtil.info(TAG,"[try_reconnect] reconnect suc, connect_id=" + req.seq + 
                            ",cnt=" + reConnectCnt + ",cur low_sync=" + cur_low_sync + 
                            ",cur high_sync=" + cur_high_sync);

            newState = RtsStateType.SessionStateReConnecting;

            ((RtsSessionStateReconnecting)state[newState.value()]).doReconnect();
            if (mLeave) {
                LogCatUtil.info(TAG,"[try_reconnect] Cannot operate updateState, because it has been leave");
                return;
            }
            updateState(newState);
            sendRtsCmd(RtsCmdType.RECONNECT_REQ, req);
            return;
        }
        // A finish() that ran meanwhile wins; no change is reported after the user left.
        if (mLeave) {
            LogCatUtil.info(TAG,"[try_reconnect] Cannot operate updateState, because it has been leave");
            return;
        }
        updateState(newState);
    }


    /**
     *尝试发二级Ack到服务器
     */
    private void tryAckWithLowIDandHighID(long low_ack_id, long high_ack_id) {

        // Merges newly received IDs into the pending per-queue maxima and sends cumulative acks at
        // most once per delayAckPeriod; passing zeros only flushes. Outside Online nothing is
        // recorded or sent.
        if (this.sessionState != RtsStateType.SessionStateOnline)
            return;
        final RtsCmdClientAck low_ack;
        final RtsCmdClientAck high_ack;
        synchronized(this) {
            // Only raises the pending ID, so an out-of-order batch never lowers the position that
            // will be acknowledged.
            if (delayack_low_msgid < low_ack_id)
                delayack_low_msgid = low_ack_id;
            if (delayack_high_msgid < high_ack_id)
                delayack_high_msgid = high_ack_id;
            if (delayack_high_msgid == 0 && delayack_low_msgid == 0)
                return;
            long currentTime = System.currentTimeMillis();
            // Example: last ack at 1000 ms, ID 10 at 3000 ms is kept pending; ID 15 at 7000 ms
            // finds 6000 ms elapsed, so one LOW ack with sync_point 15 goes out and the pending
            // value resets to 0.
            if (currentTime - last_ack_time < delayAckPeriod)
                return;

            if (delayack_low_msgid > 0) {
                low_ack = new RtsCmdClientAck();
                low_ack.queue_priority = RtsMsgQueuePriority.LOW;
                low_ack.sync_point  = delayack_low_msgid;
                low_ack.server_timestamp = low_sampler.fixedServerTime(delayack_low_msgid);
                delayack_low_msgid = 0;
            } else {
                low_ack = null;
            }
            
            if (delayack_high_msgid > 0) {
                high_ack = new RtsCmdClientAck();
                high_ack.queue_priority = RtsMsgQueuePriority.HIGH;
                high_ack.sync_point = delayack_high_msgid;
                high_ack.server_timestamp = high_sampler.fixedServerTime(delayack_high_msgid);
                delayack_high_msgid = 0;
            } else {
                high_ack = null;
            }

            last_ack_time = System.currentTimeMillis();
        }
        // Acks are written outside the lock so the stream write does not block other threads
        // updating the pending IDs.
        if (low_ack != null) {
            LogCatUtil.info(TAG, "[tryAckWithLowIDandHighID] low_ack ID: " + low_ack.sync_point);
            sendACK(low_ack);
        }
        if (high_ack != null) {
            LogCatUtil.info(TAG, "[tryAckWithLowIDandHighID] high_ack ID: " + high_ack.sync_point);
            sendACK(high_ack);
        }
    }

    /**
     * The current handler turns the message into a client command and returns null when the state
     * cannot send it, which the caller sees as a state error. In delayed-ack mode each send also
     * gives pending acks a chance to go out.
     */
    public RtsOpResult send(RtsMessage msg) {

        RtsCmdClientMsg outMeeting = state[sessionState.value()].onSend(msg);
        if (outMeeting == null)
            return RtsOpResult.RtsOpResultRtsStateError;  // -- 抛到业务层

        sendMsg(outMeeting);

        if (useDelayAck) {
            tryAckWithLowIDandHighID(0, 0);
        }

        return RtsOpResult.RtsOpResultNone;	// -- 抛到业务层
    }

    /**
     * Runs on the network executor so the caller's thread never writes to the stream; the handler
     * of the state current at run time decides whether the change is sent, and a null command
     * drops it.
     */
    public void sendRtsCmdAppStatusChange(boolean isFg) {
        try {
            final boolean finalIsFg = isFg;
            NetworkAsyncTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    RtsCmdAppStatusChange cmd = state[sessionState.value()].onAppStatusChange(finalIsFg);
                    if (cmd != null) {
                        LogCatUtil.info(TAG, "sendRtsCmdAppStatusChange cmd=" + cmd.toString() + ", status=" + cmd.app_status + ", isFg=" + finalIsFg + ", rtsType=" + rtsType);
                        sendRtsCmd(RtsCmdType.APP_STATUS_CHANGE, cmd);
                    }
                }
            });
        } catch (Throwable e) {
            LogCatUtil.warn(TAG, "sendRtsCmdAppStatusChange ex=" + e.toString());
        }
    }

    /**
     * Null or empty status is ignored. The small-window flag changes even when nothing is sent;
     * when the state cannot send, the status waits in mBizStatus and onNext sends it after the
     * next Online.
     */
    public void sendRtsCmdBizStatusChange(String bizStatus) {
        try {
            if (bizStatus != null && !bizStatus.isEmpty()) {
                mSmallWindow = SMALL_WINDOW.equals(bizStatus);
                RtsCmdBizStatusChange cmd = state[sessionState.value()].onBizStatusChange(bizStatus);
                if (cmd != null) {
                    LogCatUtil.info(TAG, "sendRtsCmdBizStatusChange cmd=" + cmd.toString() + ", status=" + cmd.biz_status);
                    sendRtsCmd(RtsCmdType.BIZ_STATUS_CHANGE, cmd);
                    mBizStatus = "";
                } else {
                    LogCatUtil.info(TAG, "sendRtsCmdBizStatusChange not online, refresh status=" + bizStatus);
                    mBizStatus = bizStatus;
                }
            }
            
        } catch (Throwable e) {
            LogCatUtil.warn(TAG, "sendRtsCmdBizStatusChange ex=" + e.toString());
        }
    }
    /**
     * Validates input, decodes the access token, resolves the host, builds the channel and stub,
     * then either resumes from caller sync points or connects asynchronously. It returns
     * ParamError for a JOIN without token, a missing user ID or an undecodable token, and
     * otherwise None, with the outcome reported through the listener.
     */
    public RtsOpResult start(RtsEventListener listener)
    {

        LogCatUtil.info(TAG, "[start] rtsType=" + rtsType + ",user=" + user.getUserID() +
                        ",meetingType=" + meetingType + ",hasAccessToken=" + (accessToken != null));


        if (meetingType == RtsMeetingType.JOIN && accessToken == null)
            return RtsOpResult.RtsOpResultParamError;

        if (user.getUserID() == null)
            return RtsOpResult.RtsOpResultParamError;

        if (!TextUtils.isEmpty(accessToken)) {
            byte[] tokenBytes = null;
            try {
                tokenBytes = Base64.decode(accessToken, Base64.DEFAULT);
            } catch (IllegalArgumentException ex) {
                tokenBytes = null;
            }
            if (tokenBytes == null) {
                LogCatUtil.info(TAG, "[start] token decode error");
                return RtsOpResult.RtsOpResultParamError;
            }

            Wire wire = new Wire();
            RtsToken token = null;
            try{
                token = wire.parseFrom(tokenBytes, RtsToken.class);
            } catch (Throwable ex) {
                LogCatUtil.info(TAG, "[start] token decode error");
            }
            if (token == null)
                return RtsOpResult.RtsOpResultParamError;

            LogCatUtil.info(TAG, "[start] Token, meetingId=" + token.meeting_id + 
                            ",targetVip=" + token.target_vip_list +
                            ",hasUpstreamToken=" + (token.upstream_token != null) +
                            ",zone=" + token.zone);

            // Joins the token's VIP entries with commas, e.g. ["a","b"] becomes "a,b"; with an
            // empty list vTargetVip stays null so the first stream's header may set it.
            int vipSize = (token.target_vip_list == null) ? 0 : (token.target_vip_list.size());
            if (vipSize > 0) {
                vTargetVip = "";
            }
            for (int idx = 0; idx < vipSize; idx++) {
                vTargetVip += token.target_vip_list.get(idx);
                if (idx + 1 < vipSize)
                    vTargetVip += ",";
            }
            meetingID = token.meeting_id;
            upStreamToken = token.upstream_token;
            vTargetZone = token.zone;
        }
        this.listener = listener;
        vTargetHost = getRtsHost();
        // Shares the construction time, so all spans and ALL_TIME are measured from when the
        // session object was made.
        rtsStartTime = connectID;

        // 创建channel
        channel = BifrostChannelBuilder.forTarget(vTargetHost)
                    .disableLogInterceptor()
                    .build();
        // 使用channel来起stub
        asyncStub = RtsServiceGrpc.newStub(channel);
        // Compression is chosen once per session on the stub, so every later tunnel uses it too.
        if (meetingInfo.enableGzip) {
            asyncStub = asyncStub.withCompression("gzip");
        }
		// Caller-supplied sync points mean an earlier session is being resumed: they are planted
		// in the Online handler, onlineCnt is raised so try_reconnect takes the reconnect branch,
		// and the attempt runs on the caller's thread.
		if (userHighSync > 0 || userLowSync > 0) {
			LogCatUtil.info(TAG, "[start] using user highSync=" + userHighSync + ",lowSync=" + userLowSync);
			RtsSessionStateOnline online_state = (RtsSessionStateOnline)state[RtsStateType.SessionStateOnline.value()];
			online_state.setSyncPoint(RtsPackage.MessagePrio.MessagePrioLow, userLowSync);
			online_state.setSyncPoint(RtsPackage.MessagePrio.MessagePrioHigh, userHighSync);
			onlineCnt++;
			try_reconnect();
			return RtsOpResult.RtsOpResultNone;
		} else {
		    // Optional Start state keeps the listener silent until connect() moves the session to
		    // Connecting.
		    if (StreamRpcConfig.isAddRtsStartState()) {
                updateState(RtsStateType.SessionStateStart);
            }
			//异步连接
			NetworkAsyncTaskExecutor.execute(new Runnable(){
				@Override
				public void run() {
					try {
						connect();
					} catch (Throwable e) {
						LogCatUtil.error(TAG, "[start] async run connect exp:" + e);
					}
				}
			});
			return RtsOpResult.RtsOpResultNone;
		}
    }

    /**
     * 订阅一个topic
     * 可在online/reconnecting状态下调用
     * 注意：订阅是异步操作，在OnTopicState回调里返回是否订阅成功
     * @return RtsOpResultRtsStateError 在online/reconnecting外其它状态下调用，或订阅请求未生成
     * @return RtsOpResultParamError topic为null
     * @return RtsOpResultNone 订阅请求成功发出或已缓存
     */
    public RtsOpResult subscribe(String topic, List<String> zoneList, Map<String, String> zoneExtraInfo) {
        RtsCmdSubscribeReq sub;

        if (topic == null) {
            return RtsOpResult.RtsOpResultParamError;

        }

        //连接未建立的时候，拒绝sub/unsub接口调用
        synchronized (this) {
            if (sessionState != RtsStateType.SessionStateOnline && sessionState != RtsStateType.SessionStateReConnecting) {
                return RtsOpResult.RtsOpResultRtsStateError;
            }

            // In ReConnecting the queue keeps the request and resendSubAll sends it after the next
            // Online; in Online the returned request is sent at once, outside the lock.
            if (topicQueue != null) {
                sub = topicQueue.onSub(topic, zoneList, zoneExtraInfo);

                if (sessionState == RtsStateType.SessionStateReConnecting) {
                    //处于重连过程，缓存住Sub cmd，上线后统一发出
                    return RtsOpResult.RtsOpResultNone;
                }
            } else {
                sub = null;
            }
        }
        if (sub == null)  //重复调用sub接口
            return RtsOpResult.RtsOpResultRtsStateError;

        sendRtsCmd(RtsCmdType.SUBSCRIBE_REQ, sub);
        return RtsOpResult.RtsOpResultNone;
    }
    /**
     * 取消订阅一个之前订阅过的topic
     * 可在online/reconnecting状态下调用
     * 注意：取消订阅是异步操作，在OnTopicState回调里返回结果
     *
     * @return RtsOpResultRtsStateError 在online/reconnecting外其它状态下调用，或取消订阅请求未生成
     * @return RtsOpResultParamError topic为null
     * @return RtsOpResultNone unsub请求成功发出或已缓存
     */
    public RtsOpResult unsubscribe(String topic) {
        RtsCmdUnsubscribeReq unsub;

        if (topic == null) {
            return RtsOpResult.RtsOpResultParamError;

        }

        //连接未建立的时候，拒绝sub/unsub接口调用
        synchronized (this) {
            if (sessionState != RtsStateType.SessionStateOnline && sessionState != RtsStateType.SessionStateReConnecting) {
                return RtsOpResult.RtsOpResultRtsStateError;
            }

            // Mirrors subscribe: held while ReConnecting and resent by resendUnsubAll after
            // Online, sent at once while Online.
            if (topicQueue != null) {
                unsub = topicQueue.onUnsub(topic);

                if (sessionState == RtsStateType.SessionStateReConnecting) {
                    //处于重连过程，缓存住unSub cmd，上线后统一发出
                    return RtsOpResult.RtsOpResultNone;
                }
            } else {
                unsub = null;
            }
        }
        if (unsub == null)
            return RtsOpResult.RtsOpResultRtsStateError;

        sendRtsCmd(RtsCmdType.UNSUBSCRIBE_REQ, unsub);
        return RtsOpResult.RtsOpResultNone;
    }
    /**
     * 内部的一些GRPC回调
     */
    @Override
    public void onNext(RtsCmd response) {
        // Handles one server command. The first response starts the ping chain, every response
        // refreshes last_rcv_time, each payload is decoded by type and given to the current
        // state's handler, and the state it returns goes to updateState at the end. A payload that
        // fails to decode ends the session with PB-ERROR.
        if (mLeave) {
            LogCatUtil.info(TAG,"[onNext] cannot handle OnNext callback, because has leave");
            return;
        }
        RtsStateType newstate = RtsStateType.SessionStateignore;
        Wire wire = new Wire();

        LogCatUtil.info(TAG, "[onNext] new msg =" + cmdName(response.cmdType) + ",total recvd=" + msgRecvCnt);

        // last_rcv_time is never reset, so only one ping chain is ever started, and it survives
        // reconnects.
        if (last_rcv_time == 0) {
            //第一条服务器返回的消息，启动ping定时器
            NetworkAsyncTaskExecutor.schedule(new PingRunnable(), 
                                                 basePingPeriod, 
                                                 TimeUnit.MILLISECONDS); 
        }
        last_rcv_time = System.currentTimeMillis();

        switch (response.cmdType) {
        case CONNECT_RES:
        {
            RtsCmdConnectRes xres = null;
            try{
                xres = wire.parseFrom(response.cmdContent.toByteArray(), RtsCmdConnectRes.class);
            } catch (Throwable ex) {}
            if (xres == null) {
                stateInfo = "PB-ERROR";
                newstate = RtsStateType.SessionStateError;
            } else {
                // The handler of the state current when the reply arrives picks the next state; a
                // successful reply also starts the meeting on the same stream.
                newstate = state[sessionState.value()].onConnectRes(xres);

                stateInfo = xres.result_code;

                if (xres.success)
                    beginMeeting();


            }
            break;
        }
        case RECONNECT_RES:
        {
            RtsCmdReConnectRes xres = null;
            try{
                xres = wire.parseFrom(response.cmdContent.toByteArray(), RtsCmdReConnectRes.class);
            } catch (Throwable ex) {}
            if (xres == null) {
                stateInfo = "PB-ERROR";
                newstate = RtsStateType.SessionStateError;
            } else {
                newstate = state[sessionState.value()].onReconnectRes(xres);
                // Server-confirmed sync points replace the local ones before rejoinMeeting reads
                // them.
                if (xres.success) {
                    RtsSessionStateOnline online_state = (RtsSessionStateOnline)state[RtsStateType.SessionStateOnline.value()];
                    online_state.setSyncPoint(RtsPackage.MessagePrio.MessagePrioLow, xres.low_priority_sync_point);
                    online_state.setSyncPoint(RtsPackage.MessagePrio.MessagePrioHigh, xres.high_priority_sync_point);

                    rejoinMeeting();
                }
                stateInfo = xres.result_code;
            }
            break;
        }
        case CREATE_MEETING_RES:
        {
            RtsCmdCreateMeetingRes xres = null;
            try{
                xres = wire.parseFrom(response.cmdContent.toByteArray(), RtsCmdCreateMeetingRes.class);
            } catch (Throwable ex) {}
            if (xres == null) {
                stateInfo = "PB-ERROR";
                newstate = RtsStateType.SessionStateError;
            } else {
                newstate = state[sessionState.value()].onCreateRes(xres);
                // Meeting ID kept so the share token and log carry it.
                if (xres.success)
                    meetingID = xres.meeting_id;
                stateInfo = xres.result_code;
            }
            break;
        }
        case JOIN_MEETING_RES:
        {
            RtsCmdJoinMeetingRes xres = null;
            try{
                xres = wire.parseFrom(response.cmdContent.toByteArray(), RtsCmdJoinMeetingRes.class);
            } catch (Throwable ex) {}
            if (xres == null) {
                stateInfo = "PB-ERROR";
                newstate = RtsStateType.SessionStateError;
            } else {
                newstate = state[sessionState.value()].onJoinRes(xres);
                stateInfo = xres.result_code;
            }
            break;
        }
        case REJOIN_MEETING_RES:
        {
            RtsCmdReJoinRes xres = null;
            try{
                xres = wire.parseFrom(response.cmdContent.toByteArray(), RtsCmdReJoinRes.class);
            } catch (Throwable ex) {}
            if (xres == null) {
                stateInfo = "PB-ERROR";
                newstate = RtsStateType.SessionStateError;
            } else {
                // Confirmed sync points replace local ones so later reconnects resume from the
                // server's view.
                newstate = state[sessionState.value()].onRejoinRes(xres);
                if (xres.success) {
                    RtsSessionStateOnline online_state = (RtsSessionStateOnline)state[RtsStateType.SessionStateOnline.value()];
                    online_state.setSyncPoint(RtsPackage.MessagePrio.MessagePrioLow, xres.low_priority_sync_point);
                    online_state.setSyncPoint(RtsPackage.MessagePrio.MessagePrioHigh, xres.high_priority_sync_point);
                }
                stateInfo = xres.result_code;
            }
            break;
        }
        case CLOSE_MEETING:
        {
            RtsCmdCloseMeeting xres = null;
            try{
                xres = wire.parseFrom(response.cmdContent.toByteArray(), RtsCmdCloseMeeting.class);
            } catch (Throwable ex) {}
            if (xres == null) {
                stateInfo = "PB-ERROR";
                newstate = RtsStateType.SessionStateError;
            } else {
                newstate = state[sessionState.value()].onCloseMeeting(xres);
                stateInfo = "MEETING_CLOSED";
            }
            break;
        }
        case SERVER_MSG:
        {
            RtsCmdServerMsg xres = null;
            // Counted before decoding, so malformed messages still appear in RECV_CNT and
            // RES_SIZE.
            msgRecvCnt ++;
            msgRecvSize += response.cmdContent.size();
            try{
                xres = wire.parseFrom(response.cmdContent.toByteArray(), RtsCmdServerMsg.class);
            } catch (Throwable ex) {}
            if (xres == null) {
                stateInfo = "PB-ERROR";
                newstate = RtsStateType.SessionStateError;
            } else {
                if (firstMsgSpan == 0) {
                    firstMsgSpan = System.currentTimeMillis() - rtsStartTime;
                }
                // Only messages with a timestamp are sampled; non-HIGH priorities go to the low
                // sampler.
                if (xres.server_timestamp != null) {
                    synchronized(this) {
                        if (xres.queue_priority == RtsMsgQueuePriority.HIGH) {
                            high_sampler.sample(xres.max_msg_id, xres.server_timestamp);
                        } else {
                            low_sampler.sample(xres.max_msg_id, xres.server_timestamp);
                        }
                    }
                }
                //交给当前状态处理消息
                final RtsCmdServerMsg outMsg = state[sessionState.value()].onMessage(xres);
                if (outMsg != null) {
                    //抛一层消息到UP
                    if (outMsg.msgs.size() > 0) {
                        msgNotify(outMsg);
                    }
                    //下行Server消息，回一个ACK
                    if (useDelayAck || StreamRpcConfig.allowDelayAck()) {
                        long high_ack_id = (xres.queue_priority != RtsMsgQueuePriority.LOW ? outMsg.max_msg_id : 0);
                        long low_ack_id = (xres.queue_priority == RtsMsgQueuePriority.LOW ? outMsg.max_msg_id : 0);
                        tryAckWithLowIDandHighID(low_ack_id, high_ack_id);
                    } else {
                        ackNow(outMsg);
                    }
                }
            }
            break;
        }
        case SERVER_ACK:
        {
            RtsCmdServerAck xres = null;
            try{
                xres = wire.parseFrom(response.cmdContent.toByteArray(), RtsCmdServerAck.class);
            } catch (Throwable ex) {}
            if (xres == null) {
                stateInfo = "PB-ERROR";
                newstate = RtsStateType.SessionStateError;
            } else {
                // A server ack may release the next client message, which is sent on the same
                // stream.
                final RtsCmdClientMsg downMsg = state[sessionState.value()].onMessageRes(xres);
                if (downMsg != null) {
                    sendMsg(downMsg);
                }
            }
            break;
        }
        case KICK_OUT:
        {
            RtsCmdKickOut xres = null;
            try{
                xres = wire.parseFrom(response.cmdContent.toByteArray(), RtsCmdKickOut.class);
            } catch (Throwable ex) {}
            if (xres == null) {
                stateInfo = "PB-ERROR";
                newstate = RtsStateType.SessionStateError;
            } else {
                newstate = state[sessionState.value()].onKickOut(xres);
                stateInfo = "KICKED_OUT";
            }
            break;
        }
        /**
         * 以下是Topic管道相关的
         */
        case SUBSCRIBE_RES:
        {
            RtsCmdSubscribeRes xres = null;
            try{
                xres = wire.parseFrom(response.cmdContent.toByteArray(), RtsCmdSubscribeRes.class);
            } catch (Throwable ex) {}
            if (xres == null) {
                stateInfo = "PB-ERROR";
                newstate = RtsStateType.SessionStateError;
            } else {
                // The queue is updated before the state handler and the listener, so a callback
                // sees the settled subscription.
                if (topicQueue != null)
                    topicQueue.onSubRes(xres);
                if (firstSubResultSpan == 0) {
                    firstSubResultSpan = System.currentTimeMillis() - rtsStartTime;
                }
                newstate = state[sessionState.value()].onSubRes(xres);
                topicStateNotify(new RtsTopicState(true, xres.topic_name, xres.result_code));
            }
            break;
        }
        case UNSUBSCRIBE_RES:
        {
            RtsCmdUnsubscribeRes xres = null;
            try{
                xres = wire.parseFrom(response.cmdContent.toByteArray(), RtsCmdUnsubscribeRes.class);
            } catch (Throwable ex) {}
            if (xres == null) {
                stateInfo = "PB-ERROR";
                newstate = RtsStateType.SessionStateError;
            } else {
                if (topicQueue != null)
                    topicQueue.onUnsubRes(xres);
                newstate = state[sessionState.value()].onUnsubRes(xres);

                topicStateNotify(new RtsTopicState(false, xres.topic_name, xres.result_code));
            }
            break;
        }
        default:
            break;
        }
        // Everything held while not Online is sent once the session is back: cached HIGH then LOW
        // messages, every topic sub/unsub in the queue and a pending business status, all before
        // the listener hears Online in updateState.
        if (newstate == RtsStateType.SessionStateOnline) {
            RtsSessionStateOnline online_state = (RtsSessionStateOnline)state[RtsStateType.SessionStateOnline.value()];

            //尝试发送high队列数据
            final RtsCmdClientMsg cachedHighMsg = online_state.getCachedMsg(RtsPackage.MessagePrio.MessagePrioHigh);
            if (cachedHighMsg != null) {
                sendMsg(cachedHighMsg);
            }

            //尝试发送low队列数据
            final RtsCmdClientMsg cachedLowMsg = online_state.getCachedMsg(RtsPackage.MessagePrio.MessagePrioLow);
            if (cachedLowMsg != null) {
                sendMsg(cachedLowMsg);
            }

            //尝试发送Topic sub/unsub操作
            if (topicQueue != null) {
                for (RtsCmdSubscribeReq reSub : topicQueue.resendSubAll()) {
                    sendRtsCmd(RtsCmdType.SUBSCRIBE_REQ, reSub);
                }
                for (RtsCmdUnsubscribeReq reUnsub : topicQueue.resendUnsubAll()) {
                    sendRtsCmd(RtsCmdType.UNSUBSCRIBE_REQ, reUnsub);
                }
            }
            if (mBizStatus != null && !mBizStatus.isEmpty()) {
                RtsCmdBizStatusChange cmd = new RtsCmdBizStatusChange();
                cmd.biz_status = mBizStatus;
                sendRtsCmd(RtsCmdType.BIZ_STATUS_CHANGE, cmd);
                mBizStatus = "";
            }
        }

        updateState(newstate);    
    }

    /**
     * 连接正常结束的回调，根据当前状态决定是否重连
     */
    @Override
    public void onCompleted(Metadata trailers) {
        if (mLeave) {
            LogCatUtil.info(TAG,"[onCompleted] cannot handle onCompleted callback，because has leave.");
            return;
        }
        final Map<String, String> headers = trailers == null ? null : trailers.convetToMap();
        LogCatUtil.info(TAG, "[onCompleted] headers:" + headers);
        if (headers != null) {
            String cip = headers.get(kCip);
            if (cip != null) {
                LogCatUtil.info(TAG, "[onCompleted] update cip, old=" + vCip);
                vCip = cip;
            }
        }
        // The meeting-level flag wins; the per-type config is consulted only when it is off.
        boolean isFGRts = this.meetingInfo.enableFgLogin;
        if (!isFGRts) {
            isFGRts = StreamRpcConfig.isFgRts(rtsType);
            LogCatUtil.info(TAG, "[onCompleted] isFgRts config:" + isFGRts);
        }
        if (state[sessionState.value()].onFinish(0, reConnectCnt, isFGRts, mSmallWindow)) {
            LogCatUtil.error(TAG, "[onCompleted] no reconnect");
			updateState(RtsStateType.SessionStateOffline);
        } else {
            LogCatUtil.error(TAG, "[onCompleted] try reconnect");
            stateInfo = "CONN_CLOSE";
            trigger_reconnect();
        }
    }
    /**
     * 连接出错的回调，记录错误码并根据当前状态决定是否重连
     */
    @Override
    public void onError(Throwable t) {
        if (mLeave) {
            LogCatUtil.info(TAG,"[onError] cannot handle onError callback，because has leave.");
            return;
        }
        // Without a status the error is recorded as CONN_ERR with code -1, which also makes
        // isTaskError report the run as failed.
        Status status = Status.fromThrowable(t);
        if (status != null) {
            stateInfo = status.getCode().name();
            errCode = status.getCode().value();
        }else {
            stateInfo = "CONN_ERR";
            errCode = -1;
        }
        final Metadata metadata = Status.trailersFromThrowable(t);
        if (metadata != null) {
            final Map<String, String> headers = metadata.convetToMap();
            LogCatUtil.info(TAG, "[onError] Trailers:" + headers);
            String cip = headers.get(kCip);
            if (cip != null) {
                LogCatUtil.info(TAG, "[onError] update cip, old=" + vCip);
                vCip = cip;
            }
        }
        LogCatUtil.error(TAG, "[onError] Throwable exp =" + t + ",stateInfo=" + stateInfo + ",errCode=" + errCode);
        boolean isFGRts = this.meetingInfo.enableFgLogin;
        if (!isFGRts) {
            isFGRts = StreamRpcConfig.isFgRts(rtsType);
            LogCatUtil.info(TAG, "[onError] isFgRts config:" + isFGRts);
        }
        if (state[sessionState.value()].onFinish(errCode, reConnectCnt, isFGRts, mSmallWindow)) {
            LogCatUtil.error(TAG, "[onError] no reconnect");
            updateState(RtsStateType.SessionStateOffline);
        } else {
            LogCatUtil.error(TAG, "[onError] try reconnect");
            trigger_reconnect();
        }
    }

    /**
     * 处理服务端返回的初始Headers，Headers可能为空
     */
    @Override
    public void onInitHeaders(Metadata metadata) {
        final Map<String, String> headers = metadata == null ? null : metadata.convetToMap();
        LogCatUtil.info(TAG, "[onInitHeaders] headers:" + headers);
        if (headers == null) {
            return;
        }
        String token = headers.get(kToken);
        if (token != null) {
            LogCatUtil.info(TAG, "[onInitHeaders] update upstream_token, hadOld=" + (upStreamToken != null));
            upStreamToken = token;
        }
        String targetVip = headers.get(kTargetVip);
        if (targetVip != null && vTargetVip == null) {
            LogCatUtil.info(TAG, "[onInitHeaders] update target VIP, old=" + vTargetVip);
            vTargetVip = targetVip;
        }
        String zone = headers.get("zone");
        if (zone != null) {
            LogCatUtil.info(TAG, "[onInitHeaders] update target Zone, old=" + vTargetZone);
            vTargetZone = zone;
        }

        String cip = headers.get(kCip);
        if (cip != null) {
            LogCatUtil.info(TAG, "[onInitHeaders] update cip, old=" + vCip);
            vCip = cip;
        }
    }

    /*-------private methods---------*/

    /**
     * 数据发往服务器
     */
    private void sendMsg(RtsCmdClientMsg clientMsg) {
        sendRtsCmd(RtsCmdType.CLIENT_MSG, clientMsg);
    }
    private void sendACK(RtsCmdClientAck clientAck) {
        sendRtsCmd(RtsCmdType.CLIENT_ACK, clientAck);
    }

    /**
     * Wraps any Wire message into the RtsCmd envelope by type and encoded bytes and writes it to
     * the current stream; only CLIENT_MSG counts towards sent totals and size, so pings, acks and
     * control commands are excluded.
     */
    private void sendRtsCmd(RtsCmdType type, Message c) {
        final RtsCmd cmd = new RtsCmd();
        cmd.cmdType = type;
        cmd.cmdContent = ByteString.of(c.toByteArray());
        if (RtsCmdType.CLIENT_MSG == type) {
            msgSentCnt++;
            msgSentSize += cmd.cmdContent.size();
        }
        requestObserver.onNext(cmd);
    }


    /**
     * 把Sync消息推给用户
     */
    private void msgNotify(RtsCmdServerMsg rcs) {
        if (rcs == null || rcs.msgs == null || rcs.msgs.size() <= 0 || listener == null) {
            LogCatUtil.info(TAG, "[msgNotify] error ");
            return;
        }

        int msgcnt = rcs.msgs.size();
        for (int idx = 0; idx < msgcnt; idx++) {
            final RtsMsg rmsg = rcs.msgs.get(idx);
            RtsPackage.MessagePrio prio = rcs.queue_priority == RtsMsgQueuePriority.LOW ? 
                                          RtsPackage.MessagePrio.MessagePrioLow : RtsPackage.MessagePrio.MessagePrioHigh;

            // MEMBER senders become private messages, MEETING senders meeting messages, and any
            // other sender type is treated as a topic message.
            RtsMessage msg = new RtsMessage(prio,(
                                            ( rmsg.sender_type == RtsPrincipalType.MEMBER ) ? RtsPackage.MessageType.MessageTypePrivate : 
                                            ( rmsg.sender_type == RtsPrincipalType.MEETING ? RtsPackage.MessageType.MessageTypeMeeting : RtsPackage.MessageType.MessageTypeTopic)
                                            ), rmsg.sender_id, rmsg.payload_type, rmsg.payload, rmsg.msg_id.longValue(), rmsg.biz_id);

            long currentTime = System.currentTimeMillis();

            LogCatUtil.info(TAG, "[msgNotify], notify message begin, msg_id = " + rmsg.msg_id + ",biz_id=" + rmsg.biz_id);

            //下行Server PUSH到上层做回调
            listener.onMessage(msg);

            long endTime = System.currentTimeMillis();     

            LogCatUtil.info(TAG, "[msgNotify], notify message end, msg_id = " + rmsg.msg_id + " end, spent=" + (endTime - currentTime) + "ms");
        }
    }
    /**
     * Passes a subscribe or unsubscribe result to the listener on the callback thread and logs how
     * long the callback took.
     */
    private void topicStateNotify(RtsTopicState topicState) {
        if (topicState == null) {
            LogCatUtil.info(TAG, "[topicStateNotify], notify error");
            return;
        }

        long currentTime = System.currentTimeMillis();

        LogCatUtil.info(TAG, "[topicStateNotify], notify begin, topic=" + topicState.getTopicName());

        listener.onTopicState(topicState);
        long endTime = System.currentTimeMillis();     

        LogCatUtil.info(TAG, "[topicStateNotify], notify end, spent=" + (endTime - currentTime) + "ms");
    }

    /**
     * With interval mode on, the delay comes from reconnectInterval by the current count, e.g.
     * count 1 waits 500 ms and count 6 waits 1000 ms; otherwise the retry runs at once on the
     * thread that delivered the stream end.
     */
    private void trigger_reconnect() {
        if (StreamRpcConfig.isEnableReconnInterval()){
            int reconnInterval = (reConnectCnt < reconnectInterval.length? reconnectInterval[reConnectCnt] : 1000);
            LogCatUtil.info(TAG, "[trigger_reconnect] reconn cnt=" + reConnectCnt + ", interval=" + reconnInterval);
            NetworkAsyncTaskExecutor.schedule(new TryReconnRunnalbe(), reconnInterval, TimeUnit.MILLISECONDS);
        } else {
            try_reconnect();
        }
    }

    /**
     * Short labels used only in log lines; unlisted types log as unknown.
     */
    private final String cmdName(RtsCmdType type) {

        switch (type) {
        case CONNECT_REQ: 
            return "[CmdConnect]";
        case CONNECT_RES: 
            return "[CmdConnectRes]";
        case RECONNECT_REQ:
            return "[CmdReconnectReq]";
        case RECONNECT_RES:
            return "[CmdReconnectRes]";
        case CREATE_MEETING_REQ: 
            return "[CmdCreate]";
        case CREATE_MEETING_RES: 
            return "[CmdCreateRes]";
        case JOIN_MEETING_REQ:
            return "[CmdJoin]";
        case JOIN_MEETING_RES:
            return "[CmdJoinRes]";
        case REJOIN_MEETING_REQ:
            return "[CmdRejoinReq]";
        case REJOIN_MEETING_RES:
            return "[CmdRejoinRes]";
        case CLOSE_MEETING:  
            return "[CmdClose]";
        case CLIENT_MSG: 
            return "[CmdClientMsg]";
        case CLIENT_ACK:
            return "[CmdClientAck]";
        case SERVER_MSG:  
            return "[CmdServerMsg]";
        case SERVER_ACK: 
            return "[CmdServerAck]";
        case LEAVE:  
            return "[CmdLeave]";
        case KICK_OUT:  
            return "[CmdKickOut]";
        case PING:
            return "[PING]";
        case PONG:
            return "[PONG]";
        case SUBSCRIBE_REQ:
            return "[Sub]";
        case SUBSCRIBE_RES:
            return "[SubRes]";
        case UNSUBSCRIBE_REQ:
            return "[UnSub]";
        case UNSUBSCRIBE_RES:
            return "[UnSubRes]";
        default:
            break;
        }
        return "[CmdUnknown]";
    }
    /**
     * A run counts as failed when it never reached Online or ended with a non-zero error code.
     */
    private boolean isTaskError() {
        return (onlineCnt == 0 || errCode != 0);
    }
    private final String stateName(RtsStateType newState) {
        switch (newState) {
        case SessionStateignore:
            return "[IGNORE]";
        case SessionStateError:
            return "[ERROR]";
        case SessionStateInit:
            return "[INIT]";
        case SessionStateConnecting:
            return "[Connecting]";
        case SessionStateOnline:
            return "[Online]";
        case SessionStateReConnecting:
            return "[Reconnecting]";
        case SessionStateOffline:
            return "[Offline]";
        case SessionStateStart:
            return "[START]";
        default:
            return "[Unknown]";
        }
    }
    /**
     * Maps internal states to the public RtsState given to the listener; ignore and Start have no
     * public form and fall back to Init.
     */
    private final RtsState meetingState(RtsStateType internalState) {

        switch (internalState) {
        case SessionStateError:
            return RtsState.RtsStateError;
        case SessionStateInit:
            return RtsState.RtsStateInit;
        case SessionStateConnecting:
            return RtsState.RtsStateConnecting;
        case SessionStateOnline:
            return RtsState.RtsStateOnline;
        case SessionStateReConnecting:
            return RtsState.RtsStateReConnecting;
        case SessionStateOffline:
            return RtsState.RtsStateOffline;
        default:
            return RtsState.RtsStateInit;
        }
    }
	/**
	 * Precedence: cached user host, the host from meetingInfo, then the fixed endpoint for release
	 * builds. Debuggable builds instead pick by gateway environment when useGzone is set, or the
	 * configured manifest host, else the system settings value. Only the user and manifest hosts
	 * are cached.
	 */
	private String getRtsHost () {

        if (!TextUtils.isEmpty(userRtsHost)) {
            return userRtsHost;
        }

        String userHost = meetingInfo.getUserHost();
        if (userHost != null) {
            LogCatUtil.info(TAG, "getRtsHost, userHost=" + userHost);
            userRtsHost = userHost;
            return userRtsHost;
        }

        // Non-debuggable builds never consult configuration, so they always use a fixed endpoint
        // unless a user host was given.
        final boolean isDebugPackage = MiscUtils.isDebugger(TransportEnvUtil.getContext());
        String host = meetingInfo.useGzone ? kRtsGzHost : kRtsHost;
        if (!isDebugPackage) {
            return host;
        }

        try {
            if (meetingInfo.useGzone) {
                host = getGzoneHost();

                LogCatUtil.info(TAG, "getRtsHost, gzoneHost=" + host);
            } else {

                /**
                  * 优先使用MpaasConfigManager管理的mPaaS接口域名
                  */
                userRtsHost = MpaasConfigManager.getManifestRTSHost();
                if (!TextUtils.isEmpty(userRtsHost)) {
                    return userRtsHost;
                }
                // Last source in debuggable builds: the settings provider value, with the default
                // endpoint when it has none.
                ReadSettingServerUrl rsu = ReadSettingServerUrl.getInstance();
                host =  rsu.getValue(TransportEnvUtil.getContext(), "content://com.alipay.setting/network_rts_server_host", kRtsHost);
                LogCatUtil.info(TAG, "getRtsHost, ReadSettingServerUrl streamimng rpc url=" + host);
            }
        } catch (Throwable e){
            LogCatUtil.error(TAG, "getRtsHost exception=" + e.toString());
            host = ( meetingInfo.useGzone ? kRtsGzHost : kRtsHost);
        }

        return host;
    }
    public RtsStateType getSessionState() {
        return sessionState;
    }

    /**
     * False once the session is Offline, which is final, so an invalid session cannot become valid
     * again.
     */
    public boolean isValid() {
        return sessionState != RtsStateType.SessionStateOffline;
    }
    /**
     * Chooses the endpoint matching the gateway URL's environment: online, pre-release, test, and
     * anything else treated as development; any failure falls back to the gzone endpoint.
     */
    private final String getGzoneHost() {
        try {
            ReadSettingServerUrl rsu = ReadSettingServerUrl.getInstance();
            String url = rsu.getGWFURL(TransportEnvUtil.getContext());
            LogCatUtil.info(TAG, "getGzoneHost, gwUrl=" + url);
            URL gwUrl = new URL(url);
            if (MiscUtils.isOnlineUrl(gwUrl)) {
                return kRtsGzHost;
            } else if (MiscUtils.isPreUrl(gwUrl)) {
                return kRtsGzHostPre;
            } else if (MiscUtils.isTestUrl(gwUrl)){
        	    return kRtsHostTest;
            } else {
        	    return kRtsHostDev;
            }
        } catch (Throwable e) {
            LogCatUtil.error(TAG, "getGzoneHost exception=" + e.toString());
            return kRtsGzHost;
        }
    }

	/**
	 * Reads the rtms.host entry from the application's manifest meta-data and returns its string
	 * form; returns an empty string when there is no context, no meta-data or no non-empty value,
	 * and lets a missing package propagate as NameNotFoundException.
	 */
	private String getManifestRTSHost() throws PackageManager.NameNotFoundException {
		Context context = TransportEnvUtil.getContext();
		if (context == null) {
			return "";
		}
		String rtsHost = null;
		ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		BaseBundle metaData = appInfo.metaData;
		if (metaData == null) {
			LogCatUtil.debug("rtms.MpaasPropertiesUtil","getAppIdFromMetaData. metaData is null");
			return "";
		}

		Object rtsHostObject = metaData.get("rtms.host");
		if (rtsHostObject != null) {
			rtsHost = rtsHostObject.toString();
		}
        if (TextUtils.isEmpty(rtsHost)) {
            LogCatUtil.info("rtms.MpaasPropertiesUtil","getAppIdFromMetaData. mobilegw.appid is empty.");
            return "";
        }
        return rtsHost;
	}
}
