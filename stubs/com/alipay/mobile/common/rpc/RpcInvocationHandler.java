// Stand-in for the mPaaS RPC proxy's handler: sends each call of a facade method to the gateway
// and turns the answer into the method's return type.
//
// The wire form: an HTTP POST to the context's gateway URL with the header "Operation-Type" (the
// method's @OperationType), the context's extra headers, and as body the JSON array of the
// arguments (fastjson); for SimpleRpcService.executeRPC the operation and the body are its first
// two arguments and its third holds more headers. A 2xx answer's body is JSON of the return value
// (fastjson, to the method's generic return type; the text itself for executeRPC). Any other answer
// is an RpcException whose code is the answer's "Result-Status" header, else the HTTP status, and
// whose message is its "Memo" header, else the body. A network failure is an RpcException 2
// (timeout: 4). Interceptors added for an annotation the method carries run around the call (see
// RpcInterceptor).
package com.alipay.mobile.common.rpc;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.common.rpc.util.RpcInvokerUtil;
import com.alipay.mobile.framework.service.ext.SimpleRpcService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class RpcInvocationHandler implements InvocationHandler {
    private final Class<?> clazz;
    private final RpcInvokeContext rpcInvokeContext;
    private final Map<Class<? extends Annotation>, List<RpcInterceptor>> interceptors;

    public RpcInvocationHandler(Class<?> clazz, RpcInvokeContext rpcInvokeContext,
                                Map<Class<? extends Annotation>, List<RpcInterceptor>> interceptors) {
        this.clazz = clazz;
        this.rpcInvokeContext = rpcInvokeContext;
        this.interceptors = interceptors;
    }

    public RpcInvokeContext getRpcInvokeContext() {
        return rpcInvokeContext;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                default: return clazz.getName() + "@rpc";
            }
        }
        ThreadLocal<Object> retValue = new ThreadLocal<>();
        ThreadLocal<Map<String, Object>> extParams = new ThreadLocal<>();
        for (Map.Entry<Annotation, RpcInterceptor> entry : interceptorsOf(method)) {
            if (!entry.getValue().preHandle(proxy, retValue, null, clazz, method, args, entry.getKey(), extParams)) {
                return retValue.get();
            }
        }
        Object result;
        try {
            result = send(method, args);
        } catch (RpcException e) {
            for (Map.Entry<Annotation, RpcInterceptor> entry : interceptorsOf(method)) {
                if (!entry.getValue().exceptionHandle(proxy, retValue, null, clazz, method, args, e, entry.getKey())) {
                    return retValue.get();
                }
            }
            throw e;
        }
        retValue.set(result);
        for (Map.Entry<Annotation, RpcInterceptor> entry : interceptorsOf(method)) {
            if (!entry.getValue().postHandle(proxy, retValue, null, clazz, method, args, entry.getKey())) {
                return retValue.get();
            }
        }
        return result;
    }

    private List<Map.Entry<Annotation, RpcInterceptor>> interceptorsOf(Method method) {
        List<Map.Entry<Annotation, RpcInterceptor>> found = new ArrayList<>();
        for (Map.Entry<Class<? extends Annotation>, List<RpcInterceptor>> entry : interceptors.entrySet()) {
            Annotation annotation = method.getAnnotation(entry.getKey());
            if (annotation != null) {
                for (RpcInterceptor interceptor : entry.getValue()) {
                    found.add(new AbstractMap.SimpleEntry<>(annotation, interceptor));
                }
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private Object send(Method method, Object[] args) {
        boolean simple = method.getDeclaringClass() == SimpleRpcService.class;
        String operationType = RpcInvokerUtil.getOperationTypeValue(method, args);
        String body;
        Map<String, String> headers = new HashMap<>(rpcInvokeContext.getRequestHeaders());
        if (simple) {
            body = (String) args[1];
            if (args.length > 2 && args[2] != null) {
                headers.putAll((Map<String, String>) args[2]);
            }
        } else {
            body = JSON.toJSONString(args == null ? new Object[0] : args);
        }
        String answer;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(rpcInvokeContext.getGwUrl()).openConnection();
            int timeout = (int) Math.min(Integer.MAX_VALUE, rpcInvokeContext.getTimeout());
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setRequestProperty("Operation-Type", operationType == null ? "" : operationType);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write((body == null ? "[]" : body).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            answer = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                String resultStatus = connection.getHeaderField("Result-Status");
                String memo = connection.getHeaderField("Memo");
                int code;
                try {
                    code = resultStatus != null ? Integer.parseInt(resultStatus.trim()) : status;
                } catch (NumberFormatException e) {
                    code = status;
                }
                throw new RpcException(code, memo != null ? memo : answer);
            }
        } catch (SocketTimeoutException e) {
            throw new RpcException(RpcException.TIMEOUT, operationType + ": " + e, e);
        } catch (IOException e) {
            throw new RpcException(RpcException.NETWORK_UNAVAILABLE, operationType + ": " + e, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (simple) {
            return answer;
        }
        Type returnType = method.getGenericReturnType();
        if (returnType == void.class || returnType == Void.class || answer.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(answer, returnType);
        } catch (RuntimeException e) {
            throw new RpcException(RpcException.BAD_RESPONSE, operationType + ": " + e, e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
