/*
 * Page matchers and script settings filled by processPageProxyCfg, which never sets tPageUrl or
 * tPageHost.
 */
package com.alipay.security.mobileaspectbundle.miniapprasp.model.event.rule;

public class PageRule extends Rule{

    public EventInnerRule pageUrl;

    public EventInnerRule pageHost;

    public EventInnerRule pageId;

    public EventInnerRule tPageUrl;

    public EventInnerRule tPageHost;

    public boolean execJs;

    public String execJsStr;

    public String execJsDelay;
}
