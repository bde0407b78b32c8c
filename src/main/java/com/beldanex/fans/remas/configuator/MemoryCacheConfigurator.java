/*
 * Groups the memory cache's maximum size and meta type.
 */
package com.beldanex.fans.remas.configuator;

public class MemoryCacheConfigurator {
	int maximumSize;
	String metaType;
}
