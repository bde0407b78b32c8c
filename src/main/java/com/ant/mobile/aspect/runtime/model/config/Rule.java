/*
 * Pairs a Condition with an Action under one handling mode, whose int matches an AopMode value.
 */
package com.ant.mobile.aspect.runtime.model.config;

public class Rule {
    /*
     *@see AopMode
     */
    public int mode;
    public Condition condition;
    public Action action;
}
