// Stand-in for the cloud-game SDK's log helper: appends the last part and logs the built message.
package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.utils.LogUtil;

public class LogHelper {
    public static void log(MessageBuilder message, Object last, String tag) {
        LogUtil.e(tag, message.append(last).toString());
    }
}
