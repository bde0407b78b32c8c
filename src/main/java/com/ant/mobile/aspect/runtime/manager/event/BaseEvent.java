/*
 * Base of the events EventCenter delivers: keeps the intercept flag that stops synchronous
 * delivery; subclasses give the payload and the mode.
 */
package com.ant.mobile.aspect.runtime.manager.event;

public abstract class BaseEvent<T> implements IEvent<T> {
    private volatile boolean intercept;

    @Override
    public boolean isIntercept() {
        return intercept;
    }

    @Override
    public void setIntercept(boolean is) {
        intercept = is;
    }
}
