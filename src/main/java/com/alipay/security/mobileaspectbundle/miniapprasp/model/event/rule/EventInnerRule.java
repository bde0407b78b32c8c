/*
 * One matching rule: a match type, a list of string values, and for stub rules either a key or
 * nested child rules, all set by EventRuleBuilder.
 */
package com.alipay.security.mobileaspectbundle.miniapprasp.model.event.rule;

import android.text.TextUtils;

import java.util.List;

public class EventInnerRule {

    public String key;
    public List<String> list;
    public List<EventInnerRule> stubRules;

    public enum RULE_TYPE {
        /**
         * 空类型
         */
        NONE,
        equal,
        regex,
        prefix,
        suffix
    }

    /**
     * The mapping is case-sensitive, so "Regex" becomes NONE, and null, empty or unknown strings
     * also become NONE.
     */
    public void setRuleType(String type) {
        if (TextUtils.isEmpty(type)) {
            this.type = RULE_TYPE.NONE;
            return;
        }

        switch (type) {
            case "regex": {
                this.type = RULE_TYPE.regex;
                break;
            }
            case "suffix": {
                this.type = RULE_TYPE.suffix;
                break;
            }
            case "prefix": {
                this.type = RULE_TYPE.prefix;
                break;
            }
            case "equal": {
                this.type = RULE_TYPE.equal;
                break;
            }
            default: {
                this.type = RULE_TYPE.NONE;
            }
        }
    }

    /**
     * Stays null when setRuleType is never called, as in parseInnerRule without a "type" key, so
     * null and NONE are different states.
     */
    public RULE_TYPE type;

}
