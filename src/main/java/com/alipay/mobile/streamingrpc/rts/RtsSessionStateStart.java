/*
 * A start state that only passes the meeting type to the base class and reports the name "Start".
 */
package com.alipay.mobile.streamingrpc.rts;

public class RtsSessionStateStart extends RtsSessionStateBase{

    private static final String TAG = "RtsSessionStateStart";

    public RtsSessionStateStart(RtsMeetingType meetingType){
        super(meetingType);
    }

    public final String stateName() {
        return "Start";
    }

}
