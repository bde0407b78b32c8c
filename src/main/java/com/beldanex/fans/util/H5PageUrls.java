package com.beldanex.fans.util;

import android.app.Activity;
import android.content.Intent;

/**
 * The url an H5 page screen was opened with (its intent's "url" extra).
 */
public class H5PageUrls {

    public static String getUrl(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        return intent == null ? null : intent.getStringExtra("url");
    }
}
