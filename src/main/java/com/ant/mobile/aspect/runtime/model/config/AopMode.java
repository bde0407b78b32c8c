/*
 * Kinds of handling a rule can apply to a hooked call, each with the int that Rule.mode holds.
 */
package com.ant.mobile.aspect.runtime.model.config;

public enum AopMode {
    /**
     * No buried detection logic
     */
    NONE(0),
    /**
     * Gathering and Buried
     */
    WATCH(1),
    /**
     * Interceptor
     */
    INTERCEPTOR(2),
    /**
     * Catching exceptions
     */
    TRY_CATCH(3),
    /**
     * Return empty
     */
    REJECT(4),
    /**
     *Return new instance
     */
    NEW_INSTANCE(5);


    /**
     * Int code for Rule.mode; here it equals the ordinal, from 0 for NONE up to 5 for
     * NEW_INSTANCE.
     */
    public final int value;

    AopMode(int v) {
        value = v;
    }
}
