/*
 * Shows an author card filled by showAuthorInfo, with a close button and an optional app link. The
 * link asks the package manager for the app's launch intent and falls back to a view intent for
 * the download page. It dismisses the card after starting either one.
 */
package com.netease.insightar.commonbase.widgets.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beldanex.fans.uiwidget.clip.CircleImageView;
import com.netease.insightar.R;
import com.netease.insightar.sdk.data.model.ShareResource;

/**
 * Card of a sticker's author: avatar, name and description, and, when the InsightAR app entry is
 * on, a link that opens the app (or its download page when it is not installed).
 */
public class StickerAuthorDialog extends Dialog {
    /**
     * The package whose launch intent decides between opening the app and opening the download
     * page.
     */
    private static final String INSIGHT_APP_PACKAGE = "com.netease.ar.dongjian";
    private static final String INSIGHT_APP_DOWNLOAD_URL = "https://download.example/app.html";

    private final Activity activity;
    private final CircleImageView avatarView;
    private final TextView nameView;
    private final TextView descriptionView;

    public StickerAuthorDialog(Activity activity, boolean cancelable, boolean appEntryEnabled) {
        super(activity);
        this.activity = activity;
        // The layout must be set before the findViewById lookups below, or they return null.
        setContentView(R.layout.insight_ar_sticker_author_dialog);
        setCancelable(cancelable);
        // Tapping outside follows the same cancelable setting as the back key.
        setCanceledOnTouchOutside(cancelable);
        avatarView = findViewById(R.id.insight_author_avatar);
        nameView = findViewById(R.id.insight_author_name);
        descriptionView = findViewById(R.id.insight_author_description);
        View appEntry = findViewById(R.id.insight_author_app_entry);
        // GONE also removes the entry's space from the layout, not just its drawing.
        appEntry.setVisibility(appEntryEnabled ? View.VISIBLE : View.GONE);
        appEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInsightApp();
            }
        });
        findViewById(R.id.insight_author_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** A missing description hides its line. */
    public void showAuthorInfo(ShareResource resource, Drawable avatar) {
        // The caller supplies an already loaded avatar, and this method shows the dialog itself
        // once the views are filled.
        avatarView.setImageDrawable(avatar);
        nameView.setText(resource.getAuthorName());
        descriptionView.setText(resource.getAuthorDescription());
        descriptionView.setVisibility(TextUtils.isEmpty(resource.getAuthorDescription()) ? View.GONE : View.VISIBLE);
        show();
    }

    private void openInsightApp() {
        // Returns null when the app is not installed or has no launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(INSIGHT_APP_PACKAGE);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(INSIGHT_APP_DOWNLOAD_URL));
        }
        // Started from the Activity, so no new-task flag is needed.
        activity.startActivity(intent);
        // The card closes after launching, whichever of the two intents was used.
        dismiss();
    }
}
