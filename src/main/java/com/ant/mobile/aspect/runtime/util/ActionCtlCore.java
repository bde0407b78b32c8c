/*
 * Checks an intercepted call's arguments or result against a rule's condition, and rewrites values
 * by reflection as an action config directs. valueCheck picks which side to inspect and hands each
 * comparison to valueCheckInteral, which compares the value's text form, or its JSON for objects,
 * with the configured pattern. aopProcessValue either builds a replacement return value from a
 * type name and text, or sets a named field, then walks nested field configs and may invoke a
 * named method.
 */
package com.ant.mobile.aspect.runtime.util;

import android.text.TextUtils;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.config.Action;
import com.ant.mobile.aspect.runtime.model.config.ArgConfig;
import com.ant.mobile.aspect.runtime.model.config.Condition;
import com.ant.mobile.aspect.runtime.model.config.Rule;

import java.util.List;

public class ActionCtlCore {
    /**
     * Type names accepted in configs; the switches below match these exact lowercase strings.
     */
    private static final String TYPE_OBJECT  = "object";
    private static final String BASE_TYPE_STRING  = "string";
    private static final String BASE_TYPE_INT     = "int";
    private static final String BASE_TYPE_LONG    = "long";
    private static final String BASE_TYPE_DOUBLE  = "double";
    private static final String BASE_TYPE_BOOLEAN = "boolean";
    private static final String BASE_TYPE_FLOAT   = "float";
    private static final String BASE_TYPE_SHORT   = "short";
    private static final String BASE_TYPE_CHAR  = "char";


