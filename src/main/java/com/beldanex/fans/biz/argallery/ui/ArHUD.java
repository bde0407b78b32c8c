/*
 * Keeps at most one HUD dialog on screen at a time, for an item of audio, video, image or text
 * type, and tracks it in a static field. show closes any current HUD, picks the dialog class for
 * the type through HUDDialogFactory and remembers the new dialog. dismiss closes and forgets it,
 * and isDismissed reports whether no dialog is tracked.
 */
package com.beldanex.fans.biz.argallery.ui;

import android.content.Context;

import com.beldanex.fans.biz.argallery.ui.dialog.HUDDialog;
import com.beldanex.fans.biz.argallery.ui.dialog.HUDDialogFactory;
import com.beldanex.fans.uiwidget.dialog.FansDialog;

public class ArHUD {

    public static final String TYPE_AUDIO = "AUDIO";
    public static final String TYPE_VIDEO = "VIDEO";
    public static final String TYPE_IMAGE = "IMAGE";
    public static final String TYPE_TEXT = "TEXT";

    private static HUDDialog dialog;

    public static void show(Context context, String type, String coverUrl, String uri, String title, String content) {
        // The old HUD is closed first, so a call with an unknown type still leaves no HUD on
        // screen.
        dismiss();
        CollectionItem item = new CollectionItem();

        item.setType(type);
        item.setCoverUrl(coverUrl);
        item.setUri(uri);
        item.setTitle(title);
        item.setContent(content);
        Class<? extends HUDDialog> hudDialogClz = HUDDialogFactory.getDialogClass(item);
        if (hudDialogClz == null) {
            return;
        }
        dialog = (HUDDialog) new FansDialog.FansDialogBuilder(hudDialogClz, context)
                .setPageName("hud")
                .setTag("hud")
                .build();
        dialog.setData(item);
        HUDDialog shown = dialog;
        // A HUD closed by its own button or by cancelling is forgotten too, unless a newer one
        // has replaced it.
        dialog.setOnDismissListener(d -> {
            if (dialog == shown) {
                dialog = null;
            }
        });
        dialog.show();

    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static boolean isDismissed() {
        return dialog == null;
    }

}
