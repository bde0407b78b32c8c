/*
 * A public stream handle tied to one rtsType key in the shared meeting manager. start registers
 * the handle under that key, creates an RtsSession and rolls everything back if the session fails
 * to start. The other calls forward to the session, and return a state error or do nothing when no
 * session exists. leave unregisters at once and finishes the session on a background executor.
 * Before start, state reports Offline.
 */
package com.alipay.mobile.streamingrpc.rts;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.common.transport.utils.NetworkAsyncTaskExecutor;
import com.alipay.mobile.streamingrpc.rts.api.RtsCommonInfo;
import com.alipay.mobile.streamingrpc.rts.api.RtsEventListener;
import com.alipay.mobile.streamingrpc.rts.api.RtsMessage;
import com.alipay.mobile.streamingrpc.rts.api.RtsPackage.RtsOpResult;
import com.alipay.mobile.streamingrpc.rts.api.RtsStream;
import com.alipay.mobile.streamingrpc.rts.api.RtsUserInfo;

import java.util.List;
import java.util.Map;

public class RtsStreamImpl implements RtsStream {

    /**
     * A shared registry keyed by rtsType; start and leave add and remove this object under its
     * rtsType.
     */
    private final RtsMeetingMgr MeetingMgr;
    private final RtsMeetingType meetingType;
    private final String rtsType;
    private final RtsUserInfo user;
    private final RtsCommonInfo meetingInfo;
    /**
     * Stays null until start succeeds; set back to null when start fails or when leave's
     * background task ends. Each forwarding method treats null as not started.
     */
    private volatile RtsSession session = null;

    private static final String TAG = "RtsServiceImpl";

    public RtsStreamImpl(RtsMeetingMgr meetingMgr
            , String rts_type
            , RtsUserInfo user
            , RtsMeetingType meetingType
            , RtsCommonInfo meetingInfo) {

        this.MeetingMgr = meetingMgr;
        this.meetingType = meetingType;
        this.rtsType = rts_type;
        this.user = user;
        this.meetingInfo = meetingInfo;
    }

    public RtsStateType state() {
        // Reads the field into a local so the null check and the call use the same reference, even
        // if leave clears the field on another thread in between.
        RtsSession session = this.session;
        if (session == null) {
            return RtsStateType.SessionStateOffline;
        }
        return session.getSessionState();
    }

    public RtsOpResult start(final RtsEventListener listener) {
        // A second start is rejected while a session exists, even if that session was started by
        // this same object.
        if (session != null) {
            LogCatUtil.info(TAG, "[start] error, session already started?, rtsType=" + rtsType);
            return RtsOpResult.RtsOpResultRtsStateError;
        }

        if (listener == null) {
            LogCatUtil.info(TAG, "[start] error, no listener, rtsType=" + rtsType);
            return RtsOpResult.RtsOpResultParamError;
        }

        // Only one stream per rtsType stays registered. If another RtsStreamImpl holds the key and
        // its session is still valid or not yet created, this start fails; if not, that stale entry is removed so
        // this object can register.
        RtsStream stream = MeetingMgr.findMeeting(rtsType);
        if (stream != null && (stream instanceof RtsStreamImpl)) {
            RtsStreamImpl meeting = (RtsStreamImpl) stream;
            RtsSession other = meeting.session;
            if (other == null || other.isValid()) {
                LogCatUtil.info(TAG, "[start] findMeeting conflict<->old meeting still valid , rtsType=" + rtsType);
                return RtsOpResult.RtsOpResultRtsStateError;
            }

            LogCatUtil.info(TAG, "[start] findMeeting, delete dead meeting, rtsType=" + rtsType);
            MeetingMgr.unregisterMeeting(rtsType);
        }

        // Registration comes before the session is created, so every later failure path must
        // unregister again.
        boolean suc = MeetingMgr.registerMeeting(rtsType, this);
        if (!suc) {
            LogCatUtil.info(TAG, "[start] registerMeeting error, rtsType=" + rtsType);
            return RtsOpResult.RtsOpResultRtsStateError;
        }

        RtsCommonInfo info = this.meetingInfo;
        // A null meetingInfo is replaced by RtsCommonInfo built from null, so the session always
        // gets an info object.
        if (this.meetingInfo == null) {
            info = new RtsCommonInfo(null);
        }
        this.session = new RtsSession(this.rtsType, this.user, this.meetingType, info);

        RtsOpResult res = session.start(listener);
        // Only RtsOpResultNone counts as success. Any other result becomes RtsOpResultFail after
        // the key is unregistered and session is cleared, which lets the caller try start again.
        if (res == RtsOpResult.RtsOpResultNone) {
            LogCatUtil.info(TAG, "[start] session start OK, rtsType=" + rtsType);
            return RtsOpResult.RtsOpResultNone;
        }
        LogCatUtil.info(TAG, "[start] session error, rtsType=" + rtsType);

        MeetingMgr.unregisterMeeting(rtsType);
        this.session = null;
        return RtsOpResult.RtsOpResultFail;
    }

    public RtsOpResult send(RtsMessage msg) {
        RtsSession session = this.session;
        if (session == null) {
            return RtsOpResult.RtsOpResultRtsStateError;
        }
        return session.send(msg);
    }

    public RtsOpResult subscribe(String topicName, List<String> payloadTypeWhiteList) {
        RtsSession session = this.session;
        if (session == null) {
            return RtsOpResult.RtsOpResultRtsStateError;
        }
        // The two-argument form passes null as the client reserve map.
        return session.subscribe(topicName, payloadTypeWhiteList, null);
    }
    
    public RtsOpResult subscribe(String topicName, List<String> payloadTypeWhiteList, Map<String, String> clientReserve) {
        RtsSession session = this.session;
        if (session == null) {
            return RtsOpResult.RtsOpResultRtsStateError;
        }
        return session.subscribe(topicName, payloadTypeWhiteList, clientReserve);
    }

    public RtsOpResult unsubscribe(String topicName) {
        RtsSession session = this.session;
        if (session == null) {
            return RtsOpResult.RtsOpResultRtsStateError;
        }
        return session.unsubscribe(topicName);
    }

    /**
     * Returns void, so a call before start is dropped with no signal to the caller.
     */
    public void sendBizStatus(String bizStatus) {
        RtsSession session = this.session;
        if (session == null) {
            return;
        }
        session.sendRtsCmdBizStatusChange(bizStatus);
    }

    public void sendAppStatus(boolean isForeground) {
        RtsSession session = this.session;
        if (session == null) {
            return;
        }
        session.sendRtsCmdAppStatusChange(isForeground);
    }

    public void leave() {

        // session.finish runs on NetworkAsyncTaskExecutor, so leave returns without waiting. The
        // field is cleared only after finish returns normally; if finish throws, the Throwable is
        // logged and session stays set.
        final RtsSession current = session;
        if (current != null) {
            // async leave into 'another' thread

            NetworkAsyncTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        current.finish();
                        session = null;
                    } catch (Throwable e) {
                        LogCatUtil.error(TAG, "[leave] exp:" + e);
                    }
                }
            });
        }
        // Runs right away, when this object holds the key, whether or not a session existed, so
        // the rtsType key is freed before finish has completed.
        if (MeetingMgr.findMeeting(rtsType) == this) {
            MeetingMgr.unregisterMeeting(rtsType);
        }
    }
}
