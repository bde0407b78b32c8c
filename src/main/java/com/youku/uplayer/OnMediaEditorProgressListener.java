/*
 * Reports editing progress as an int code, then either completion or failure.
 */
package com.youku.uplayer;

public interface OnMediaEditorProgressListener {
    public void onMediaEditorProgressListener(int code);
    public void onEnd();
    public void onError();
}
