package com.netease.insightar.sdk.view.adapter;

import android.view.View;

/**
 * Callbacks of the sticker lists' adapters.
 */
public final class AdapterCallbacks {
    private AdapterCallbacks() {
    }

    public interface OnItemClickListener {
        /** The object is the row's item, or null for the "more" entry. */
        void onItemClick(View view, Object object, int position);
    }
}
