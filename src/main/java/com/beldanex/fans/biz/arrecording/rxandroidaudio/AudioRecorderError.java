/*
 * Empty marker annotation kept only in source, absent at runtime.
 */
package com.beldanex.fans.biz.arrecording.rxandroidaudio;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AudioRecorderError {
}
