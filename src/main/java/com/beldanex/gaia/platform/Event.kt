/*
 * Describes an app lifecycle or navigation event: its kind, an optional timestamp and optional
 * string parameters.
 */
package com.beldanex.gaia.platform

internal class Event(val eventType: EventType, val timeStamp: Long?, val params: Map<String, String>?) {
    internal enum class EventType {
        ColdStartup,
        HotStartup,
        BecomeActive,
        EnterBackground,
        NetworkChanged,
        AgreeUserPrivacy,
        HomeTabChanged,
        PageChanged;
    }
}
