/*
 * Implements the meeting-facing RTS service as a thin layer over per-meeting streams. The connect,
 * create and join calls check their arguments, build a stream of the matching meeting type bound
 * to the shared MeetingMgr, and start it with the caller's listener. Every later call (leave,
 * send, status, subscribe, unsubscribe) looks the stream up by meeting id in that same manager and
 * forwards to it. A call for an id the manager does not hold is logged and answered with a default
 * result instead of throwing.
 */
package com.alipay.mobile.streamingrpc.rts;

import android.text.TextUtils;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.rts.api.RtsCommonInfo;
import com.alipay.mobile.streamingrpc.rts.api.RtsEventListener;
import com.alipay.mobile.streamingrpc.rts.api.RtsMessage;
import com.alipay.mobile.streamingrpc.rts.api.RtsPackage;
import com.alipay.mobile.streamingrpc.rts.api.RtsService;
import com.alipay.mobile.streamingrpc.rts.api.RtsStream;
import com.alipay.mobile.streamingrpc.rts.api.RtsUserInfo;

import java.util.List;
import java.util.Map;

public class RtsServiceImpl implements RtsService {

    private final static String TAG = "RtsServiceImpl";

    /**
     * One manager shared by every stream this service creates: it is passed to each new stream and
     * is where every id-based call here looks streams up.
     */
    private final RtsMeetingMgr MeetingMgr = new RtsMeetingMgr();

    @Override
    public RtsPackage.RtsOpResult connect(String meetingId, RtsUserInfo user, RtsCommonInfo info, RtsEventListener listener) {
        RtsStream rts = newStreamForConnect(meetingId, user, info);
        if (rts == null) {
            LogCatUtil.error(TAG, "[connect] error, wrong parameters");
            return RtsPackage.RtsOpResult.RtsOpResultParamError;
        }

        return rts.start(listener);
    }

    @Override
    public RtsPackage.RtsOpResult create(String meetingId, RtsUserInfo creator, RtsCommonInfo info, RtsEventListener listener) {
        RtsStream rts = newStreamForCreate(meetingId, creator, info);
        if (rts == null) {
            LogCatUtil.error(TAG, "[create] error, wrong parameters");
            return RtsPackage.RtsOpResult.RtsOpResultParamError;
        }
        return rts.start(listener);
    }

    @Override
    public RtsPackage.RtsOpResult join(String meetingId, RtsUserInfo user, RtsCommonInfo info, RtsEventListener listener) {
        // Unlike connect and create, join also fails with RtsOpResultParamError when info is null,
        // because newStreamForJoin requires it.
        RtsStream rts = newStreamForJoin(meetingId, user, info);
        if (rts == null) {
            LogCatUtil.error(TAG, "[join] error, wrong parameters");
            return RtsPackage.RtsOpResult.RtsOpResultParamError;
        }
        return rts.start(listener);
    }

    @Override
    public void leave(String meetingId) {
        // There is no result to return, so leaving an unknown meeting is only logged.
        RtsStream rts = MeetingMgr.findMeeting(meetingId);
        if (rts == null) {
            LogCatUtil.error(TAG, "[leave] error, no stream for " + meetingId);
            return;
        }

        rts.leave();
    }

    @Override
    public RtsStream newStreamForConnect(String meetingId, RtsUserInfo user, RtsCommonInfo info) {
        // Rejects a null meeting id, a null user or a user without an id, while info may be null;
        // an empty meeting id string still passes.
        if (meetingId == null || user == null || (user.getUserID() == null)) {
            LogCatUtil.info(TAG, "[newStreamForConnect] error");
            return null;
        }

        // RAW means no meeting step, so the Connecting state goes to SessionStateOnline on the
        // connect ack alone.
        return new RtsStreamImpl(MeetingMgr, meetingId, user, RtsMeetingType.RAW, info);
    }

    @Override
    public RtsStream newStreamForCreate(String meetingId, RtsUserInfo creator, RtsCommonInfo info) {
        if (meetingId == null || creator == null || (creator.getUserID() == null)) {
            LogCatUtil.info(TAG, "[newStreamForCreate] error");
            return null;
        }

        // A CREATE stream reaches SessionStateOnline in the Connecting state only after both the
        // connect and create acks succeed, in either order.
        return new RtsStreamImpl(MeetingMgr, meetingId, creator, RtsMeetingType.CREATE, info);
    }

