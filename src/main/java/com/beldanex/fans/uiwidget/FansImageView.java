/*
 * Loads a remote image URL into this view and shows a placeholder drawable while loading and on
 * error. The constructors read the placeholder and corner radius from XML attributes, and fall
 * back to a grey color drawable when no placeholder is given. setImageUrl then picks a loader:
 * Glide with a rounded-corner transform when a radius is set, plain Glide in the dev workspace or
 * when the debug flag is on, otherwise ImageHelper sized to the view. Only the ImageHelper path
 * records what it loaded, so only that path skips repeated calls.
 */
package com.beldanex.fans.uiwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.alipay.mobile.beehive.photo.wrapper.ImageHelper;
import com.alipay.mobile.common.transport.utils.MpaasPropertiesUtil;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.basic.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import debug.DebugFlags;

public class FansImageView extends AppCompatImageView {
    public Context context;
    /**
     * -1 means nothing has been loaded through the ImageHelper path yet; these three fields are
     * written only there.
     */
    public int lastUrlHash = -1;
    public int lastWidth = -1;
    public int lastHeight = -1;
    private String lastUrl;
    public Drawable placeholder;
    public int cornerRadius = 0;

    public FansImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public FansImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FansImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Runs from every constructor; with null attrs only the default placeholder is set and
     * cornerRadius stays 0.
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FansImageView);
            this.placeholder = typedArray.getDrawable(R.styleable.FansImageView_fivPlaceholder);
            // The dimension arrives in pixels and is truncated to int; 0 disables rounding in
            // setImageUrl.
            this.cornerRadius = (int) typedArray.getDimension(R.styleable.FansImageView_fivRadius, 0);
            typedArray.recycle();
        }
        // default
        if (this.placeholder == null) {
            ColorDrawable drawable = new ColorDrawable();
            drawable.setColor(ContextCompat.getColor(this.context, R.color.fans_image_default_grey));
            this.placeholder = drawable;
        }
    }

    public void setImageUrl(String url) {
        // Empty or whitespace-only URLs leave the current image untouched.
        if (StringUtils.isEmpty(url) || StringUtils.isBlank(url)) {
            return;
        }
        if (this.context == null) {
            return;
        }

        // The hash is taken from the URL's characters, and the URL itself is compared as well,
        // so only an equal URL counts as already loaded.
        int curUrlHash = url.hashCode();
        if (curUrlHash == this.lastUrlHash && url.equals(this.lastUrl) &&
                getWidth() == this.lastWidth && getHeight() == this.lastHeight) {
            return;
        }
        if (cornerRadius > 0) {
            Glide.with(context).load(url).error(placeholder).placeholder(placeholder).transform(new RoundedCorners(cornerRadius)).into(this);
        } else if (StringUtils.isEqual("dev", MpaasPropertiesUtil.getWorkspaceId(AppContextHolder.getContext())) ||
                DebugFlags.flag.isEnabled()) {
            Glide.with(context).load(url).error(placeholder).placeholder(placeholder).into(this);
        } else {
            this.lastUrlHash = curUrlHash;
            this.lastUrl = url;
            this.lastWidth = getWidth();
            this.lastHeight = getHeight();
            // Before layout, getWidth and getHeight return 0, and those zeros are what gets
            // recorded and passed on.
            ImageHelper.load(this, url, placeholder, this.lastWidth, this.lastHeight);
        }
    }
}
