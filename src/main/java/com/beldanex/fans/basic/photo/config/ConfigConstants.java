/*
 * Holds the 1/0 on-off values used by config switches and the two keys read from the config
 * service.
 */
package com.beldanex.fans.basic.photo.config;

public class ConfigConstants {
    public static final int ON = 1;
    public static final int OFF = 0;
    public static final String APM_H5_CONFIG = "APM_H5_CONFIG";
    public static final String APM_H5_UPLOAD = "APM_H5_UPLOAD";
}
