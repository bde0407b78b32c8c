// Stand-in for the InsightAR SDK's cached ARCode scan: token, time and the scanned code item.
package com.netease.insightar.core.engine.cloud;

public class ArCodeInfo {
    private long time;
    private String token;
    private boolean cachable;
    private CodeItem codeItem;

    public class CodeItem {
        private String dataType;
        private String extra;
        private String id;
        private String scanContent;

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getScanContent() {
            return scanContent;
        }

        public void setScanContent(String scanContent) {
            this.scanContent = scanContent;
        }
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isCachable() {
        return cachable;
    }

    public void setCachable(boolean cachable) {
        this.cachable = cachable;
    }

    public CodeItem getCodeItem() {
        return codeItem;
    }

    public void setCodeItem(CodeItem codeItem) {
        this.codeItem = codeItem;
    }
}
