// Stand-in for the InsightAR SDK's task of the device support check (see BaseTask).
package com.netease.insightar.core.loader.task;

import com.netease.insightar.core.loader.model.request.DeviceCheckParams;
import com.netease.insightar.core.loader.model.request.DeviceInfo2;

public class DeviceSupportTask extends BaseTask {
    public DeviceSupportTask(DeviceInfo2 deviceInfo, DeviceCheckParams params, long time) {
        super(time);
    }
}
