package com.netease.insightar.commonbase.widgets.customview;

import android.view.View;

/**
 * Listeners of the selectable strips.
 */
public final class SelectViewListeners {
    private SelectViewListeners() {
    }

    public interface OnItemSelectedListener {
        /** The view may be null while the chosen item is not laid out yet. */
        void onItemSelected(View view, int position);
    }
}
