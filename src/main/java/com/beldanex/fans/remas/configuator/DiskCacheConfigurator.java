/*
 * Groups disk cache limits: maximum age, maximum size and meta type.
 */
package com.beldanex.fans.remas.configuator;

public class DiskCacheConfigurator {
	long maximumAge;
	int maximumSize;
	String metaType;
}
