// Stand-in for the InsightAR SDK's parameters of the device support check.
package com.netease.insightar.core.loader.model.request;

public class DeviceCheckParams {
}
