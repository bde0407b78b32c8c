// Stand-in for the InsightAR service's answer to an ARCode: its id, scanned text, data type and data
// (events for type 1, a link for type 2).
package com.netease.insightar.core.data.http.model;

public class ArCodeResponse<T> {
    private String id;
    private String scanContent;
    private int dataType;
    private T data;

    public static class UrlData {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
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

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
