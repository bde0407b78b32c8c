/*
 * The kinds of RTS stream, listed from RAW through MAX.
 */
package com.alipay.mobile.streamingrpc.rts;

public enum RtsMeetingType {

    RAW,
    CREATE, // 创建会议的rts流
    JOIN,  // 加入会议的rts流
    MAX,
}
