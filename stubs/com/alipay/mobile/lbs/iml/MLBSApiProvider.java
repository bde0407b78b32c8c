// Stand-in for the mPaaS location API's default provider. Location is not rebuilt: it provides
// nothing.
package com.alipay.mobile.lbs.iml;

import com.alipay.mobile.lbs.api.IMLBSApiProvider;

public class MLBSApiProvider implements IMLBSApiProvider {
}
