// Stand-in for the network SDK's sign request: the app key to sign with and the content.
package com.alipay.mobile.common.netsdkextdependapi.security;

public class SignRequest {
    public String appkey;
    public String content;
}
