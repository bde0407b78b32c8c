// Stand-in for the InsightAR service's cloud recognition answer: the product id found.
package com.netease.insightar.core.loader.model.response;

public class CloudRecoResult {
    private String pid;

    public String getPid() {
        return pid;
    }
}
