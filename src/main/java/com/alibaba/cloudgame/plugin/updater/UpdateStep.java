package com.alibaba.cloudgame.plugin.updater;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Where a plugin update pass ended. A wait step leaves loading open (a newer zip is still on its
 * way); the other steps end it: nothing to update, an error, or a device the update config
 * excludes.
 */
public enum UpdateStep {
    DOWNLOADING,
    NO_UPDATE,
    UPDATE_SUCCESS,
    REQUEST_ERROR,
    CONFIG_ERROR,
    DOWNLOAD_ERROR,
    BLACKLIST;

    public static final Set<UpdateStep> WAIT_STEP = Collections.unmodifiableSet(EnumSet.of(DOWNLOADING));
    public static final Set<UpdateStep> IGNORE_STEP = Collections.unmodifiableSet(EnumSet.of(NO_UPDATE));
    public static final Set<UpdateStep> ERROR_STEP = Collections.unmodifiableSet(EnumSet.of(REQUEST_ERROR, CONFIG_ERROR, DOWNLOAD_ERROR));
    public static final Set<UpdateStep> BLACKLIST_STEP = Collections.unmodifiableSet(EnumSet.of(BLACKLIST));
}
