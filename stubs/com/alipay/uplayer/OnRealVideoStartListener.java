// Stand-in for the uplayer SDK's OnRealVideoStartListener: told when the first frame is shown.
package com.alipay.uplayer;

public interface OnRealVideoStartListener {
    void onRealVideoStart(int arg1, int arg2);
}
