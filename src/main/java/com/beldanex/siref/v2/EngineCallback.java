/*
 * Hears a v2 engine session (EngineLoader2): its load states, the moment to register script
 * modules, and the resource step of a package (nothing to load by default).
 */
package com.beldanex.siref.v2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.beldanex.siref.EngineLoadState;
import com.beldanex.siref.ModuleRegistry;

public interface EngineCallback {
    void onEngineLoadStateChanged(@NonNull EngineLoadState state, @Nullable String msg);

    void registerModules(@NonNull ModuleRegistry registry);

    default void onLoadResource(@NonNull String pid) {
    }
}
