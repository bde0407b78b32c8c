// Stand-in for the mPaaS beehive remote-photo data callback handed to grid and list views.
package com.alipay.mobile.beehive.photo.data;

public interface PhotoRpcRunnable {
}
