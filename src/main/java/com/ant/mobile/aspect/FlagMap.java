/*
 * Factory handing out a fresh, empty raw HashMap on every call.
 */
package com.ant.mobile.aspect;

import java.util.HashMap;

public final class FlagMap {
    
    public static final HashMap init() {
        // Initialize a new HashMap with default capacity and load factor
        return new HashMap();
    }
}
