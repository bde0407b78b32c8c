// Stand-in for the Blox SDK's InvokeByNative: marks members that libblox calls through JNI, so
// that they are kept although no Java code calls them.
package com.alipay.android.phone.blox.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR, ElementType.TYPE})
public @interface InvokeByNative {
}
