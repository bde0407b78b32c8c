/*
 * Supplies one shared ResourceImpl, created when the class loads.
 */
package com.beldanex.fans.remas;

public class ResourceManagerFactory {

    private static ResourceManager defaultManager = new ResourceImpl();

    public static ResourceManager getDefault() {
        return defaultManager;
    }
}
