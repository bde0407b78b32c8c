/*
 * Pairs a proxy name with the DroidAspectLog recorded for it.
 */
package com.ant.mobile.aspect.extension.model;

import com.alipay.security.mobileaspectbundle.miniapprasp.model.log.DroidAspectLog;

public class MobileAspectJSAPILog {
    public String proxyName;
    public DroidAspectLog log;
}
