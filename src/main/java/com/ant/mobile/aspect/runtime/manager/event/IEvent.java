/*
 * Contract for dispatched events: a context payload, a mode of Sync (0) or Async (1), and an
 * intercept flag that stops synchronous delivery.
 */
package com.ant.mobile.aspect.runtime.manager.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IEvent<T> {

    int Sync = 0;
    int Async = 1;

    T getContext();

    boolean isIntercept();

    void setIntercept(boolean is);

    int getMode();

    @Retention(RetentionPolicy.SOURCE)
    @interface Mode {
    }
}
