/*
 * Keeps a registry of RtsStream objects keyed by rtsType. Register rejects nulls and duplicates,
 * find and unregister look streams up by key, and sendAppStatusChangeForAllMeeting passes the
 * app's foreground flag to every registered stream. Every public method locks the manager itself,
 * so the iteration over the map's values cannot overlap a registration or removal.
 */
package com.alipay.mobile.streamingrpc.rts;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.rts.api.RtsStream;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RtsMeetingMgr {

    private static final String TAG = "RtsMeetingMgr";

    private Map<String, RtsStream> streamMap;

    public RtsMeetingMgr() {
        streamMap = Collections.synchronizedMap(new HashMap<String, RtsStream>());
    }

    /**
     * 查找业务流对象
     */
    public synchronized RtsStream findMeeting(String rtsType) {
        if (rtsType == null) {
            return null;
        }
        return streamMap.get(rtsType);
    }

    /**
     * 注册业务流
     * @param rtsType 业务流ID
     * @param rtsStream 业务流对象
     */
    public synchronized boolean registerMeeting(String rtsType, RtsStream rtsStream) {
        // Registration is first-come: a second stream for an existing rtsType returns false and
        // leaves the first one registered.
        if (rtsType == null || rtsStream == null) {
            return false;
        }
        RtsStream rtsStreamExist = streamMap.get(rtsType);

        if (rtsStreamExist != null) {
            LogCatUtil.info(TAG, "[registerMeeting] Fail, meeting exists. rtsType = " + rtsType);
            return false;
        }
        streamMap.put(rtsType, rtsStream);
        LogCatUtil.info(TAG, "[registerMeeting] OK. rtsType = " + rtsType);
        return true;
    }

    /**
     * 更新业务流的APP状态
     */
    public synchronized void sendAppStatusChangeForAllMeeting(boolean bFront) {
        // Any Throwable from one stream is logged and ends the loop, so streams after the failing
        // one get no update.
        try {
            if (streamMap != null && !streamMap.isEmpty()) {
                for (RtsStream stream : streamMap.values()) {
                    stream.sendAppStatus(bFront);
                }
            }
        } catch (Throwable e) {
            LogCatUtil.warn(TAG, "sendAppStatusChangeForAllMeeting ex=" + e.toString());
        }
    }

    /**
     * 取消注册业务流
     */
    public synchronized void unregisterMeeting(String rtsType) {
        if (streamMap.remove(rtsType) != null) {
            LogCatUtil.info(TAG, "[unregisterMeeting] OK. rtsType = " + rtsType);
        } else {
            LogCatUtil.info(TAG, "[unregisterMeeting] Fail, meeting not found. rtsType = " + rtsType);
        }
    }
}
