// Stand-in for the mPaaS long-link sync message: one delivery for a biz, its parts as a JSON array
// in msgData.
package com.alipay.mobile.rome.longlinkservice.syncmodel;

public class SyncMessage {
    public String id;
    public String biz;
    public String userId;
    public String msgData;

    @Override
    public String toString() {
        return "SyncMessage{id=" + id + ", biz=" + biz + ", msgData=" + msgData + "}";
    }
}
