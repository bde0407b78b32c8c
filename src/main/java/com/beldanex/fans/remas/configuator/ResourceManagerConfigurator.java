/*
 * Gives accessors for manager, memory cache and disk cache settings, each of which returns null.
 */
package com.beldanex.fans.remas.configuator;

public class ResourceManagerConfigurator {
	public ResourceManagerConfigurator resourceManager(){
		return null;
	}

	public MemoryCacheConfigurator memoryCache(){
		return null;
	}

	public DiskCacheConfigurator diskCache(){
		return null;
	}
}
