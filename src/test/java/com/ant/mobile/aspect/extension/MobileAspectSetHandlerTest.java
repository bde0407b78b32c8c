/*
 * Feeds RASP config JSON to MobileAspectSetHandler.init and reads the result back through
 * getCurrentConfig. In these cases init returns true when it publishes new settings. A repeated
 * config, a non-v1 switch version, or a text sample value each return false and leave the current
 * settings in place.
 */
package com.ant.mobile.aspect.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.security.mobileaspectbundle.miniapprasp.model.event.JSAPIProxyCfg;
import com.alipay.security.mobileaspectbundle.miniapprasp.model.event.rule.EventInnerRule;
import com.alipay.security.mobileaspectbundle.miniapprasp.model.event.rule.JSAPIRule;
import com.ant.mobile.aspect.extension.config.MobileAspectSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The RASP config builds its JSAPI rules; only a new v1 config is published. */
@RunWith(RobolectricTestRunner.class)
public class MobileAspectSetHandlerTest {
    /**
     * Single-quoted JSON that the handler's parser accepts; it holds one JSAPI proxy with one rule
     * and a second proxy whose method is Unknown.
     */
    private static final String CONFIG = "{'switchVersion':'v1','mobileAspectCtl':{'fusedInterval':'60','fusedCount':'3'},"
            + "'mobileAspectProxyList':[{'method':'JSAPIInterruptJsApiDispatchEvent','mode':'intercept','rules':["
            + "{'ruleID':'r1','jsapiName':{'list':['getLocation'],'type':'equal'},"
            + "'params':{'type':{'list':['^gps'],'type':'regex'}}}]},{'method':'Unknown'}]}";

    @Test
    public void configBuildsJsapiRulesAndOnlyV1IsPublished() {
        assertTrue(MobileAspectSetHandler.init(CONFIG));
        MobileAspectSettings settings = MobileAspectSetHandler.getCurrentConfig();
        assertEquals(3, settings.mobileAspectCtl.fusedCount);
        // The Unknown proxy is dropped, leaving only the JSAPI one.
        assertEquals(1, settings.mobileAspectProxyList.size());
        JSAPIProxyCfg cfg = (JSAPIProxyCfg) settings.mobileAspectProxyList.get(0);
        // The config sets no sample, so logSample keeps 1000.
        assertEquals(1000, cfg.logSample);
        JSAPIRule rule = cfg.rules.get(0);
        assertEquals("r1", rule.ruleID);
        assertEquals(EventInnerRule.RULE_TYPE.equal, rule.jsapiName.type);
        assertEquals("type", rule.params.stubRules.get(0).key);
        assertEquals(EventInnerRule.RULE_TYPE.regex, rule.params.stubRules.get(0).type);

        // The same config again is not new, so nothing is published.
        assertFalse(MobileAspectSetHandler.init(CONFIG));
        assertFalse(MobileAspectSetHandler.init(CONFIG.replace("v1", "v2")));
        assertEquals(settings, MobileAspectSetHandler.getCurrentConfig());
    }

    @Test
    public void v1ConfigWithATextSampleKeepsTheCurrentSettings() {
        // Changing fusedCount makes this config differ from whatever the other test left current,
        // so this init publishes whichever test runs first.
        String good = CONFIG.replace("'fusedCount':'3'", "'fusedCount':'4'");
        assertTrue(MobileAspectSetHandler.init(good));
        MobileAspectSettings settings = MobileAspectSetHandler.getCurrentConfig();

        // A maSample given as the text 5% is rejected, and the settings from the previous init
        // stay current.
        assertFalse(MobileAspectSetHandler.init(good.replace("'fusedCount':'4'", "'fusedCount':'4','maSample':'5%'")));
        assertEquals(settings, MobileAspectSetHandler.getCurrentConfig());
    }
}
