// Stand-in for the Youku player SDK's DRM settings: the key index and the playback-control auth code.
package com.youku.playerservice.axp;

public class DrmConfig {
    public final String keyIndex;
    public final String authCode;

    public DrmConfig(String keyIndex, String authCode) {
        this.keyIndex = keyIndex;
        this.authCode = authCode;
    }
}
