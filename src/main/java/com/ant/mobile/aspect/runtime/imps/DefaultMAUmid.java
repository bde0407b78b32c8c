/*
 * Supplies an MAUmid whose getUmid always returns null, so callers must cope with no umid.
 */
package com.ant.mobile.aspect.runtime.imps;

import androidx.annotation.Nullable;

import com.ant.mobile.aspect.runtime.interfaces.MAUmid;

public class DefaultMAUmid implements MAUmid {
    @Nullable
    @Override
    public String getUmid() {
        return null;
    }
}
