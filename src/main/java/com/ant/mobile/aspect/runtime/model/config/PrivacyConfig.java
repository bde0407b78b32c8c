/*
 * Groups the three privacy sample configs; PermissionManager.init stores privacyPermissionRecord
 * and privacyAuthorization, and the matching report is skipped while either is null.
 */
package com.ant.mobile.aspect.runtime.model.config;

public class PrivacyConfig {
    // Invoke configuration
    public PrivacySampleConfig privacyInvoke;
    // Permission reporting configuration
    public PrivacySampleConfig privacyPermissionRecord;
    // Authorization configuration
    public PrivacySampleConfig privacyAuthorization;
}
