/*
 * Element-less marker annotation kept only in source; compiled classes never carry it.
 */
package com.beldanex.fans.remas.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class PermissionConstants {
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionGroup {
    }
}
