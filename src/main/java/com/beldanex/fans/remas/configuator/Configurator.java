/*
 * Holds cache policy fields: expiry kind, memory caching, background cleanup and meta type.
 */
package com.beldanex.fans.remas.configuator;

public class Configurator {
	ExpireType expireType;
	boolean shouldCacheInMemory;
	boolean shouldRemoveExpiredResourcesWhenEnterBackground;
	String metaType;
}
