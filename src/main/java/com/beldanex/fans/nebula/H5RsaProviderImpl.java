/*
 * Supplies the Nebula container with the public RSA key it asks for. The key is one hard-coded
 * string, so every call returns the same value, and replacing it means a rebuild.
 */
package com.beldanex.fans.nebula;

import com.alipay.mobile.nebula.provider.H5PublicRsaProvider;

/**
 * 安全相关的
 *
 */
public class H5RsaProviderImpl implements H5PublicRsaProvider {

    @Override
    public String getPublicRsa() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4A6KX77S32A8wBEfbePklpJsR78jPaF5V53Y6CosgZ+4LGUk6Ze+hTWu9EdH/Zdrw9QMz6wbgdws65vaKpvr9gi5iOSyVv0DRpSOc8h64Tv9icUwE0vWjRaAqBHoOBuzRqMJlpF+EPy2O+w8fEavEKeuUmaeZA9EjM3CPAyjYW0a5msHdPLMNZiOX9bjqIY+VWzQQM3zKNMuYaK0Klu1EhUqR+TDYX1vqbmP2/+lPZd5Dcf0KdEsQJg8YTCCMtldtjqf4ae7vTPrDulxL4Ps23LycpeLs3uJIYpxtYQBaj9hHdNillYyPSbZvzozxReri9lY4gwDLTvMoNoenNL1awIDAQAB";
    }

}
