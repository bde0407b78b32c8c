// Stand-in for the mPaaS location SDK's custom provider contract, which LBSLocationCustomManager
// loads by class name.
package com.alipay.mobile.common.lbs;

public interface LBSLocationCustomInterface {
    LBSLocation getLBSLocation(LBSLocationRequest request);
}
