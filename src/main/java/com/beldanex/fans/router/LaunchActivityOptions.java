/*
 * Plain holder of a single public int result code.
 */
package com.beldanex.fans.router;

public class LaunchActivityOptions {
    public int resultCode;
}
