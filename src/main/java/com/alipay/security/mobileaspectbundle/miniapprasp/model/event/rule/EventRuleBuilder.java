/*
 * Turns JSON configuration into proxy config objects. Each process method creates the config with
 * an empty rule list, copies mode, method and logSample, then builds one rule per "rules" entry,
 * numbered from 1 in array order. Matcher fields go through parseInnerRule, which reads a value
 * list and a match type. Stub parameter fields go through parseStubRules, which makes one child
 * rule per JSON key. Any JSONException makes the whole method return null, so one bad entry
 * discards the entire config.
 */
package com.alipay.security.mobileaspectbundle.miniapprasp.model.event.rule;

import com.alipay.security.mobileaspectbundle.miniapprasp.model.event.JSAPIProxyCfg;
import com.alipay.security.mobileaspectbundle.miniapprasp.model.event.PageProxyCfg;
import com.alipay.security.mobileaspectbundle.miniapprasp.model.event.RPCProxyCfg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桩信息规则解析构造器
 */
public class EventRuleBuilder {

    /**
     * 规则解析
     */
    public static EventInnerRule parseInnerRule(JSONObject ruleJsonObj) throws JSONException {

        EventInnerRule rule = new EventInnerRule();

        if (ruleJsonObj == null) {
            throw new JSONException("rule value is not an object");
        }

        // Without "list" the rule's list stays null rather than empty; elements are copied as
        // strings in array order.
        if (ruleJsonObj.has("list")) {

            JSONArray ruleValList = ruleJsonObj.getJSONArray("list");

            rule.list = new ArrayList<>();
            for (int j = 0; j < ruleValList.length(); j++) {
                rule.list.add(ruleValList.getString(j));
            }
        }

        if (ruleJsonObj.has("type")) {
            // type is set only when the key exists, otherwise it stays null and is never NONE.
            rule.setRuleType(ruleJsonObj.getString("type"));
        }

        return rule;

    }

    /**
     * 解析补桩属性规则
     *
     * @throws JSONException
     */
    public static EventInnerRule parseStubRules(JSONObject ruleJsonObj) throws JSONException {

        // The returned rule is only a container: its list and type stay null, and its children sit
        // in stubRules.
        EventInnerRule rule = new EventInnerRule();

        List<EventInnerRule> stubRules = new ArrayList<>();
        rule.stubRules = stubRules;

        // A null argument still returns a container with an empty list; callers pass
        // optJSONObject, so a key whose value is not an object gives empty stub rules rather than
        // an error.
        if (ruleJsonObj == null) {
            return rule;
        }

        Iterator<String> keys = ruleJsonObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value must itself be an object, or getJSONObject throws and the calling process
            // method returns null. For example, {"token":{"type":"prefix","list":["a"]}} gives one
            // child with key "token", type prefix and list ["a"].
            JSONObject jsonObject = ruleJsonObj.getJSONObject(key);
            EventInnerRule innerRule = parseInnerRule(jsonObject);
            innerRule.key = key;
            stubRules.add(innerRule);
        }

