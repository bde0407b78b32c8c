/*
 * Lets the host rewrite a URL's host from headers and choose double-channel mode.
 */
package com.youku.uplayer;

import java.util.Map;

public interface OnPlayerHostListener {
    public String getHost(String oldUrl, Map<String, String> headers);

    public boolean isDoubleChannelEnable(Map<String, String> headers);
}
