/*
 * Holds an immutable description of a sound to play, copied from a Builder. It records the kind of
 * source (file, raw resource, asset or uri), the fields that source needs, and priority, looping
 * and per-channel volume. fromFile returns a Builder with the type already set; callers then
 * adjust that Builder and call build. The constructor does no checking, so isValid must be called
 * to learn whether the chosen source has what it needs.
 */
package com.beldanex.fans.biz.arrecording.rxandroidaudio;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.FloatRange;
import androidx.annotation.RawRes;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Configuration to play from a file, raw resource, asset or uri.
 */

public class PlayConfig {
    public static ChangeQuickRedirect changeQuickRedirect;

    // 1 = file, 2 = raw resource, 3 = asset, 4 = uri
    public final int type;
    public final Uri uri;
    public final Context context;
    public final String assetName;
    @RawRes
    public final int rawResId;
    public final File file;
    public final int priority;
    public final boolean looping;

    /**
     * Volumes are expected between 0 and 1; the Builder starts both at full volume and nothing
     * here clamps them.
     */
    @FloatRange(from = 0.0f, to = 1.0f)
    public final float leftVolume;

    @FloatRange(from = 0.0f, to = 1.0f)
    public final float rightVolume;

    // the file need to exist on your storage
    public static Builder fromFile(File file) {
        if (changeQuickRedirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{file}, null, changeQuickRedirect, true, "2087", new Class[]{File.class}, Builder.class);
            if (proxyResult.isSupported) {
                return (Builder) proxyResult.result;
            }
        }
        Builder builder = new Builder();
        builder.file = file;
        builder.type = 1;
        return builder;
    }

    /**
     * Copies every field as it is, including fields that the type does not use, without
     * validation.
     */
    public PlayConfig(Builder builder) {
        type = builder.type;
        context = builder.context;
        rawResId = builder.rawResId;
        file = builder.file;
        priority = builder.priority;
        looping = builder.looping;
        leftVolume = builder.leftVolume;
        rightVolume = builder.rightVolume;
        uri = builder.uri;
        assetName = builder.assetName;
    }

    public boolean isLocal() {
        return type == 1 || type == 2;
    }

    /**
     * Raw resources and unknown type values report false.
     */
    public boolean isSeekable() {
        return type == 1 || type == 3 || type == 4;
    }

    /**
     * 判断参入的参数是否正确
     */
    public boolean isValid() {
        if (changeQuickRedirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "2091", new Class[0], Boolean.TYPE);
            if (proxyResult.isSupported) {
                return ((Boolean) proxyResult.result).booleanValue();
            }
        }
        // Each type checks only its own field. For example, type 2 with rawResId 0 or a null
        // context is invalid. file.exists() reads the disk at call time, so the result can change
        // later. Types outside 1 to 4, including the Builder's default of 0, are invalid.
        switch (type) {
            case 1:
                return file != null && file.exists();
            case 2:
                return rawResId > 0 && context != null;
            case 3:
                return !TextUtils.isEmpty(assetName);
            case 4:
                return uri != null;
            default:
                return false;
        }
    }

    /**
     * Source-only marker with no members, so it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * The fields are public, so callers can set type and the source fields directly as well as
     * through fromFile.
     */
    public static class Builder {
        public static ChangeQuickRedirect changeQuickRedirect;

        public int type;
        public Context context;
        @RawRes
        public int rawResId;
        public File file;
        public Uri uri;
        public String assetName;
        public int priority = 3;
        public boolean looping;

        @FloatRange(from = 0.0f, to = 1.0f)
        public float leftVolume = 1.0f;

        @FloatRange(from = 0.0f, to = 1.0f)
        public float rightVolume = 1.0f;

        public Builder setLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        /**
         * Each call makes a new snapshot, so later changes to the Builder do not affect configs
         * already built.
         */
        public PlayConfig build() {
            if (changeQuickRedirect != null) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "2092", new Class[0], PlayConfig.class);
                if (proxyResult.isSupported) {
                    return (PlayConfig) proxyResult.result;
                }
            }
            return new PlayConfig(this);
        }
    }
}