        return rule;
    }

    /**
     * 构造jsapi代理规则处理
     */
    public static JSAPIProxyCfg processJSAPIProxyCfg(JSONObject jsonObject) {
        try {

            JSAPIProxyCfg jsapiProxyCfg = new JSAPIProxyCfg();
            List<JSAPIRule> rules = new ArrayList<>();
            // The list is attached before parsing, so a config with no "rules" key still has an
            // empty list, never null.
            jsapiProxyCfg.rules = rules;

            if (jsonObject.has("mode")) {
                jsapiProxyCfg.mode = jsonObject.getString("mode");
            }

            if (jsonObject.has("logSample")) {
                // logSample is read as a string and parsed to an int; when the key is absent the
                // default is 1000.
                jsapiProxyCfg.logSample = Integer.parseInt(jsonObject.getString("logSample"));
            } else {
                jsapiProxyCfg.logSample = Integer.parseInt("1000");
            }

            if (jsonObject.has("method")) {
                jsapiProxyCfg.method = jsonObject.getString("method");
            }

            if (jsonObject.has("rules")) {
                JSONArray jsonArray = jsonObject.getJSONArray("rules");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject makes a non-object element throw, so the whole JSAPI config
                    // becomes null; the page and RPC builders do the same.
                    JSONObject jsonObjectItem = jsonArray.getJSONObject(i);

                    JSAPIRule jsapiRule = new JSAPIRule();
                    // ruleNum is the 1-based array position, so the third entry gets 3.
                    jsapiRule.ruleNum = (i + 1);

                    if (jsonObjectItem.has("jsapiName")) {
                        // A matcher absent from the JSON leaves the corresponding rule field null.
                        jsapiRule.jsapiName = parseInnerRule(jsonObjectItem.optJSONObject("jsapiName"));
                    }

                    if (jsonObjectItem.has("url")) {
                        jsapiRule.url = parseInnerRule(jsonObjectItem.optJSONObject("url"));
                    }

                    if (jsonObjectItem.has("host")) {
                        jsapiRule.host = parseInnerRule(jsonObjectItem.optJSONObject("host"));
                    }

                    if (jsonObjectItem.has("appId")) {
                        jsapiRule.appId = parseInnerRule(jsonObjectItem.optJSONObject("appId"));
                    }

                    if (jsonObjectItem.has("expandParams")) {
                        // The three parameter fields are stub-rule containers, not direct
                        // matchers.
                        jsapiRule.expandParams = parseStubRules(jsonObjectItem.optJSONObject("expandParams"));
                    }

                    if (jsonObjectItem.has("startParams")) {
                        jsapiRule.startParams = parseStubRules(jsonObjectItem.optJSONObject("startParams"));
                    }

                    if (jsonObjectItem.has("params")) {
                        jsapiRule.params = parseStubRules(jsonObjectItem.optJSONObject("params"));
                    }

                    if (jsonObjectItem.has("ruleID")) {
                        jsapiRule.ruleID = jsonObjectItem.optString("ruleID");
                    }

                    rules.add(jsapiRule);
                }
            }
            return jsapiProxyCfg;

        } catch (JSONException jsonException) {
            // Errors from nested rule parsing end up here too, so the caller gets null for the
            // entire config.
            return null;
        }
    }

    /**
     * 构造页面生命周期代理构造器
     */
    public static PageProxyCfg processPageProxyCfg(JSONObject jsonObject) {

        try {

            PageProxyCfg pageProxyCfg = new PageProxyCfg();
            List<PageRule> urlRules = new ArrayList<>();
            pageProxyCfg.rules = urlRules;

            if (jsonObject.has("mode")) {
                pageProxyCfg.mode = jsonObject.getString("mode");
            }

            if (jsonObject.has("logSample")) {
                pageProxyCfg.logSample = Integer.parseInt(jsonObject.getString("logSample"));
            } else {
                pageProxyCfg.logSample = Integer.parseInt("1000");
            }

            if (jsonObject.has("method")) {
                pageProxyCfg.method = jsonObject.getString("method");
            }

            if (jsonObject.has("rules")) {
                JSONArray jsonArray = jsonObject.getJSONArray("rules");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObjectItem = jsonArray.getJSONObject(i);

                    PageRule pageRule = new PageRule();
                    pageRule.ruleNum = (i + 1);

                    if (jsonObjectItem.has("pageUrl")) {
                        pageRule.pageUrl = parseInnerRule(jsonObjectItem.optJSONObject("pageUrl"));
                    }

                    if (jsonObjectItem.has("pageHost")) {
                        pageRule.pageHost = parseInnerRule(jsonObjectItem.optJSONObject("pageHost"));
                    }

                    if (jsonObjectItem.has("pageId")) {
                        pageRule.pageId = parseInnerRule(jsonObjectItem.optJSONObject("pageId"));
                    }

                    if (jsonObjectItem.has("ruleID")) {
                        pageRule.ruleID = jsonObjectItem.optString("ruleID");
                    }

                    // Without these keys, execJs is false, execJsStr is a script that reads the
                    // document's html innerHTML, and execJsDelay is "".
                    pageRule.execJs = jsonObjectItem.optBoolean("execJs", false);
                    pageRule.execJsStr = jsonObjectItem.optString("execJsStr", "javascript:document.getElementsByTagName('html')[0].innerHTML");
                    pageRule.execJsDelay = jsonObjectItem.optString("execJsDelay");

                    // tPageUrl and tPageHost are never set by this builder.
                    urlRules.add(pageRule);

                }
            }
            return pageProxyCfg;

        } catch (JSONException jsonException) {
            // Any JSONException returns null for the entire page config.
            return null;
        }
    }

    /**
     * Same flow as the other builders, but each rule reads only operationType, ruleID and appId.
     */
    public static RPCProxyCfg processRPCProxyCfg(JSONObject jsonObject) {

        try {

            RPCProxyCfg rpcProxyCfg = new RPCProxyCfg();
            List<RpcRule> rpcRules = new ArrayList<>();
            rpcProxyCfg.rules = rpcRules;

            if (jsonObject.has("mode")) {
                rpcProxyCfg.mode = jsonObject.getString("mode");
            }

            if (jsonObject.has("logSample")) {
                rpcProxyCfg.logSample = Integer.parseInt(jsonObject.getString("logSample"));
            } else {
                rpcProxyCfg.logSample = Integer.parseInt("1000");
            }

            if (jsonObject.has("method")) {
                rpcProxyCfg.method = jsonObject.getString("method");
            }

            if (jsonObject.has("rules")) {
                JSONArray jsonArray = jsonObject.getJSONArray("rules");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObjectItem = jsonArray.getJSONObject(i);

                    RpcRule rpcRule = new RpcRule();
                    rpcRule.ruleNum = (i + 1);

                    if (jsonObjectItem.has("operationType")) {
                        rpcRule.operationType = parseInnerRule(jsonObjectItem.optJSONObject("operationType"));
                    }

                    if (jsonObjectItem.has("ruleID")) {
                        rpcRule.ruleID = jsonObjectItem.optString("ruleID");
                    }

                    if (jsonObjectItem.has("appId")) {
                        rpcRule.appId = parseInnerRule(jsonObjectItem.optJSONObject("appId"));
                    }

                    rpcRules.add(rpcRule);

                }
            }
            return rpcProxyCfg;

        } catch (JSONException jsonException) {
            // Any JSONException returns null for the entire RPC config.
            return null;
        }
    }

}
