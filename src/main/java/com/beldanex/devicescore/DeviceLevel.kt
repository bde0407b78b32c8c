/*
 * Device performance tiers; UNINITIALIZED means no level computed or loaded yet.
 */
package com.beldanex.devicescore

enum class DeviceLevel {
    UNINITIALIZED, LOW, MID, HIGH
}
