/*
 * Estimates the server's current clock: sample records a server timestamp and the local time it
 * arrived, keeping only strictly newer ack IDs. fixedServerTime then adds the elapsed local time
 * for that same ack ID.
 */
package com.alipay.mobile.streamingrpc.rts;

public class RtsAckDelaySampler {

    private long   sample_msg_id = 0;
    private long   sample_server_time = 0;
    private long   sample_local_time = 0;

    public RtsAckDelaySampler() {
    }

    public long fixedServerTime(long ackID) {
        if (this.sample_msg_id == 0 || this.sample_msg_id != ackID) {
            return 0;
        }
        long now = System.currentTimeMillis();
        // A local clock set back before the sample time yields 0, as does a sample ten minutes old
        // or more.
        if (now < this.sample_local_time) {
            return 0;
        }
        if (now - this.sample_local_time >= 10 * 60 * 1000) {
            return 0;
        }
        // Example: server time 5000 sampled at local time 1000, then queried at local time 1300,
        // gives 5300.
        return this.sample_server_time + now - this.sample_local_time;
    }

    public void sample(long ackID, long server_time) {
        if (ackID == 0 || server_time == 0) {
            return;
        }

        if (this.sample_msg_id >= ackID) {
            return;
        }
        this.sample_msg_id = ackID;
        this.sample_server_time = server_time;
        this.sample_local_time = System.currentTimeMillis();
    }
}
