/*
 * Adds no members; it gives NativeResultCallback its own distinct type.
 */
package com.beldanex.fans.foundation.gallery;

import com.beldanex.fans.framework.NativeResultCallback;

@FunctionalInterface
public interface QuerySaveGalleryThemeDraftCallback extends NativeResultCallback {}
