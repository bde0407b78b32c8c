package com.calvadex.hyperpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternsTest {
    @Test
    public void trustedHostPatternMatchesSubdomainsOfTheListedHosts() {
        // the pattern PermissionConfigurationUtils.initMatchers uses for trusted hosts
        ElementPattern<Uri> trusted = Patterns.parseUriPattern("(host=[?? |(demoplatform alipay democorp demoapp demovault) example])");
        assertTrue(trusted.matches(Uri.parse("https://m.pay.alipay.example/a?x=1")));
        assertTrue(trusted.matches(Uri.parse("https://demoapp.example/")));
        assertFalse(trusted.matches(Uri.parse("https://alipay.example.evil.com/")));
        assertFalse(trusted.matches(Uri.parse("https://other.example/")));
    }

    @Test
    public void hostRulesRepeatsAndNegationsMatchAndReadBack() {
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
    public void badPatternsGiveNullWithTheReason() {
        Parser parser = new Parser("(port=abc)");
        assertNull(parser.parseUriToEnd());
        assertEquals(Parser.Error.ATOM_FAILED, parser.getError());
        Parser dup = new Parser("(scheme=a scheme=b)");
        assertNull(dup.parseUriToEnd());
        assertEquals(Parser.Error.DUPLICATED_KEY, dup.getError());
        assertNull(Patterns.parseUriPattern("(colour=red)"));
    }
}
