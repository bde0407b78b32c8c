/*
 * Shows an item's title and content as scrollable text in the HUD, and logs its exposure and the
 * click on dismissal.
 */
package com.beldanex.fans.biz.argallery.ui.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.foundation.logger.SpmManager;

public class TextHUDDialog extends HUDDialog {

    private NestedScrollView nsv;

    private TextView titleTv;

    private TextView contentTv;

    @Override
    protected void initViews(View mainView) {
        super.initViews(mainView);
        nsv = mainView.findViewById(R.id.hud_nsv);
        titleTv = mainView.findViewById(R.id.hud_nsv_title);
        contentTv = mainView.findViewById(R.id.hud_nsv_content);
        // Without an item, the scroll view keeps the state the layout gave it and no exposure is
        // logged.
        if (collectionItem == null) {
            return;
        }
        nsv.setVisibility(View.VISIBLE);
        // An empty title leaves the layout's title text in place, while any non-null content, even
        // an empty one, replaces the content text.
        if (collectionItem != null && !StringUtils.isEmpty(collectionItem.getTitle())) {
            titleTv.setText(collectionItem.getTitle());
        }
        if (collectionItem != null && collectionItem.getContent() != null) {
            contentTv.setText(collectionItem.getContent());
        }

        SpmManager.expose(this, "a2811.b44752.c110308");
        SpmManager.expose(this, "a2811.b44752.c110309.d228302");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The click is logged before the parent's dismiss handling, so it comes before the
        // parent's own click log.
        SpmManager.click(this, "a2811.b44752.c110308.d228302");
        super.onDismiss(dialog);
    }
}
