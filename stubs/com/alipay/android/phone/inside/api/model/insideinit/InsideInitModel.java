// Stand-in for the Alipay inside SDK's start request.
package com.alipay.android.phone.inside.api.model.insideinit;

public class InsideInitModel {
    private boolean thirdPartyApp;

    public void setThirdPartyApp(boolean thirdPartyApp) {
        this.thirdPartyApp = thirdPartyApp;
    }

    public boolean isThirdPartyApp() {
        return thirdPartyApp;
    }
}
