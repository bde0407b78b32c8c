/*
 * Declares a marker annotation that is kept only in source and is absent at runtime.
 */
package com.beldanex.fans.biz.boyu

@Retention(AnnotationRetention.SOURCE)
annotation class NetworkDelayState
