/*
 * Maps an item's type string to the HUD dialog subclass that shows it.
 */
package com.beldanex.fans.biz.argallery.ui.dialog;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.beldanex.fans.biz.argallery.ui.ArHUD;
import com.beldanex.fans.biz.argallery.ui.CollectionItem;

public class HUDDialogFactory {

    /**
     * Returns null for a null item, an empty type, or any type other than the four exact,
     * case-sensitive ArHUD constants; ArHUD.show then shows nothing.
     */
    public static Class<? extends HUDDialog> getDialogClass(@Nullable CollectionItem item) {
        if (item == null || TextUtils.isEmpty(item.getType())) {
            return null;
        }
        String type = item.getType();
        if (ArHUD.TYPE_AUDIO.equals(type)) {
            return AudioHUDDialog.class;
        }
        if (ArHUD.TYPE_VIDEO.equals(type)) {
            return VideoHUDDialog.class;
        }
        if (ArHUD.TYPE_IMAGE.equals(type)) {
            return ImageHUDDialog.class;
        }
        if (ArHUD.TYPE_TEXT.equals(type)) {
            return TextHUDDialog.class;
        }
        return null;
    }
}
