/*
 * One argument of a logged call: its position and its JSON text.
 */
package com.ant.mobile.aspect.runtime.model.log;

public class ArgLog {
    public int index;
    public String value;
}
