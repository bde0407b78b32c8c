/*
 * Holds one call's serialized argument list, return value and instance text.
 */
package com.ant.mobile.aspect.runtime.model.log;

import java.util.List;

public class Param {
   public List<ArgLog> argLogs;
   public String ret;
   public String instance;
}
