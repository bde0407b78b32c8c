/*
 * Extends the base control settings with fusedInterval and fusedCount, which
 * MobileAspectSetHandler parses as integers defaulting to 0.
 */
package com.ant.mobile.aspect.extension.config;

import com.alipay.security.mobileaspectbundle.miniapprasp.model.MobileAspectCtl;

public class MobileAspectCtlExt extends MobileAspectCtl {
    public int fusedInterval;// 时限
    public int fusedCount;// 次数
}
