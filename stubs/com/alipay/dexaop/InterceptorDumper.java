// Stand-in for DexAOP's dumper: prints each call site's interceptors with their priorities.
package com.alipay.dexaop;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

public class InterceptorDumper {
    private final Map<String, ? extends List<SortChainInterceptor<?, ?>>> mByName;
    private final List<SortChainInterceptor<?, ?>> mGlobal;

    public InterceptorDumper(Map<String, ? extends List<SortChainInterceptor<?, ?>>> byName,
            List<SortChainInterceptor<?, ?>> global) {
        mByName = byName;
        mGlobal = global;
    }

    public void dumpAll(PrintWriter printer) {
        dump("global", mGlobal, printer);
        dumpInterceptor("", printer);
    }

    public void dumpInterceptor(String startWith, PrintWriter printer) {
        for (Map.Entry<String, ? extends List<SortChainInterceptor<?, ?>>> e : mByName.entrySet()) {
            if (e.getKey().startsWith(startWith)) {
                dump(e.getKey(), e.getValue(), printer);
            }
        }
        printer.flush();
    }

    private static void dump(String name, List<SortChainInterceptor<?, ?>> list, PrintWriter printer) {
        printer.println(name + ":");
        for (SortChainInterceptor<?, ?> sci : list) {
            printer.println("  " + sci.getPriority() + " " + sci.getChainInterceptor().getClass().getName());
        }
    }
}