    /**
     * @param beforeExec 为true时校验返回值，否则校验参数
     */
    public static boolean valueCheck(boolean beforeExec, Rule rule, AspectInvokeContext aspectInvokeContext) {
        // A missing rule, condition or context means no constraint, so the call counts as a hit.
        // Any exception thrown while checking is caught and reported as a miss.
        if (rule != null && rule.condition != null && aspectInvokeContext != null) {//业务版本只考虑多参数匹配，和返回值匹配

            Condition condition = rule.condition;

            try {
                boolean hit = true;
                // Result side: evaluated only when the context's beforeCheck flag is set,
                // otherwise a miss. A null ret config passes, since valueCheckInteral returns true
                // for a null config.
                if (beforeExec) {
                    if (aspectInvokeContext.beforeCheck) {
                        hit = valueCheckInteral(condition.ret, aspectInvokeContext.result);
                    } else {
                        hit = false;
                    }
                } else {

                    // Argument side: with no argument conditions the hit stays true; with
                    // conditions but no arguments it is a miss. Otherwise every condition must
                    // pass and the first failure stops the loop, e.g. conditions at index 0 and 2
                    // over three args are both checked and one mismatch gives false.
                    if (condition.args != null && !condition.args.isEmpty()) {
                        Object[] args = aspectInvokeContext.args;
                        if (args != null && args.length != 0) {
                            List<ArgConfig> argList = rule.condition.args;
                            for (int i = 0; i < argList.size(); i++) {
                                ArgConfig argConfig = argList.get(i);
                                int index = argConfig.index;
                                // Conditions whose index is not less than args.length are skipped
                                // and do not affect the result.
                                if (index < args.length) {
                                    if (!valueCheckInteral(argConfig, args[index])) {
                                        hit = false;
                                        break;
                                    }
                                }
                            }
                        } else {
                            hit = false;
                        }
                    }
                }

                return hit;
            } catch (Throwable throwable) {
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * A null config passes and a null value fails; unknown type names fail. A null type string
     * throws in the switch, which valueCheck turns into a miss.
     */
    private static boolean valueCheckInteral(ArgConfig argConfig, Object arg) {
        if (argConfig == null) {
            return true;
        }else if (arg == null) {
            return false;
        }

        String pattern = argConfig.value;
        //基础类型做值比较，字符串和对象可做正则匹配
        switch (argConfig.type) {

            // Both an empty string and the literal text null fail. Without the regx flag the text
            // must equal the pattern and also pass RegxUtil.checkMatch; with it only checkMatch
            // decides.
            case BASE_TYPE_STRING:
                String str = String.valueOf(arg);
                if ("null".equals(str) || TextUtils.isEmpty(str)) {
                    return false;
                } else {
                    if (!argConfig.regx) {//普通校验
                        if(!str.equals(pattern)) {
                            return false;
                        }
                    }
                    //正则校验
                    if(!RegxUtil.checkMatch(str, pattern)) {
                        return false;
                    }
                }
                break;

            case TYPE_OBJECT:
                // Objects compare through their JSON; a null result or the fixed
                // serialization-failure text counts as a miss.
                String jsonStr = InvokeDatatransformer.getInstance().getObjectJson(arg);
                if (jsonStr != null && !"failed parse Object".equals(jsonStr)) {
                    if (!argConfig.regx) {//普通校验
                        if(!jsonStr.equals(pattern)) {
                            return false;
                        }
                    }
                    //正则校验
                    if(!RegxUtil.checkMatch(jsonStr, pattern)) {
                        return false;
                    }
                } else {
                    return false;
                }
                break;


            case BASE_TYPE_INT:
            case BASE_TYPE_LONG:
            case BASE_TYPE_DOUBLE:
            case BASE_TYPE_BOOLEAN:
            case BASE_TYPE_FLOAT:
            case BASE_TYPE_SHORT:
            case BASE_TYPE_CHAR:

                // Primitive wrappers compare by exact text with no pattern path: Integer 5 matches
                // 5 but not 05, and Boolean true matches true but not TRUE.
                String s = String.valueOf(arg);
                if ("null".equals(s) || TextUtils.isEmpty(s)) {
                    return false;
                } else {
                    if (!s.equals(pattern)) {
                        return false;
                    }
                }

                break;

            default:
                return false;   //基础类型之外类型，值比较目前不支持
        }
        return true;
    }


    /**
     * Returns the value to use in place of object. With ret true and a recognized type plus
     * non-empty value, a freshly parsed value is returned at once, skipping the field and method
     * steps, e.g. type int with value 42 returns Integer 42. In every other case object is
     * processed in place and returned.
     */
    public static Object aopProcessValue(Object object, Action.ActionValueConfig actionValueConfig, boolean ret) {
        try {
            String type = actionValueConfig.type;
            String pattern = actionValueConfig.value;
            String fieldName = actionValueConfig.name;

            //成员变量赋值
            if (ret) {//只对返回值做赋值
                // A value that does not parse, such as abc for int, throws NumberFormatException,
                // which the outer catch logs before returning the original object.
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(pattern)) {
                    switch (type) {
                        case BASE_TYPE_STRING:
                            return pattern;

                        case BASE_TYPE_INT:
                            return Integer.valueOf(pattern);
                        case BASE_TYPE_LONG:
                            return Long.valueOf(pattern);

                        case BASE_TYPE_DOUBLE:
                            return Double.valueOf(pattern);
                        case BASE_TYPE_BOOLEAN:
                            return Boolean.valueOf(pattern);

                        case BASE_TYPE_FLOAT:
                            return Float.valueOf(pattern);
                        case BASE_TYPE_SHORT:
                            return Short.valueOf(pattern);
                        case BASE_TYPE_CHAR:
                            // Only the first character is used, so value xyz yields x.
                            return pattern.charAt(0);


                        default:
                            break;
                    }
                }

            } else {
                // Field mode needs type, value, field name and a non-null target; the parsed value
                // is written into that field of object.
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(pattern)
                                && !TextUtils.isEmpty(fieldName) && object != null) {
                    switch (type) {
                        case BASE_TYPE_STRING:
                            ReflectUtil.setFieldValue(object, fieldName, pattern);
                            break;

                        case BASE_TYPE_INT:
                            ReflectUtil.setFieldValue(object, fieldName, Integer.valueOf(pattern));
                            break;
                        case BASE_TYPE_LONG:
                            ReflectUtil.setFieldValue(object, fieldName, Long.valueOf(pattern));
                            break;

                        case BASE_TYPE_DOUBLE:
                            ReflectUtil.setFieldValue(object, fieldName, Double.valueOf(pattern));
                            break;
                        case BASE_TYPE_BOOLEAN:
                            ReflectUtil.setFieldValue(object, fieldName, Boolean.valueOf(pattern));
                            break;

                        case BASE_TYPE_FLOAT:
                            ReflectUtil.setFieldValue(object, fieldName, Float.valueOf(pattern));
                            break;
                        case BASE_TYPE_SHORT:
                            ReflectUtil.setFieldValue(object, fieldName, Short.valueOf(pattern));
                            break;
                        case BASE_TYPE_CHAR:
                            ReflectUtil.setFieldValue(object, fieldName, pattern.charAt(0));
                            break;

                        default:
                            break;

                    }
                }
            }


            //成员变量递归
            List<Action.ActionValueConfig> fields = actionValueConfig.fields;
            // In return mode each child config applies to object itself; in field mode each child
            // applies to the current value of the named field, read again per child. A null field
            // value makes each child do nothing, since every step needs a non-null target.
            if (fields != null && !fields.isEmpty() && object != null) {

                for (Action.ActionValueConfig field : actionValueConfig.fields) {
                    if(ret) {
                        aopProcessValue(object, field, false);
                    }
                    else {
                        if(!TextUtils.isEmpty(fieldName)) {
                            Object _o = ReflectUtil.getFieldValue(object, fieldName);
                            aopProcessValue(_o, field, false);
                        }
                    }
                }
            }

            //执行方法
            if (object != null && !TextUtils.isEmpty(actionValueConfig.method)) {
                // The configured method runs last, after all assignments, and its result is
                // discarded.
                ReflectUtil.invokeMethod(object, actionValueConfig.method);
            }

        } catch (Throwable throwable) {
            // A failure stops processing where it occurs; assignments already made stay applied
            // and the original object is still returned.
            AntMobileAspectRuntime.errorLog("actoin_ctl", "BASE", AntMobileAspectRuntime.configVersion, throwable);
        }

        return object;

    }


}
