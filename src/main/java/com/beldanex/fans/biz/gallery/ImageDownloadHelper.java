/*
 * Requests an image by URL from the multimedia image service and passes the loaded drawable to the
 * given displayer callback. No target view is passed, so the displayer decides what to show. Width
 * and height are both set to -1.
 */
package com.beldanex.fans.biz.gallery;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageService;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APDisplayer;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;
import com.alipay.multimedia.widget.utils.AppUtils;

public class ImageDownloadHelper {

    public static void downloadImage(String url, APDisplayer displayer) {
        // The service is fetched on every call rather than held in a field.
        MultimediaImageService service = AppUtils.getService(MultimediaImageService.class);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .width(-1)
                .height(-1)
                .displayer(displayer)
                .build();
        service.loadImage(url, null, options, null, "fans");
    }

}
