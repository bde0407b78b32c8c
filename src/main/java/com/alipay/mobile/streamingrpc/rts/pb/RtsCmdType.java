/*
 * Lists the command kinds of this protocol, mostly as request/response pairs, each tied to the
 * explicit number that getValue returns for Wire encoding.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.ProtoEnum;

public enum RtsCmdType implements ProtoEnum {
    CONNECT_REQ(0),
    CONNECT_RES(1),
    RECONNECT_REQ(2),
    RECONNECT_RES(3),
    CREATE_MEETING_REQ(4),
    CREATE_MEETING_RES(5),
    JOIN_MEETING_REQ(6),
    JOIN_MEETING_RES(7),
    REJOIN_MEETING_REQ(8),
    REJOIN_MEETING_RES(9),
    CLOSE_MEETING(10),
    CLIENT_MSG(11),
    CLIENT_ACK(12),
    SERVER_MSG(13),
    SERVER_ACK(14),
    LEAVE(15),
    KICK_OUT(16),
    PING(17),
    PONG(18),
    SUBSCRIBE_REQ(19),
    SUBSCRIBE_RES(20),
    UNSUBSCRIBE_REQ(21),
    UNSUBSCRIBE_RES(22),
    APP_STATUS_CHANGE(23),
    BIZ_STATUS_CHANGE(24);

    /**
     * The number sent on the wire. It is given explicitly rather than taken from ordinal(), so a
     * new command needs an unused number, such as 25.
     */
    private final int value;

    private RtsCmdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
