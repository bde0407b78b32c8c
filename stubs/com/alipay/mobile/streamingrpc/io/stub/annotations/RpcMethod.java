// Stand-in for the streaming-RPC SDK's generated-method annotation: names the method and its message types.
package com.alipay.mobile.streamingrpc.io.stub.annotations;

import com.alipay.mobile.streamingrpc.io.grpc.MethodDescriptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RpcMethod {
    String fullMethodName();

    Class<?> requestType();

    Class<?> responseType();

    MethodDescriptor.MethodType methodType();
}