    @Override
    public RtsStream newStreamForJoin(String meetingId, RtsUserInfo user, RtsCommonInfo info) {
        // The join factory is the only one that also rejects a null info.
        if (meetingId == null || user == null || (user.getUserID() == null) || (info == null)) {
            LogCatUtil.info(TAG, "[newStreamForJoin] error");
            return null;
        }

        return new RtsStreamImpl(MeetingMgr, meetingId, user, RtsMeetingType.JOIN, info);
    }

    @Override
    public RtsPackage.RtsOpResult send(String meetingId, RtsMessage msg) {
        RtsStream rts = MeetingMgr.findMeeting(meetingId);
        if (rts == null) {
            LogCatUtil.error(TAG, "[send] error, no stream for " + meetingId);
            // An unknown meeting gives RtsOpResultRtsNotExist, which differs from the
            // RtsOpResultParamError returned for bad arguments.
            return RtsPackage.RtsOpResult.RtsOpResultRtsNotExist;
        }

        return rts.send(msg);
    }

    @Override
    public void sendAppStatus(boolean appStatus) {
        // Status goes to all meetings at once, and any Throwable from the manager is caught and
        // logged, so this method never throws.
        try {
            MeetingMgr.sendAppStatusChangeForAllMeeting(appStatus);
        } catch (Throwable ex) {
            LogCatUtil.error(TAG, "[sendAppStatus] ex=" + ex.toString());
        }
    }

    @Override
    public void sendBizStatus(String meetingId, String bizStatus) {
        RtsStream rts = MeetingMgr.findMeeting(meetingId);
        if (rts == null) {
            LogCatUtil.error(TAG, "[sendBizStatus] error, no stream for " + meetingId);
            return;
        }

        rts.sendBizStatus(bizStatus);
    }

    @Override
    public RtsStateType state(String meetingId) {
        RtsStream rts = MeetingMgr.findMeeting(meetingId);
        if (rts == null) {
            LogCatUtil.error(TAG, "[state] error, no stream for " + meetingId);
            // An unknown meeting reports SessionStateOffline rather than null, so callers always
            // get a state.
            return RtsStateType.SessionStateOffline;
        }

        return rts.state();
    }

    @Override
    public RtsPackage.RtsOpResult subscribe(String meetingId, String topic, List<String> payloadTypes) {
        // The topic is checked before the lookup, so a null or empty topic yields
        // RtsOpResultParamError even when the meeting is unknown.
        if (TextUtils.isEmpty(topic)) {
            return RtsPackage.RtsOpResult.RtsOpResultParamError;
        }

        RtsStream rts = MeetingMgr.findMeeting(meetingId);
        if (rts == null) {
            LogCatUtil.error(TAG, "[subscribe] error, no stream for " + meetingId);
            return RtsPackage.RtsOpResult.RtsOpResultRtsNotExist;
        }

        // This behaves the same as the four-argument overload called with params set to null.
        return rts.subscribe(topic, payloadTypes, null);
    }

    @Override
    public RtsPackage.RtsOpResult unsubscribe(String meetingId, String topic) {
        // The check order matches subscribe: a bad topic wins over a missing stream.
        if (TextUtils.isEmpty(topic)) {
            return RtsPackage.RtsOpResult.RtsOpResultParamError;
        }

        RtsStream rts = MeetingMgr.findMeeting(meetingId);
        if (rts == null) {
            LogCatUtil.error(TAG, "[unsubscribe] error, no stream for " + meetingId);
            return RtsPackage.RtsOpResult.RtsOpResultRtsNotExist;
        }

        return rts.unsubscribe(topic);
    }

    @Override
    public RtsPackage.RtsOpResult subscribe(String meetingId, String topic, List<String> payloadTypes, Map<String, String> params) {
        if (TextUtils.isEmpty(topic)) {
            return RtsPackage.RtsOpResult.RtsOpResultParamError;
        }

        RtsStream rts = MeetingMgr.findMeeting(meetingId);
        if (rts == null) {
            LogCatUtil.error(TAG, "[subscribe] error, no stream for " + meetingId);
            return RtsPackage.RtsOpResult.RtsOpResultRtsNotExist;
        }

        return rts.subscribe(topic, payloadTypes, params);
    }
}
