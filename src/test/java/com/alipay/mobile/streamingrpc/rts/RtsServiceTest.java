/*
 * Drives the RTS service from RtsServiceFactory through its public calls and checks only result
 * codes and session states. A Recorder listener collects each state change, so a test can wait for
 * the offline state and then inspect the latest one. Sessions are keyed by the RTS type string,
 * and each test uses its own type string.
 */
package com.alipay.mobile.streamingrpc.rts;

import static org.junit.Assert.assertEquals;

import com.alipay.mobile.streamingrpc.rts.api.RtsCommonInfo;
import com.alipay.mobile.streamingrpc.rts.api.RtsEventListener;
import com.alipay.mobile.streamingrpc.rts.api.RtsMessage;
import com.alipay.mobile.streamingrpc.rts.api.RtsPackage;
import com.alipay.mobile.streamingrpc.rts.api.RtsService;
import com.alipay.mobile.streamingrpc.rts.api.RtsServiceFactory;
import com.alipay.mobile.streamingrpc.rts.api.RtsStream;
import com.alipay.mobile.streamingrpc.rts.api.RtsTopicState;
import com.alipay.mobile.streamingrpc.rts.api.RtsUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One session per RTS type. A second connect while the first still lives is refused; once the
 * first has gone offline (the long link is unavailable) the type is free again. A message sent on an
 * offline session is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RtsServiceTest {

    /**
     * Listener that keeps only state changes and ignores messages and topic states. The
     * copy-on-write list lets the test thread scan states while callbacks append to it.
     */
    private static final class Recorder implements RtsEventListener {
        final List<RtsPackage.RtsState> states = new CopyOnWriteArrayList<>();

        public void onMessage(RtsMessage msg) {
        }

        public void onStateChanged(RtsPackage.RtsState newState, String extInfo) {
            states.add(newState);
        }

        public void onTopicState(RtsTopicState topicState) {
        }

        /**
         * Polls every 20 ms, up to 1000 times (about 20 seconds), and returns quietly on timeout;
         * if offline never arrives, the caller's next assertion is what fails.
         */
        void awaitOffline() throws InterruptedException {
            for (int i = 0; i < 1000 && !states.contains(RtsPackage.RtsState.RtsStateOffline); i++) {
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void secondSessionOfATypeWaitsUntilTheFirstIsOffline() throws Exception {
        RtsService service = RtsServiceFactory.getRtsService();
        Recorder first = new Recorder();
        assertEquals(RtsPackage.RtsOpResult.RtsOpResultNone,
                service.connect("serviceLive", new RtsUserInfo("u1"), new RtsCommonInfo(null, null), first));
        // A connect for the same type while the first session still lives is refused with a state
        // error.
        assertEquals(RtsPackage.RtsOpResult.RtsOpResultRtsStateError,
                service.connect("serviceLive", new RtsUserInfo("u2"), new RtsCommonInfo(null, null), new Recorder()));

        first.awaitOffline();
        // Offline must be the latest state, not merely one seen earlier.
        assertEquals(RtsPackage.RtsState.RtsStateOffline, first.states.get(first.states.size() - 1));
        assertEquals(RtsStateType.SessionStateOffline, service.state("serviceLive"));
        // Sending on the offline session is refused with the same state error code that a second
        // connect gets.
        assertEquals(RtsPackage.RtsOpResult.RtsOpResultRtsStateError,
                service.send("serviceLive", new RtsMessage("u9", "text", okio.ByteString.encodeUtf8("hi"))));

        Recorder second = new Recorder();
        assertEquals(RtsPackage.RtsOpResult.RtsOpResultNone,
                service.connect("serviceLive", new RtsUserInfo("u2"), new RtsCommonInfo(null, null), second));
        second.awaitOffline();
    }

    @Test
    public void leavingARefusedStreamKeepsTheLiveOneRegistered() {
        RtsService service = RtsServiceFactory.getRtsService();
        assertEquals(RtsPackage.RtsOpResult.RtsOpResultNone,
                service.connect("serviceKeep", new RtsUserInfo("u1"), new RtsCommonInfo(null, null), new Recorder()));
        // This stream is built for connect but refused at start, and leaving it must not
        // unregister the session that holds the type.
        RtsStream refused = service.newStreamForConnect("serviceKeep", new RtsUserInfo("u2"), new RtsCommonInfo(null, null));
        assertEquals(RtsPackage.RtsOpResult.RtsOpResultRtsStateError, refused.start(new Recorder()));
        refused.leave();
        // The connect is still refused, so the live session kept its registration; the final leave
        // frees the type.
        assertEquals(RtsPackage.RtsOpResult.RtsOpResultRtsStateError,
                service.connect("serviceKeep", new RtsUserInfo("u3"), new RtsCommonInfo(null, null), new Recorder()));
        service.leave("serviceKeep");
    }

    @Test
    public void joinWithATruncatedTokenIsAParamErrorNotACrash() {
        // "QUJDR" is "QUJDRA" ("ABCD" in Base64) with its last character cut off.
        assertEquals(RtsPackage.RtsOpResult.RtsOpResultFail, RtsServiceFactory.getRtsService()
                .join("serviceJoin", new RtsUserInfo("u1"), new RtsCommonInfo("QUJDR", null), new Recorder()));
    }
}
