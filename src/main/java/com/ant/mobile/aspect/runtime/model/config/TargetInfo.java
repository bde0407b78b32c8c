/*
 * Bit flags naming parts of a call. Each value is a distinct power of two, so flags combine with
 * OR, for example STACK | RETURN = 5.
 */
package com.ant.mobile.aspect.runtime.model.config;

public enum TargetInfo {
    NONE(0),
    STACK(1),
    PARAM(1<<1),
    RETURN(1<<2),
    STATUS(1<<4),
    THREAD(1<<5);

    public final int value;
    TargetInfo(int v) {
        value = v;
    }
}
