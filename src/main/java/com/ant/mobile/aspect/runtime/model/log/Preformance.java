/*
 * Holds three int values, before, org and after, with no logic; all start at zero.
 */
package com.ant.mobile.aspect.runtime.model.log;

public class Preformance {
   public int before;
   public int org;
   public int after;
}
