/*
 * Session state codes, each with a fixed int returned by value(). Ignore, error and init are
 * negative, and SessionStateNum's 5 equals the count of codes 0 to 4.
 */
package com.alipay.mobile.streamingrpc.rts;

public enum RtsStateType {
    SessionStateignore(-3),
    SessionStateError(-2),
    SessionStateInit(-1),
    SessionStateConnecting(0),
    SessionStateOnline(1),
    SessionStateReConnecting(2),
    SessionStateOffline(3),
    SessionStateStart(4),
    SessionStateNum(5);

    private int state;

    private RtsStateType(int state){
        this.state = state;
    }

    public int value() {
        return state;
    }
}
