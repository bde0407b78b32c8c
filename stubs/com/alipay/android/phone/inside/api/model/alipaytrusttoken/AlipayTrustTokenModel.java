// Stand-in for the Alipay inside SDK's request for a trust token for a site.
package com.alipay.android.phone.inside.api.model.alipaytrusttoken;

public class AlipayTrustTokenModel {
    private String site;

    public void setSite(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }
}
