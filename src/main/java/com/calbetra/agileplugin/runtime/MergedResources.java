/*
 * Extends Resources over the plugin's asset manager. getText and getValue retry in the host's
 * resources when the plugin's own lookup throws NotFoundException, and getIdentifier retries when
 * the plugin's lookup returns 0. With no host resources, the plugin's result or exception stands.
 */
package com.calbetra.agileplugin.runtime;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.calbetra.agileplugin.AgilePlugin;

/** A plugin's resources; an id the plugin does not have is looked up in the host's. */
public class MergedResources extends Resources {
    private final Resources mHostResources;
    private final AgilePlugin mPlugin;

    public MergedResources(AssetManager assets, DisplayMetrics metrics, Configuration config,
                           Resources hostResources, AgilePlugin plugin) {
        super(assets, metrics, config);
        mHostResources = hostResources;
        mPlugin = plugin;
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        try {
            return super.getText(id);
        } catch (NotFoundException e) {
            if (mHostResources == null) {
                throw e;
            }
            return mHostResources.getText(id);
        }
    }

    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        try {
            super.getValue(id, outValue, resolveRefs);
        } catch (NotFoundException e) {
            if (mHostResources == null) {
                throw e;
            }
            mHostResources.getValue(id, outValue, resolveRefs);
        }
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        int id = super.getIdentifier(name, defType, defPackage);
        // 0 means the plugin has no such name, e.g. a name only the host defines; the host's id is
        // returned then, and 0 stays 0 if neither has it.
        return id != 0 || mHostResources == null ? id : mHostResources.getIdentifier(name, defType, defPackage);
    }
}
