// Stand-in for the security SDK's signer that the xmedia adapter calls under an obfuscated name:
// the Security Guard is not here, so every request fails with the colour "unavailable".
package vc;

import com.alipay.mobile.common.netsdkextdependapi.security.SignRequest;
import com.alipay.mobile.common.netsdkextdependapi.security.SignResult;

public class b_2 {
    public static SignResult h(SignRequest request) {
        return new SignResult(false, null, "unavailable");
    }
}
