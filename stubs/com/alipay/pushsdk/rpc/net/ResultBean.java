// Stand-in for the push SDK's report result: success flag and result code.
package com.alipay.pushsdk.rpc.net;

public class ResultBean {
    public boolean success;
    public String code;
}
