// Stand-in for the Taobao downloader's connection interface: one HTTP exchange that the download
// engine opens, sends and reads.
package com.taobao.downloader.inner;

import java.io.IOException;

public interface INetConnection {
    void openConnection(String method, String url, int connTimeout, int soTimeout, boolean followRedirects) throws IOException;

    void addRequestProperty(String key, String value);

    void setBody(String type, byte[] body) throws IOException;

    void connect() throws IOException;

    String getHeaderField(String key);

    int getResponseCode() throws IOException;

    int read(byte[] buf) throws IOException;

    void disconnect();
}
