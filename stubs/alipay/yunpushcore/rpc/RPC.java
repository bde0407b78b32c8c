// Stand-in for the mPaaS push core's RPC settings: the mpaasapi host of the manifest
// (<meta-data android:name="mpaasapi">).
package alipay.yunpushcore.rpc;

import android.content.Context;

import com.alipay.pushsdk.util.PushUtil;

public class RPC {
    public static String getMpaasapi(Context context) {
        return PushUtil.getMetaData(context, "mpaasapi");
    }
}
