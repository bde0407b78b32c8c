// Stand-in for the Alipay inside SDK's trust-login provider: the host app supplies login info.
package com.alipay.android.phone.inside.api.alipaytokentrustlogin;

import android.os.Bundle;

public interface IAlipayTrustLoginProvider {
    Bundle getAlipayTokenTrustLoginInfo();
}
