/*
 * Captures a throwable's class name, message and newline-joined stack trace as plain strings at
 * construction time; a null throwable throws NullPointerException.
 */
package com.ant.mobile.aspect.runtime.model.log;

import com.ant.mobile.aspect.runtime.util.InvokeDatatransformer;

public class ExceptionInfo {

    public String name;
    public String stack;
    public String reason;

    public ExceptionInfo(Throwable e) {
        this.name = e.getClass().getName();
        this.stack = InvokeDatatransformer.getInstance().getStackDataStr(e);
        this.reason = e.getMessage();
    }
}
