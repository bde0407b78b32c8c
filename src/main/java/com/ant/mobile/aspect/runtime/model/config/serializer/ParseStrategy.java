/*
 * Plain data holders for a custom serialization strategy. The root holds a list of per-class
 * entries, and each entry names a class and a method and carries a tree of field entries whose
 * stubs nest the same type to any depth. InvokeDatatransformer.initSerializer hands the whole
 * object to the JSON utility's initAdapter, and all fields are public and filled by whoever builds
 * it.
 */
package com.ant.mobile.aspect.runtime.model.config.serializer;

import java.util.List;

/********************************************************************************************************
 自定义序列化策略
 ********************************************************************************************************/
public class ParseStrategy {
    public List<ProxyParseStrategy> strategies;

    /********************************************************************************************************
     类型约束
     ********************************************************************************************************/
    public static class ProxyParseStrategy {
        public String className;
        public List<StubFiledStrategy> fields;
        public String method;

        /********************************************************************************************************
         属性过滤
         ********************************************************************************************************/
        public static class StubFiledStrategy {
            public String key;//数组下标
            public String method;
            public String name;//属性名
            public List<StubFiledStrategy> stubs;
        }
    }
}
