package com.netease.insightar.core.loader.model.response;

/**
 * Algorithm packages downloaded together as one task.
 */
public class AlgoPackageBatch {
    private AlgoPackage[] packages;

    public AlgoPackage[] getPackages() {
        return packages;
    }

    public void setPackages(AlgoPackage[] packages) {
        this.packages = packages;
    }
}
