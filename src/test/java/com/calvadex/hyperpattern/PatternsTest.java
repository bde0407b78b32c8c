/*
 * The first test calls the gate's initMatchers and checks isAllowed for one method name across
 * several URLs. The other tests use the pattern API directly: sequence patterns over string
 * arrays, a URI matcher built from a host pattern, an element regex and the parser's error
 * reporting.
 */
package com.calvadex.hyperpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import com.beldanex.fans.basic.util.PermissionConfigurationUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The URL patterns of the JSAPI permission gate (PermissionConfigurationUtils, their only
 * user in the app) and the parser's rules and errors.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternsTest {
    @Test
    public void jsapiGateAllowsFilesAndTrustedHttpsHostsOnly() {
        PermissionConfigurationUtils.initMatchers();
        // Allowed: https with a matching host, and a file URL. Refused: plain http, and an https
        // host whose matching labels are followed by another domain, so a matching start of the
        // host is not enough.
        assertTrue(PermissionConfigurationUtils.isAllowed("getUserInfo", "https://m.pay.alipay.example/a?x=1"));
        assertTrue(PermissionConfigurationUtils.isAllowed("getUserInfo", "file:///sdcard/www/index.html"));
        assertFalse(PermissionConfigurationUtils.isAllowed("getUserInfo", "http://demoapp.example/"));
        assertFalse(PermissionConfigurationUtils.isAllowed("getUserInfo", "https://alipay.example.evil.com/"));
    }

    @Test
    public void hostRulesRepeatsAndNegationsMatchAndReadBack() {
        // In order: a <1-2> repeat of (??), the quoted label 'demo host', and ~(com). With x, demo
        // host, net it matches; com as the last label makes it fail. serialize gives back the
        // source text unchanged.
        SequencePattern<String> host = Patterns.parseSequencePattern("[<1-2>(??) 'demo host' ~(com)]");
        UriMatcher rule = Patterns.uriPatternBuilder().host(false, Patterns.parseSequencePattern("[?? alipay example]")).build();
        assertTrue(rule.matches(Uri.parse("https://a.alipay.example")));
        assertFalse(rule.matches(Uri.parse("file:///sdcard/x")));
        assertTrue(host.matches(new String[]{"x", "demo host", "net"}));
        assertFalse(host.matches(new String[]{"x", "demo host", "com"}));
        assertEquals("[<1-2>(??) 'demo host' ~(com)]", host.serialize());
        assertTrue(Patterns.parseElementPattern("#get.*#").matches("getUserInfo"));
    }

    @Test
    public void unboundedRepeatOfAnEmptyMatchEndsWithoutOverflow() {
        // An unbounded <0-> repeat of an element that can match nothing must still end; followed
        // by demo, it matches the input a, demo.
        assertTrue(Patterns.parseSequencePattern("[<0->(??) demo]").matches(new String[]{"a", "demo"}));
    }

    @Test
    public void badPatternsGiveNullWithTheReason() {
        // A port of abc gives null with ATOM_FAILED, a key given twice gives DUPLICATED_KEY, and
        // an unknown key such as colour makes parseUriPattern return null.
        Parser parser = new Parser("(port=abc)");
        assertNull(parser.parseUriToEnd());
        assertEquals(Parser.Error.ATOM_FAILED, parser.getError());
        Parser dup = new Parser("(scheme=a scheme=b)");
        assertNull(dup.parseUriToEnd());
        assertEquals(Parser.Error.DUPLICATED_KEY, dup.getError());
        assertNull(Patterns.parseUriPattern("(colour=red)"));
    }
}
