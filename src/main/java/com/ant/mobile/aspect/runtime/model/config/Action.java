/*
 * What a rule applies once it matches: values for the arguments (args) and for the return value
 * (ret), whether the original call is skipped, and whether a log is uploaded.
 */
package com.ant.mobile.aspect.runtime.model.config;

import java.util.List;

public class Action {
    public List<ActionValueConfig> args;
    public ActionValueConfig ret;
    //Whether to interrupt the continued invocation
    public boolean skip;
    /*Whether to upload the log
     */
    public boolean uploadLog;

    /**
     * One value to apply, selected by index or name; fields nests further values of the same
     * shape.
     */
    public static class ActionValueConfig {
        public String method;
        public String value;
        public int index;
        public String type;
        public String name;
        public List<ActionValueConfig> fields;
    }
}
