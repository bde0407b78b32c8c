package com.alibaba.cloudgame.plugin.network;

import java.util.Collections;
import java.util.List;

/** The answer of one DNS lookup: the host and its addresses (empty when it could not be resolved). */
public class DnsResponse {
    public final String host;
    public final List<String> ips;

    public DnsResponse(String host, List<String> ips) {
        this.host = host;
        this.ips = ips == null ? Collections.emptyList() : ips;
    }

    public boolean isSuccess() {
        return !ips.isEmpty();
    }
}
