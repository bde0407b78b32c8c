/*
 * Decides whether a JSAPI, named by a string, may be invoked from a page URL, using remote
 * settings read through ConfigUtil. refreshConfig starts two fetches: one reads the enable switch
 * into securityDisabled, the other parses a JSON rule set into configuration. Each fetch re-posts
 * itself on the shared WeakHandler every 800 ms until a value appears or 2.5 s have passed since
 * refreshConfig stamped its start time. isAllowed then checks, in order, the switch, URI syntax,
 * the file and https matchers, the fixed trusted-host matcher and finally the configured rules.
 * initMatchers must run before isAllowed reaches the matcher checks, since those fields start
 * null.
 */
package com.beldanex.fans.basic.util;

import android.net.Uri;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.beldanex.fans.util.ConfigUtil;
import com.beldanex.fans.util.UtilExtKt;
import com.calvadex.hyperpattern.AnyMatcher;
import com.calvadex.hyperpattern.ElementPatternNegation;
import com.calvadex.hyperpattern.Patterns;
import com.mpaas.mas.adapter.api.MPLogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import report.ArEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionConfigurationUtils {

    /**
     * Start times of the current retry windows. They are written by refreshConfig on the caller's
     * thread and read by the fetch methods, which may later run on the handler's thread; volatile
     * makes those writes visible across threads.
     */
    public static volatile long lastConfigFetchTime;
    public static volatile long lastSwitchFetchTime;

    /**
     * Created lazily by refreshConfig. The Android Handler inside is built with the no-argument
     * constructor, which binds to the calling thread's Looper, so the first refreshConfig call has
     * to come from a thread that has one.
     */
    public static WeakHandler handler;

    /**
     * Set only by fetchSwitchConfig; when true, isAllowed grants every call before any argument or
     * URI check.
     */
    public static boolean securityDisabled;
    /**
     * Replaced as a whole by fetchConfig, parseRegularConfig or initMatchers; a rule list with no
     * entries makes allows return false for everything that reaches it.
     */
    public static PermissionConfiguration configuration;

    /**
     * Built by initMatchers; until then these are null and isAllowed would throw once it reaches
     * them.
     */
    public static com.calvadex.hyperpattern.ElementPattern<Uri> httpsMatcher;
    public static com.calvadex.hyperpattern.ElementPattern<Uri> trustedHostMatcher;
    public static com.calvadex.hyperpattern.ElementPattern<Uri> fileMatcher;

    public static ChangeQuickRedirect 支Asm;

    /**
     * Runs under the class lock shared with fetchSwitchConfig. Example with no value available:
     * the first call and the retries at about 800, 1600 and 2400 ms are all inside the window and
     * each posts another retry; the call near 3200 ms sees more than 2500 ms elapsed and installs
     * createDefault instead.
     */
    public static synchronized void fetchConfig() {
        if (支Asm != null && PatchProxy.proxy(new Object[0], null, 支Asm, true, "1075", new Class[0], Void.TYPE).isSupported) {
            return;
        }

        String config = ConfigUtil.getConfig(TINYSTATIC_KEY_CONFIG, null);
        if (config == null) {
            // keep retrying for 2.5 s after the refresh, then fall back to the allow-all default
            if (System.currentTimeMillis() - lastConfigFetchTime > 2500) {
                configuration = PermissionConfiguration.createDefault();
                return;
            }
            // The posted runnable re-enters this method through retryFetchConfig on the handler's
            // thread, so the elapsed-time check above is what ends the chain.
            handler.postDelayed(new Runnable() {
                public static ChangeQuickRedirect 支Asm;

                @Override
                public void run() {
                    if (支Asm != null && PatchProxy.proxy(new Object[0], this, 支Asm, false, "1078", new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    retryFetchConfig();
                }
            }, 800);
            return;
        }
        MPLogger.event("fetchConfig.config", "demoapp");
        // Any non-null value is handed on, even if it is not valid JSON; parseRegularConfig then
        // keeps the previous configuration or installs an empty one.
        parseRegularConfig(config);
    }

    /**
     * Only the exact strings false and true change securityDisabled. Any other value leaves it as
     * it was and retries on the same 800 ms / 2.5 s schedule as fetchConfig.
     */
    public static synchronized void fetchSwitchConfig() {
        if (支Asm != null && PatchProxy.proxy(new Object[0], null, 支Asm, true, "1074", new Class[0], Void.TYPE).isSupported) {
            return;
        }

        String value = ConfigUtil.getConfig(TINYSTATIC_KEY_ENABLE, "false");
        if (StringUtils.equals("false", value)) {
            securityDisabled = true;
            MPLogger.event("fetchSwitchConfig.false", "demoapp");
        } else if (StringUtils.equals("true", value)) {
            securityDisabled = false;
            MPLogger.event("fetchSwitchConfig.true", "demoapp");
        } else {
            // neither value yet: retry until 2.5 s after the refresh
            if (System.currentTimeMillis() - lastSwitchFetchTime > 2500) {
                // Unlike fetchConfig there is no fallback here: securityDisabled keeps whatever
                // value it already had, false if it was never set.
                return;
            }
            handler.postDelayed(new Runnable() {
                public static ChangeQuickRedirect 支Asm;

                @Override
                public void run() {
                    if (支Asm != null && PatchProxy.proxy(new Object[0], this, 支Asm, false, "1077", new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    retryFetchSwitchConfig();
                }
            }, 800);
        }
    }

    /**
     * Called from the posted runnable so the retry goes back through the synchronized fetch.
     */
    public static void retryFetchSwitchConfig() {
        fetchSwitchConfig();
    }

    public static void retryFetchConfig() {
        fetchConfig();
    }

    /**
     * Stamps each window start just before its fetch, so both retry chains measure 2.5 s from this
     * call. Calling it again while retries are still pending resets both windows and starts new
     * chains alongside the old ones.
     */
    public static void refreshConfig() {
        if (支Asm != null && PatchProxy.proxy(new Object[0], null, 支Asm, true, "1073", new Class[0], Void.TYPE).isSupported) {
            return;
        }

        if (handler == null) {
            handler = new WeakHandler();
        }
        lastSwitchFetchTime = System.currentTimeMillis();
        fetchSwitchConfig();
        lastConfigFetchTime = System.currentTimeMillis();
        fetchConfig();
    }

    /**
     * Builds the three fixed URI matchers. configuration is filled only when still null, so a rule
     * set already loaded is kept; isAllowed relies on both being non-null.
     */
    public static void initMatchers() {
        if (支Asm != null && PatchProxy.proxy(new Object[0], null, 支Asm, true, "1070", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        httpsMatcher = Patterns.parseUriPattern("(scheme=https)");
        // Uses the same bracketed sequence syntax that parseKeyPattern produces, with ?? in the
        // position parseKeyPattern gives to a part written as *.
        trustedHostMatcher = Patterns.parseUriPattern("(host=[?? |(demoplatform alipay democorp demoapp demovault) example])");
        fileMatcher = Patterns.parseUriPattern("(scheme=file)");
        if (configuration == null) {
            configuration = PermissionConfiguration.empty();
        }
    }

    /**
     * Returns false for a null jsApi or url, and for a url that java.net.URI rejects, unless
     * securityDisabled short-circuits first.
     */
    public static boolean isAllowed(String jsApi, String url) {
        if (支Asm != null) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{jsApi, url}, null, 支Asm, true, "1072", new Class[]{String.class, String.class}, Boolean.TYPE);
            if (proxy.isSupported) {
                return ((Boolean) proxy.result).booleanValue();
            }
        }

        if (securityDisabled) {
            return true;
        }
        if (jsApi == null) {
            return false;
        }
        if (url == null) {
            return false;
        }
        if (!isValidUri(url)) {
            return false;
        }
        // Uri.parse does not reject malformed input, which is why isValidUri must run first.
        Uri uri = Uri.parse(url);

        // local files are always allowed, anything else has to be https
        if (fileMatcher.matches(uri)) {
            return true;
        }
        // The trusted-host check is reached only for https URIs, so an http URI from a trusted
        // host is still denied.
        if (!httpsMatcher.matches(uri)) {
            return false;
        }
        if (trustedHostMatcher.matches(uri)) {
            return true;
        }

        // Only https URIs outside the trusted hosts consult the remote rules.
        return configuration.allows(uri, jsApi);
    }

    /**
     * Uses java.net.URI purely as a syntax check; the parsed object is discarded.
     */
    public static boolean isValidUri(String url) {
        if (支Asm != null) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{url}, null, 支Asm, true, "1071", new Class[]{String.class}, Boolean.TYPE);
            if (proxy.isSupported) {
                return ((Boolean) proxy.result).booleanValue();
            }
        }
        try {
            new URI(url);
            return true;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Any failure, whether malformed JSON or a format check in fromJson, keeps the configuration
     * already in place. If there is none, it installs an empty one, and the exception is reported
     * under jsapi_auth.
     */
    public static void parseRegularConfig(String json) {
        if (支Asm != null && PatchProxy.proxy(new Object[]{json}, null, 支Asm, true, "1076", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            configuration = PermissionConfiguration.fromJson(new JSONObject(json));
        } catch (Exception e) {
            if (configuration == null) {
                configuration = PermissionConfiguration.empty();
            }
            MPLogger.event("parseRegularConfig.Exception", "demoapp");
            UtilExtKt.reportException(e, "jsapi_auth", "parseRegularConfigException");
        }
    }

    /**
     * Holds an ordered list of rules, each pairing a URI matcher with a JSAPI-name matcher.
     */
    public static class PermissionConfiguration {

        public static ChangeQuickRedirect 支Asm;
        /**
         * Keys that fromJson treats as the forbid list instead of a host pattern; exactly one of
         * them must appear.
         */
        public static final List<String> forbidKeys = Arrays.asList("forbid", "forbidList");
        /**
         * A part may hold only letters, digits, underscore and hyphen, at least one of them. A
         * dot, a star inside a part, an empty part or any other character fails.
         */
        public static final Pattern safePartPattern = Pattern.compile("[\\w-]+");

        public List<Rule> rules;

        public PermissionConfiguration(List<Rule> list) {
            this.rules = list;
        }

        /**
         * Scans rules in list order and returns true at the first rule whose URI matcher and JSAPI
         * matcher both accept. A rule whose URI matches but whose JSAPI matcher rejects does not
         * end the scan. With no rules, or when nothing accepts, the result is false.
         */
        public boolean allows(Uri uri, String jsApi) {
            if (支Asm != null) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{uri, jsApi}, this, 支Asm, false, "1084", new Class[]{Uri.class, String.class}, Boolean.TYPE);
                if (proxy.isSupported) {
                    return ((Boolean) proxy.result).booleanValue();
                }
            }
            for (Rule rule : rules) {
                if (rule.uriMatcher.matches(uri)) {
                    boolean matched = rule.jsApiMatcher.matches(jsApi);
                    // the last rule is the catch-all forbid-list rule; report its decisions
                    if (rule == rules.get(rules.size() - 1)) {
                        // With createDefault the single rule is also the last one, so every call
                        // that reaches it is reported.
                        HashMap hashMap = new HashMap();
                        hashMap.put("uri", uri.toString());
                        hashMap.put("jsapi", jsApi);
                        ArEventReporter.report(matched ? "nebula.jsapi.invocation.allowDefault" : "nebula.jsapi.invocation.inForbidList",
                                "uri: " + uri + " jsapi: " + jsApi + " matched: " + matched, hashMap);
                    }
                    if (matched) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Builds one rule from an unconstrained URI builder and an AnyMatcher for names;
         * fetchConfig installs it when no rule set arrives within the window.
         */
        public static PermissionConfiguration createDefault() {
            if (支Asm != null) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, 支Asm, true, "1082", new Class[0], PermissionConfiguration.class);
                if (proxy.isSupported) {
                    return (PermissionConfiguration) proxy.result;
                }
            }
            Rule rule = new Rule(Patterns.uriPatternBuilder().build(), new AnyMatcher<String>());
            List singletonList = Collections.singletonList(rule);
            return new PermissionConfiguration(singletonList);
        }

        /**
         * Has no rules, so allows returns false for every URI and JSAPI.
         */
        public static PermissionConfiguration empty() {
            if (支Asm != null) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, 支Asm, true, "1081", new Class[0], PermissionConfiguration.class);
                if (proxy.isSupported) {
                    return (PermissionConfiguration) proxy.result;
                }
            }
            return new PermissionConfiguration(Collections.<Rule>emptyList());
        }

        /**
         * Each key other than forbid or forbidList is a dotted host pattern whose string value
         * lists the JSAPIs allowed on matching hosts. Rules are added in json.keys() order, and
         * the negated forbid rule goes last. Example: a key with parts *, api, web and value a, b
         * gives host [?? api web] with names |(a b), while forbid c gives a rule matching any URI
         * and any name except c.
         */
        public static PermissionConfiguration fromJson(JSONObject json) throws InvalidFormatException {
            if (支Asm != null) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{json}, null, 支Asm, true, "1083", new Class[]{JSONObject.class}, PermissionConfiguration.class);
                if (proxy.isSupported) {
                    return (PermissionConfiguration) proxy.result;
                }
            }
            try {
                ArrayList ruleList = new ArrayList();
                ArrayList forbidPatterns = new ArrayList();
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.getString(key);
                    if (forbidKeys.contains(key)) {
                        com.calvadex.hyperpattern.ElementPattern<String> forbidPattern = Patterns.parseElementPattern(parseValuePattern(value));
                        if (forbidPattern != null) {
                            forbidPatterns.add(forbidPattern);
                        } else {
                            // A null from the pattern parser becomes an InvalidFormatException, so
                            // parseRegularConfig keeps the old configuration.
                            throw new InvalidFormatException("bug");
                        }
                    } else {
                        com.calvadex.hyperpattern.SequencePattern<String> hostPattern = Patterns.parseSequencePattern(parseKeyPattern(key));
                        com.calvadex.hyperpattern.ElementPattern<String> jsApiPattern = Patterns.parseElementPattern(parseValuePattern(value));
                        if (hostPattern == null || jsApiPattern == null) {
                            throw new InvalidFormatException("bug");
                        }
                        com.calvadex.hyperpattern.UriMatcher uriPattern = Patterns.uriPatternBuilder().host(false, hostPattern).build();
                        ruleList.add(new Rule(uriPattern, jsApiPattern));
                    }
                }
                // Checked only after all keys are read, so the count covers both forbid and
                // forbidList; zero or two such keys throw with that count.
                if (forbidPatterns.size() == 1) {
                    // fallback rule: any URI may call every JSAPI that is not forbidden
                    com.calvadex.hyperpattern.UriMatcher anyUri = Patterns.uriPatternBuilder().build();
                    ruleList.add(new Rule(anyUri, new ElementPatternNegation((com.calvadex.hyperpattern.ElementPattern) forbidPatterns.get(0))));
                    return new PermissionConfiguration(ruleList);
                }
                throw new InvalidFormatException(String.format("exactly one forbid field expected, but %d provided", new Object[]{Integer.valueOf(forbidPatterns.size())}));
            } catch (JSONException e) {
                throw new InvalidFormatException(e.getMessage());
            }
        }

        /**
         * Grants a JSAPI only when both matchers accept: uriMatcher against the page URI and
         * jsApiMatcher against the name.
         */
        public static class Rule {
            public com.calvadex.hyperpattern.ElementPattern<Uri> uriMatcher;
            public com.calvadex.hyperpattern.ElementPattern<String> jsApiMatcher;

            public Rule(com.calvadex.hyperpattern.ElementPattern<Uri> uriMatcher, com.calvadex.hyperpattern.ElementPattern<String> jsApiMatcher) {
                this.uriMatcher = uriMatcher;
                this.jsApiMatcher = jsApiMatcher;
            }
        }

        public static class InvalidFormatException extends Exception {
            public InvalidFormatException(String message) {
                super(message);
            }
        }

        /**
         * Removes all whitespace, splits with the separator [.], turns a part that is exactly *
         * into ?? and rejects any other part that fails safePartPattern. It then joins the parts
         * with spaces inside brackets. Example: parts *, api, web give [?? api web], while a part
         * such as a* throws.
         */
        public static String parseKeyPattern(String key) throws InvalidFormatException {
            if (支Asm != null) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key}, null, 支Asm, true, "1079", new Class[]{String.class}, String.class);
                if (proxy.isSupported) {
                    return (String) proxy.result;
                }
            }
            String stripped = key.replaceAll("\\s+", "");
            String[] parts = StringUtils.split(stripped, "[.]");
            for (int i = 0; i < parts.length; i++) {
                if ("*".equals(parts[i])) {
                    parts[i] = "??";
                } else if (!safePartPattern.matcher(parts[i]).matches()) {
                    throw new InvalidFormatException("unsafe part: " + parts[i]);
                }
            }
            return String.format("[%s]", String.join(" ", parts));
        }

        /**
         * A value that is exactly * after whitespace removal becomes ?. Otherwise each
         * comma-separated part is checked against safePartPattern and the parts are joined as
         * |(...). Example: " a, b-c " strips to a,b-c and gives |(a b-c), while a,* throws because
         * * is accepted only as the whole value.
         */
        public static String parseValuePattern(String value) throws InvalidFormatException {
            if (支Asm != null) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{value}, null, 支Asm, true, "1080", new Class[]{String.class}, String.class);
                if (proxy.isSupported) {
                    return (String) proxy.result;
                }
            }
            String stripped = value.replaceAll("\\s+", "");
            if ("*".equals(stripped)) {
                return "?";
            }
            String[] parts = StringUtils.split(stripped, ",");
            for (String part : parts) {
                if (!safePartPattern.matcher(part).matches()) {
                    throw new InvalidFormatException("unsafe part: " + part);
                }
            }
            return String.format("|(%s)", String.join(" ", parts));
        }
    }

    /**
     * Keys read through ConfigUtil.getConfig: the enable key must hold the literal true or false,
     * and the config key a JSON rule object for fromJson.
     */
    private static final String TINYSTATIC_KEY_PREFIX = "nebula_jsapi_security";
    private static final String TINYSTATIC_KEY_ENABLE = TINYSTATIC_KEY_PREFIX + "_enable";
    private static final String TINYSTATIC_KEY_CONFIG = TINYSTATIC_KEY_PREFIX + "_config";

}
