// Stand-in for the DexAOP weaver's stub interface for Activity.onRequestPermissionsResult: the
// original body of a woven override, called at the end of the chain.
package com.alipay.dexaop.stub.android.app;

public interface Activity_onRequestPermissionsResult_int$ArjavalangString$Arint_stub {
    void __onRequestPermissionsResult_stub(int requestCode, String[] permissions, int[] grantResults);
}
