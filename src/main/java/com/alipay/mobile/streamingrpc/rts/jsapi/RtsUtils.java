/*
 * Static helpers that convert between the bridge's fastjson objects and the service's
 * RtsCommonInfo, RtsMessage and RtsUserInfo types, in both directions. The classes share no state.
 */
package com.alipay.mobile.streamingrpc.rts.jsapi;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.streamingrpc.rts.api.RtsCommonInfo;
import com.alipay.mobile.streamingrpc.rts.api.RtsMessage;
import com.alipay.mobile.streamingrpc.rts.api.RtsPackage;
import com.alipay.mobile.streamingrpc.rts.api.RtsUserInfo;

import okio.ByteString;

public class RtsUtils {

    public static RtsCommonInfo getRtsCommonInfo(JSONObject c) {
        // getLongValue gives 0 for a missing low_msg_id or high_msg_id. The options value is
        // always fixed at 2.
        RtsCommonInfo commonInfo = new RtsCommonInfo(c.getString("token"), c.getLongValue("low_msg_id"), c.getLongValue("high_msg_id"));
        commonInfo.setOptions(2);
        return commonInfo;
    }

    public static RtsMessage getRtsMessage(JSONObject msg) {
        int prio = msg.getIntValue("prio");
        int type = msg.getIntValue("type");
        try {
            // Any prio other than the low value becomes high. Any type that is neither the private
            // nor the meeting value becomes a topic message, so an absent field (read as 0) is
            // mapped the same way unless 0 equals one of those values.
            return new RtsMessage(prio == RtsPackage.MessagePrio.MessagePrioLow.prio() ? RtsPackage.MessagePrio.MessagePrioLow : RtsPackage.MessagePrio.MessagePrioHigh,
                    type == RtsPackage.MessageType.MessageTypePrivate.type() ? RtsPackage.MessageType.MessageTypePrivate :
                            (type == RtsPackage.MessageType.MessageTypeMeeting.type() ? RtsPackage.MessageType.MessageTypeMeeting : RtsPackage.MessageType.MessageTypeTopic),
                    msg.getString("remote_id"),
                    msg.getString("payload_type"),
                    ByteString.of(msg.getString("payload").getBytes("UTF-8")),
                    msg.getString("biz_id"));
        } catch (Throwable ex) {
            // Any failure is turned into null, including a missing payload, whose getString
            // returns null and so fails on getBytes.
            return null;
        }

    }

    public static RtsUserInfo getRtsUserInfo(JSONObject u) {
        String principalId = u.getString("principalId");
        // Only principalId is read from the user object; other fields are ignored.
        return new RtsUserInfo(principalId);
    }

    public static JSONObject putRtsMessage(RtsMessage msg) {
        JSONObject o = new JSONObject();
        o.put("msg_id", msg.getMsgID());
        o.put("prio", msg.getPrio().prio());
        o.put("type", msg.getType().type());
        o.put("remote_id", msg.getRemoteID());
        o.put("payload_type", msg.getPayloadType());
        // The payload is decoded as UTF-8, the same charset getRtsMessage uses to encode outgoing
        // payloads.
        o.put("payload", msg.getPayload().utf8());
        // biz_id is left out of the object entirely when absent, rather than sent as null.
        if (msg.getBizID() != null) {
            o.put("biz_id", msg.getBizID());
        }
        return o;
    }
}
