/*
 * Lets a listener answer a suspected infinite loop in a named method with an ACTION.
 */
package com.ant.mobile.aspect.runtime.interfaces;

public abstract class InfiniteLoopListener {
    public abstract ACTION maybeInfiniteLoop(String fullMethodName);

    public enum ACTION {
        NONE,
        SKIP_PROXY_DISPATCH
    }
}
