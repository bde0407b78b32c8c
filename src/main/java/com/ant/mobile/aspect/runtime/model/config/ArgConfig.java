/*
 * One argument to test in a Condition, identified by index and type, with an expected value; regx
 * marks a regular-expression test.
 */
package com.ant.mobile.aspect.runtime.model.config;

public class ArgConfig {
    public int index;
    public String type;
    public String value;
    //Whether to do regular operations
    public boolean regx;
}
