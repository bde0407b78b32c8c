/*
 * Picks the share dialog manager for a ShareModel by its style string. The styles standard,
 * flaunt, fullscreen and homepage map to V1 standard, flaunt, fullscreen and homepage managers. An
 * empty, null or unknown style falls back to the V2 standard manager.
 */
package com.beldanex.fans.foundation.share;

import android.content.Context;
import android.text.TextUtils;

public class ShareFactory {

    public static ShareManager getShareManagerInstance(Context context, ShareModel shareModel, ShareManager.Listener listener) {
        // shareModel must be non-null. The empty check also keeps a null style out of the string
        // switch, which would throw.
        if (TextUtils.isEmpty(shareModel.style)) {
            return new FansStandardV2ShareManager(context, shareModel, listener);
        }

        switch (shareModel.style) {
            case "standard": {
                return new FansStandardV1ShareManager(context, shareModel, listener);
            }
            case "flaunt": {
                return new FansFlauntShareManager(context, shareModel, listener);
            }
            case "fullscreen": {
                return new FansFullscreenShareManager(context, shareModel, listener);
            }
            case "homepage": {
                return new FansHomepageShareManager(context, shareModel, listener);
            }
            default: {
                return new FansStandardV2ShareManager(context, shareModel, listener);
            }
        }
    }


}
