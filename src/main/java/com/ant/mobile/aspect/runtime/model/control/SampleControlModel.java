/*
 * Pairs an atomic counter with a timestamp; both are public and unset until assigned.
 */
package com.ant.mobile.aspect.runtime.model.control;

import java.util.concurrent.atomic.AtomicInteger;

public class SampleControlModel {
    public AtomicInteger num;
    public long timestamp;
}
