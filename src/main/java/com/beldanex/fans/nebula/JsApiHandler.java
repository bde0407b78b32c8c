package com.beldanex.fans.nebula;

/**
 * A JS API handler of the Kotlin family: an EventHandler, so JsapiPlugin's handler map takes it by
 * action name like the Java handlers.
 */
public interface JsApiHandler extends EventHandler {
}
