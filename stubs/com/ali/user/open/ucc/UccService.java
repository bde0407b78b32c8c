// Stand-in for the member SDK's UCC service: trust login by site, with a data provider per site.
package com.ali.user.open.ucc;

import java.util.Map;

public interface UccService {
    void setUccDataProvider(String site, UccDataProvider provider);

    void trustLogin(String site, Map<String, String> params, UccCallback callback);
}
