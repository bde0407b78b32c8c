// Stand-in for the beehive photo wrapper's image loader: loads a URL into an ImageView (here
// through Glide), showing the placeholder meanwhile and on failure.
package com.alipay.mobile.beehive.photo.wrapper;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageHelper {

    public static void load(ImageView imageView, String url, Drawable placeholder, int width, int height) {
        if (imageView == null) {
            return;
        }
        com.bumptech.glide.RequestBuilder<Drawable> request = Glide.with(imageView.getContext()).load(url)
                .placeholder(placeholder).error(placeholder);
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(imageView);
    }
}
