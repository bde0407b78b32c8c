/*
 * Wraps a native media source: the public constructors create a native object through init and
 * keep its handle, while url and duration are also cached in Java for the getters and toString.
 * destruct and finalize release it through deinit.
 */
package com.youku.alixplayer.model;

import android.text.TextUtils;

import com.youku.alixplayer.ISource;
import com.youku.alixplayer.util.Destructable;
import com.youku.alixplayer.util.SystemSoLoader;

public class Source implements ISource, Destructable {
    private long    mNativeId;
    private String  mUrl;
    private double  mDuration;

    static {
        // The native library has to be loaded before any constructor calls init.
        SystemSoLoader.load("alixplayer");
    }

    public Source() {
        // Creates the native side with an empty url and zero duration, but leaves mUrl null.
        mNativeId = init("", 0.0);
    }

    private Source(long id) {
        mNativeId = id;
    }

    public Source(String url) {
        this(url, 0.0);
    }

    public Source(String url, double duration) {
        mUrl = url;
        mDuration = duration;
        mNativeId = init(url, duration);
    }

    @Override
    public void destruct() {
        deinit();
    }

    @Override
    public void finalize() {
        destruct();
    }

    @Override
    public double getDuration() {
        return mDuration;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    private native void deinit();
    private native long init(String url, double duration);

    public void addUrl(String url) {
        addUrl(url, 0.0);
    }

    /**
     * This and setDuration update only the native side, so getUrl and getDuration keep returning
     * the constructor values.
     */
    public native void addUrl(String url, double duration);

    /**
     * Appends extra query parameters to the url; only parameters starting with "&" are accepted.
     */
    public void appendUrl(String param) {
        // Only the cached url changes: "a?x=1" plus "&y=2" gives "a?x=1&y=2", while "y=2" or an
        // empty url is ignored.
        if (!TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(param)) {
                if ( param.startsWith("&")) {
                   mUrl += param;
                }
        }
    }
    public native void setDuration(double duration);
    public native void setMediaType(String type);
    public native void removeUrl(int index);

    @Override
    public String toString() {
        return "duration="+mDuration+" url="+mUrl;
    }
}
