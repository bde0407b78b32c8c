// Stand-in for the cloud-game SDK's HTTP request protocol (only its corrected server clock is used).
package com.alibaba.cloudgame.service.protocol;

public interface CGHttpRequestProtocol {
    long getCorrectionTimeMillis();
}
