/*
 * One answer of Attribute.getDevice: the device identifier and the code of the path that gave it
 * (10000 MSA, 10001 IMEI, 10002 cached).
 */
package com.beldanex.fans.foundation.attribute

data class DeviceIdResult(val device: String?, val code: Int)
