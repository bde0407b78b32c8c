/*
 * What a call must show for a Rule to apply: stack, device Status, argument tests and a return
 * value test.
 */
package com.ant.mobile.aspect.runtime.model.config;

import com.ant.mobile.aspect.runtime.model.Status;

import java.util.List;

public class Condition {
    public String stack;
    public Status status;
    public List<ArgConfig> args;
    public ArgConfig ret;
}
