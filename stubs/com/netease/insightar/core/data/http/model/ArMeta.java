// Stand-in for the InsightAR service's remote settings of the app.
package com.netease.insightar.core.data.http.model;

public class ArMeta {
    private boolean trackEnabled;
    private boolean statsEnabled;
    private String serverConfig;
    private int recoMode;
    private String uploadConfig;
    private long certKey;
    private String certData;

    public boolean isTrackEnabled() {
        return trackEnabled;
    }

    public void setTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
    }

    public boolean isStatsEnabled() {
        return statsEnabled;
    }

    public void setStatsEnabled(boolean statsEnabled) {
        this.statsEnabled = statsEnabled;
    }

    public String getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(String serverConfig) {
        this.serverConfig = serverConfig;
    }

    public int getRecoMode() {
        return recoMode;
    }

    public void setRecoMode(int recoMode) {
        this.recoMode = recoMode;
    }

    public String getUploadConfig() {
        return uploadConfig;
    }

    public void setUploadConfig(String uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    public long getCertKey() {
        return certKey;
    }

    public void setCertKey(long certKey) {
        this.certKey = certKey;
    }

    public String getCertData() {
        return certData;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }
}
