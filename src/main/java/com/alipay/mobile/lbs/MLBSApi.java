/*
 * Enum singleton holding the active IMLBSApiProvider: a MLBSApiProvider by default, replaceable
 * via api(provider), which returns the constant for chaining.
 */
package com.alipay.mobile.lbs;

import com.alipay.mobile.lbs.api.IMLBSApiProvider;
import com.alipay.mobile.lbs.iml.MLBSApiProvider;

public enum MLBSApi {
    API;

    private IMLBSApiProvider api;

    MLBSApi() {
        api = new MLBSApiProvider();
    }

    public IMLBSApiProvider api() {
        return this.api;
    }

    public MLBSApi api(IMLBSApiProvider api) {
        this.api = api;
        return this;
    }

}
