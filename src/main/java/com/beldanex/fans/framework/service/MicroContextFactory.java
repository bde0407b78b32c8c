package com.beldanex.fans.framework.service;

import com.beldanex.fans.framework.DefaultMicroContext;
import com.beldanex.fans.framework.MicroContext;

public class MicroContextFactory {

    /**
     * The holder class is only initialized on the first getInstance call, so the context is built
     * lazily and the JVM's class-init locking makes it happen once.
     */
    private static class Holder {
        // warning: you must use init-on-demand holder class idiom to get lazy load, general attributes cant get this point
        private static MicroContext instance = new DefaultMicroContext();
    }

    private MicroContextFactory() {
    }

    public static MicroContext getInstance() {
        return Holder.instance;
    }

}
