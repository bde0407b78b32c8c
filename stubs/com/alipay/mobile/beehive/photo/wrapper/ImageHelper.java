// Stand-in for the mPaaS beehive photo wrapper's image loader: loads a URL into an ImageView
// through Glide, at the given size when one is given, with the placeholder while loading and on error;
// keeps the multimedia business type that the photo screens load for.
package com.alipay.mobile.beehive.photo.wrapper;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class ImageHelper {
    private static String bizType;

    public static void updateBizType(String type) {
        bizType = type;
    }

    public static String getBizType() {
        return bizType;
    }

    public static void load(ImageView view, String url, Drawable placeholder, int width, int height) {
        if (view == null) {
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(view.getContext()).load(url).placeholder(placeholder).error(placeholder);
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(view);
    }
}
