// Stand-in for the member SDK's UCC data provider: the host app hands out the user's token.
package com.ali.user.open.ucc;

import com.ali.user.open.core.callback.MemberCallback;

public interface UccDataProvider {
    void getUserToken(String site, MemberCallback<String> callback);
}
