// Stand-in for the member SDK's UCC (unified login) callback.
package com.ali.user.open.ucc;

import java.util.Map;

public interface UccCallback {
    void onSuccess(String site, Map map);

    void onFail(String site, int code, String message);
}
