// Stand-in for the streaming-RPC SDK's marker of an API that may still change.
package com.alipay.mobile.streamingrpc.io.grpc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ExperimentalApi {
    String value() default "";
}
