// Stand-in for the SecurityGuard SDK's static data encryption component: encrypts text with a key
// kept in the security image.
package com.alibaba.wireless.security.open.staticdataencrypt;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataEncryptComponent {
    String staticSafeEncrypt(int algorithm, String key, String data, String authCode) throws SecException;

    String staticSafeDecrypt(int algorithm, String key, String data, String authCode) throws SecException;
}
