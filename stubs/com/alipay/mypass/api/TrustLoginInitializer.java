// Stand-in for the mypass SDK's trust-login initializer contract.
package com.alipay.mypass.api;

import android.content.Context;

public interface TrustLoginInitializer {
    void init(Context context);
}
