// Stand-in for the mPaaS logging SDK's AntEvent: a behaviour event (id, biz type, ext params) that
// is handed to the mPaaS logger when sent.
package com.alipay.mobile.common.logging.api.antevent;

import com.mpaas.mas.adapter.api.MPLogger;

import java.util.HashMap;
import java.util.Map;

public class AntEvent {
    private final String eventId;
    private final String bizType;
    private final Map<String, String> extParams;

    private AntEvent(String eventId, String bizType, Map<String, String> extParams) {
        this.eventId = eventId;
        this.bizType = bizType;
        this.extParams = extParams;
    }

    public void send() {
        MPLogger.event(eventId, bizType, extParams);
    }

    public static class Builder {
        private String eventId;
        private String bizType;
        private final Map<String, String> extParams = new HashMap<>();

        public Builder setEventID(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setBizType(String bizType) {
            this.bizType = bizType;
            return this;
        }

        public Builder addExtParam(String key, String value) {
            extParams.put(key, value);
            return this;
        }

        public AntEvent build() {
            return new AntEvent(eventId, bizType, new HashMap<>(extParams));
        }
    }
}
