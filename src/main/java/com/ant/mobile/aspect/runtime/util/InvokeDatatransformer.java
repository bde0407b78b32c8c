/*
 * Turns call data into log text: arguments and objects go to JSON through the runtime's JSON
 * utility, and throwables become frame lists or newline-joined strings. Serialization failures
 * yield the fixed text failed parse Object instead of an exception, and ActionCtlCore checks for
 * that text. initSerializer passes a ParseStrategy on to the same utility.
 */
package com.ant.mobile.aspect.runtime.util;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.model.config.serializer.ParseStrategy;
import com.ant.mobile.aspect.runtime.model.log.ArgLog;

import java.util.ArrayList;
import java.util.List;

public class InvokeDatatransformer {

    private static InvokeDatatransformer instance;

    public static InvokeDatatransformer getInstance() {
        // Created lazily with no lock; the instance holds no state of its own.
        if(instance == null) {
            instance = new InvokeDatatransformer();
        }
        return instance;
    }

    private InvokeDatatransformer() {

    }

    public List<ArgLog> getParamsJson(Object... args) {
        // No arguments gives null; otherwise one ArgLog per argument keeps its index even if
        // serializing fails, e.g. two args where the second fails give index 1 with the fallback
        // text.
        if(args == null || args.length == 0) {
            return null;
        }
        List<ArgLog> argLogs = new ArrayList<>();
        for (int i=0; i<args.length; i++) {
            Object arg = args[i];
            String result = "failed parse Object";
            try {
                result = AntMobileAspectRuntime.getMAJsonUtil().objToJson(arg);
            }catch (Throwable throwable){
            }
            ArgLog argLog = new ArgLog();
            argLog.index = i;
            argLog.value = result;
            argLogs.add(argLog);
        }
        return argLogs;
    }

    public String getObjectJson(Object object) {
        // Null input returns null, which differs from the fallback text returned when
        // serialization throws.
        if(object == null) {
            return null;
        }
        String result = "failed parse Object";

        try {
            result = AntMobileAspectRuntime.getMAJsonUtil().objToJson(object);
        }catch (Throwable throwable){
        }
        return result;
    }

    public List<String> getStackData(Throwable throwable) {
        // Always returns a list, empty for a null throwable, with one entry per frame.
        List<String> list = new ArrayList<>();

        if(throwable != null) {
            StackTraceElement[] ste = throwable.getStackTrace();
            for (StackTraceElement stackTraceElement : ste) {
                list.add(stackTraceElement.toString());
            }
        }
        return list;
    }

    public String getStackDataStr(Throwable throwable) {
        // Every frame, including the last, is followed by a newline; a null throwable gives an
        // empty string.
        StringBuilder stringBuilder = new StringBuilder();

        if (throwable != null) {
            StackTraceElement[] ste = throwable.getStackTrace();
            for (StackTraceElement stackTraceElement : ste) {
                stringBuilder.append(stackTraceElement.toString()).append("\n");
            }
        }
        return stringBuilder.toString();
    }

    public void initSerializer(ParseStrategy strategy) {
        AntMobileAspectRuntime.getMAJsonUtil().initAdapter(strategy);
    }
}
