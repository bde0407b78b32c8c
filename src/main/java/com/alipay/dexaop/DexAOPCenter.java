/*
 * Routes intercepted calls through interceptor lists kept sorted per call-site name, plus global
 * interceptors that are copied into every named list. Registration turns a category and priority
 * into an internal priority, hands out descending priorities when 0 is given, and inserts by
 * binary search so each list stays ordered. Unregistration removes matching entries. processInvoke
 * looks up the list for a name and either calls the invoker directly or builds a chain, runs it
 * and reports the outcome to ErrorReporter. Lists are copy-on-write, so lookups take no lock while
 * writers serialize on the list monitors.
 */
package com.alipay.dexaop;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alipay.dexaop.proxy.DeadLoopListener;
import com.alipay.dexaop.proxy.NewInstanceListener;
import com.alipay.dexaop.proxy.NewInstanceListenerV2;
import com.alipay.dexaop.proxy.PointAround;
import com.alipay.dexaop.proxy.PointAroundInterceptor;
import com.alipay.dexaop.proxy.PointInterceptor;
import com.alipay.dexaop.utils.ClassNamePredicate;
import com.alipay.dexaop.utils.Predicate;
import com.alipay.dexaop.utils.PrefixPredicate;
import com.alipay.dexaop.utils.ReflectUtil;
import com.alipay.dexaop.utils.StackTraceHolder;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class DexAOPCenter {

    /**
     * These are shorts so they fit the short priority parameter of the register methods. The
     * deprecated registerPointAround passes HIGH_PRIORITY.
     */
    public static final short HIGH_PRIORITY = 10000;

    public static final short LOW_PRIORITY = -10000;
    public static final int DEFAULT_PRIORITY = 0;

    static final int MAX_PRIORITY = Integer.MAX_VALUE;
    static final int MIN_PRIORITY = Integer.MIN_VALUE;


    /**
     * Global auto decrement priority counter for each InternalCategory.
     */
    public static final AtomicIntegerArray globalPriorityCounters =
            new AtomicIntegerArray(InternalCategory.LENGTH);

    /**
     * PointArounds for each named call site.
     */
    public static final Map<String, CopyOnWriteArrayList<PointAround>> pointAroundsByName =
            new ConcurrentHashMap<>();
    /**
     * Listeners per constructor id, in registration order. Writes happen under this map's monitor
     * in registerNewInstanceListener and unregisterNewInstanceListener.
     */
    public static final Map<String, CopyOnWriteArrayList<NewInstanceListener>>
            newInstanceListenersByName = new ConcurrentHashMap<>();

    /**
     * Auto decrement priority counter for each named call-site.
     */
    public static final Map<String, AtomicIntegerArray> perNamePriorityCounters =
            new ConcurrentHashMap<>();


    /**
     * Sorted interceptors for each name. Also has global ones.
     */
    public static final Map<String, CopyOnWriteArrayList<SortChainInterceptor<?, ?>>>
            interceptorsByName = new ConcurrentHashMap<>();

    /**
     * Set of max priority interceptor class names(or prefix).
     */
    public static final Set<String> maxPriorityInterceptorNames = new HashSet<>();

    /**
     * Caches whether an interceptor class matches a max priority name.
     */
    public static final Map<String, Boolean> classMatchCache = new ConcurrentHashMap<>();

    /**
     * Global interceptors, kept sorted.
     */
    public static final CopyOnWriteArrayList<SortChainInterceptor<?, ?>> globalInterceptors =
            new CopyOnWriteArrayList<>();

    /**
     * count must be equal to globalInterceptors.size()
     */
    public static int globalInterceptorCount = 0;

    /**
     * Class-name prefixes, filled once in the static initializer. isBlocked rejects any
     * interceptor or listener whose class name starts with one of them.
     */
    public static final List<String> blackInterceptorPackages = new ArrayList<>();
    /**
     * notifyDeadLoop reads this once into a local. When it is null, notifyDeadLoop returns 0.
     */
    public static DeadLoopListener deadLoopListener = null;
    /**
     * Only stored and returned here, through setEnable and isEnable.
     */
    public static boolean sEnable = false;
    /**
     * Read at call time. runChain builds a PerfSampleInterceptorChain while it is true, and
     * registerNewInstanceListener wraps listeners registered while it is true. Turning it off
     * later does not unwrap listeners that are already stored.
     */
    public static boolean sPerfSampleEnable = false;
    /**
     * Given to the StackTraceHolder of every chain started by runChain. processInvokeManual uses
     * centerStackPredicates instead.
     */
    public static final Predicate<StackTraceElement> entryStackPredicate =
            new PrefixPredicate("com.alipay.dexaop.DexAOPEntry", null);
    public static final List<Predicate<StackTraceElement>> entryStackPredicates =
            Collections.singletonList(entryStackPredicate);
    /**
     * Given to the StackTraceHolder of chains started by processInvokeManual.
     */
    public static final Predicate<StackTraceElement> centerStackPredicate =
            new ClassNamePredicate(InterceptorCenter.class.getName());
    public static final List<Predicate<StackTraceElement>> centerStackPredicates =
            Collections.singletonList(centerStackPredicate);

    /**
     * Only written by setFlag in this class.
     */
    public static int sFlag = 0;

    static {
        // Each reflective call has its own try, so a missing or failing DexAOPMonitor leaves the
        // lists empty and only prints the error. Class initialization still completes.
        try {
            // Prefixes returned here put any named interceptor whose class name starts with one of
            // them into InternalCategory.Max.
            String[] maxPriorityInterceptors = (String[]) ReflectUtil
                    .invokeMethod("com.alipay.dexaop.monitor.DexAOPMonitor",
                            "getMaxPriorityInterceptors");
            if (maxPriorityInterceptors != null && maxPriorityInterceptors.length > 0) {
                maxPriorityInterceptorNames.addAll(Arrays.asList(maxPriorityInterceptors));
            }
        } catch (Throwable t) {
            System.out.println("DexAOPCenter: DexAOPMonitor.getMaxPriorityInterceptors error "
                    + t.toString());
        }

        {
            try {
                String[] blackInterceptors = (String[]) ReflectUtil
                        .invokeMethod("com.alipay.dexaop.monitor.DexAOPMonitor",
                                "blackInterceptorPackages");
                if (blackInterceptors != null && blackInterceptors.length > 0) {
                    blackInterceptorPackages.addAll(Arrays.asList(blackInterceptors));
                }
            } catch (Throwable t) {
                System.out.println("DexAOPCenter: DexAOPMonitor.blackInterceptors error "
                        + t.toString());
            }
        }

        try {
            ReflectUtil.invokeMethod("com.alipay.dexaop.monitor.DexAOPMonitor", "init");
        } catch (Throwable t) {
            System.out.println("DexAOPCenter: DexAOPMonitor.init error " + t.toString());
        }
        {
            // Counters start at 0, so the first auto-priority global registration in a category
            // gets priority 0, the next -1, and so on.
            int len = globalPriorityCounters.length();
            for (int i = 0; i < len; i++) {
                globalPriorityCounters.set(i, 0);
            }
        }
    }

    /***
     * Runs the interceptor chain for the given call.
     */
    public static <T> Object runChain(String origin, T instance, PointInterceptor.Invoker<T> invoker,
            Object[] params, List<SortChainInterceptor<?, ?>> interceptors) throws Throwable {

        // A fresh context is made per call, so state gathered during one chain never leaks into
        // another.
        ChainContext chainContext = new ChainContext(
                new StackTraceHolder(entryStackPredicates, null));
        Chain chain;
        // The flag is read per call, so toggling it affects the next chain that is built.
        if (sPerfSampleEnable) {
            chain = new PerfSampleInterceptorChain<>(origin, instance, params, invoker,
                    interceptors, chainContext);
        } else {
            chain = new InterceptorChain<>(origin, instance, params, invoker,
                    interceptors, chainContext);
        }
        Object result;
        try {
            // Both outcomes pass the chain to checkIntercepted, with the throwable or null. On
            // failure the same exception is rethrown unchanged after the check.
            result = chain.proceed();
        } catch (Throwable e) {
            ErrorReporter.checkIntercepted(chain, interceptors, null, e);
            throw e;
        }
        ErrorReporter.checkIntercepted(chain, interceptors, null, null);
        return result;
    }

    /**
     * A name with its own list gets that list, which already holds the global interceptors. An
     * unknown name falls back to globalInterceptors only when the count is positive, otherwise it
     * gets null. The count is read without a lock.
     */
    public static List<SortChainInterceptor<?, ?>> getInterceptors(String name) {
        List<SortChainInterceptor<?, ?>> interceptors = interceptorsByName.get(name);
        if (interceptors == null && globalInterceptorCount > 0) {
            interceptors = globalInterceptors;
        }
        return interceptors;
    }

    /***
     * Common globalRegister helper method.
     */
    public static void registerGlobalInternal(ChainInterceptor<?, ?> interceptor,
            InternalCategory category, short priority, boolean dupCheck) {
        // Blocked interceptors are dropped without any report.
        if (isBlocked(interceptor)) {
            return;
        }
        // auto decrement priority if priority is 0
        if (priority == 0) {
            // For example, the first two priority-0 registrations in one category get 0 and then
            // -1. Auto priorities differ from earlier ones in that category, so dupCheck is turned
            // off.
            priority = (short) globalPriorityCounters.getAndDecrement(category.ordinal());
            dupCheck = false;
        }
        int internalPriority = InternalPriority.toInternalPriority(category, priority);
        // Locks are taken in the order globalInterceptors, then interceptorsByName, then each
        // list. unregisterGlobalPointInterceptor uses the same order, and new code touching these
        // locks should keep it.
        synchronized (globalInterceptors) {
            // One SortChainInterceptor instance is shared by every list it is inserted into.
            SortChainInterceptor newSortChainInterceptor = new SortChainInterceptor(interceptor,
                    internalPriority, dupCheck);
            // register to existing interceptor list
            synchronized (interceptorsByName) {
                for (List<SortChainInterceptor<?, ?>> interceptors : interceptorsByName.values()) {
                    synchronized (interceptors) {
                        insertSorted(null, interceptors, newSortChainInterceptor, dupCheck);
                    }
                }
            }
            // The count is refreshed inside the lock right after the insert, so getInterceptors
            // sees a positive count only once the list has an entry.
            insertSorted(null, globalInterceptors, newSortChainInterceptor, dupCheck);
            globalInterceptorCount = globalInterceptors.size();
        }
    }

    /***
     * Common named register helper method.
     */
    public static void registerNamedInternal(String name, ChainInterceptor interceptor,
            InternalCategory category, short priority, boolean dupCheck) {
        // The check uses the class of the interceptor passed in. For wrapped PointArounds and
        // PointInterceptors, the callers check the wrapped object first.
        if (isBlocked(interceptor)) {
            return;
        }
        {
            // Whether a class matches a max-priority prefix is computed once per class name and
            // cached. A match replaces the caller's category with Max. Two threads may both
            // compute it, but they store the same value because the prefix set only changes during
            // class initialization.
            String className = interceptor.getClass().getName();
            Boolean isMaxPriority = classMatchCache.get(className);
            if (isMaxPriority == null) {
                isMaxPriority = false;
                for (String maxPriorCls : maxPriorityInterceptorNames) {
                    if (interceptor.getClass().getName().startsWith(maxPriorCls)) {
                        category = InternalCategory.Max;
                        isMaxPriority = true;
                        break;
                    }
                }
                classMatchCache.put(className, isMaxPriority);
            } else if (isMaxPriority) {
                category = InternalCategory.Max;
            }
        }

        // Per-name counters are created lazily, rechecking under the map lock so each name gets a
        // single array. Every category in that array starts at 0.
        if (priority == 0) {
            AtomicIntegerArray counters = perNamePriorityCounters.get(name);
            if (counters == null) {
                synchronized (perNamePriorityCounters) {
                    counters = perNamePriorityCounters.get(name);
                    if (counters == null) {
                        counters = new AtomicIntegerArray(InternalCategory.LENGTH);
                        for (int i = 0, len = counters.length(); i < len; i++) {
                            counters.set(i, 0);
                        }
                        perNamePriorityCounters.put(name, counters);
                    }
                }
            }
            // This is the same auto-decrement as the global path but counted per name, so each
            // name starts its own sequence at 0 for every category.
            priority = (short) counters.getAndDecrement(category.ordinal());
            dupCheck = false;
        }
        int internalPriority = InternalPriority.toInternalPriority(category, priority);

        SortChainInterceptor<Object, Object> newSortChainInterceptor = new SortChainInterceptor(
                interceptor, internalPriority, dupCheck);

        // The list is created under the global and map locks with a recheck, so concurrent
        // registrations for one name share a single list, seeded with the current global
        // interceptors before it is published.
        CopyOnWriteArrayList<SortChainInterceptor<?, ?>> interceptors = interceptorsByName
                .get(name);
        if (interceptors == null) {
            synchronized (globalInterceptors) {
                synchronized (interceptorsByName) {
                    interceptors = interceptorsByName.get(name);
                    if (interceptors == null) {
                        interceptors = new CopyOnWriteArrayList<>(globalInterceptors);
                        interceptorsByName.put(name, interceptors);
                    }
                }
            }
        }
        synchronized (interceptors) {
            // An empty list is seeded with the current global interceptors before the insert, so
            // the named call site still runs globals registered earlier. Globals registered later
            // reach it through registerGlobalInternal's loop over the map.
            if (interceptors.isEmpty()) {
                interceptors.addAll(globalInterceptors);
            }
            insertSorted(name, interceptors, newSortChainInterceptor, dupCheck);
        }
    }

    public static void dumpAllInterceptor(PrintWriter printer) {
        InterceptorDumper dumper = new InterceptorDumper(interceptorsByName, globalInterceptors);
        dumper.dumpAll(printer);
    }

    public static void dumpInterceptor(String startWith, PrintWriter printer) {
        InterceptorDumper dumper = new InterceptorDumper(interceptorsByName, globalInterceptors);
        dumper.dumpInterceptor(startWith, printer);
    }

    /**
     * Insert a SortChainInterceptor to a sorted list.
     */
    public static void insertSorted(String name, List<SortChainInterceptor<?, ?>> list,
            SortChainInterceptor<?, ?> sortChainInterceptor, boolean dupCheck) {
        // binarySearch needs the list already sorted by SortChainInterceptor's ordering. A miss
        // returns -(insertion point) - 1, so -3 means insert at index 2. A hit means an existing
        // entry compares equal. With dupCheck the conflict is reported, and if that returns, the
        // new entry is inserted at the found index.
        int i = Collections.binarySearch(list, sortChainInterceptor);
        if (i < 0) {
            i = -i - 1;
        } else if (dupCheck) {
            ErrorReporter.checkPriorityConflict(name, sortChainInterceptor, list);
        }
        list.add(i, sortChainInterceptor);
    }

    /**
     * Matches prefixes against the runtime class name. A null object, or an empty block list, is
     * never blocked.
     */
    public static boolean isBlocked(Object obj) {
        if (obj != null && !blackInterceptorPackages.isEmpty()) {
            String name = obj.getClass().getName();
            for (String p : blackInterceptorPackages) {
                if (name.startsWith(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int notifyDeadLoop(String id) {
        // The field is copied to a local so a concurrent setDeadLoopListener(null) cannot clear it
        // between the check and the call.
        DeadLoopListener listener = deadLoopListener;
        if (listener != null) {
            return listener.maybeDeadLoop(id);
        }
        return 0;
    }

    public static void notifyNewInstance(String[] names, Object instance) {
        // Each name is notified in array order with the same instance.
        for (String id : names) {
            notifyNewInstance(id, instance);
        }
    }

    public static void notifyNewInstance(String name, Object instance) {
        // Listeners are visited in registration order. A V2 listener also receives the name, so
        // one listener registered under several ids can tell which constructor fired.
        CopyOnWriteArrayList<NewInstanceListener> listeners = newInstanceListenersByName.get(name);
        if (listeners != null) {
            for (NewInstanceListener l : listeners) {
                if (l instanceof NewInstanceListenerV2) {
                    ((NewInstanceListenerV2) l).onNewInstance(instance, name);
                } else {
                    l.onNewInstance(instance);
                }
            }
        }
    }

    public static <T> Object processInvoke(String name, T instance,
            PointInterceptor.Invoker<T> invoker, Object[] params) throws Throwable {
        // With no list, or an empty one, the invoker runs directly and no chain or context is
        // created.
        List<SortChainInterceptor<?, ?>> interceptors = getInterceptors(name);
        if (interceptors == null || interceptors.isEmpty()) {
            return invoker.invokeMethod(instance, params);
        }
        return runChain(name, instance, invoker, params, interceptors);
    }

    /***
     * Merges the interceptors of every name; falls back to the global ones.
     */
    public static <T> Object processInvoke(String[] names, T instance,
            PointInterceptor.Invoker<T> invoker, Object[] params) throws Throwable {
        // Named lists are appended in the order of names without re-sorting, so each list keeps
        // its own order. Globals are used only when every list is missing or empty.
        List<SortChainInterceptor<?, ?>> interceptors = new ArrayList<>();
        for (String name : names) {
            List<SortChainInterceptor<?, ?>> test = interceptorsByName.get(name);
            if (test != null) {
                interceptors.addAll(test);
            }
        }
        // Use global interceptors when no name has any.
        if (interceptors.isEmpty() && globalInterceptorCount > 0) {
            interceptors = globalInterceptors;
        }
        if (interceptors.isEmpty()) {
            return invoker.invokeMethod(instance, params);
        }
        // names[0] labels the chain, so names needs at least one entry whenever interceptors are
        // found.
        return runChain(names[0], instance, invoker, params, interceptors);
    }

    public static <T> InvokeResult processInvokeManual(@NonNull String name,
            @Nullable T instance,
            @NonNull PointInterceptor.Invoker<T> invoker,
            @NonNull Object[] params) {
        // The chain's failures are never thrown from here. Every throwable from the invoker or the
        // chain is returned in the InvokeResult, together with the InterceptResult that the chain
        // context gathered.
        List<SortChainInterceptor<?, ?>> interceptors = getInterceptors(name);
        if (interceptors == null || interceptors.isEmpty()) {
            InterceptResult interceptResult = new InterceptResult();
            InvokeResult invokeResult = new InvokeResult(interceptResult);
            try {
                // invokerCalled is set before the call, so it is true even when the invoker
                // throws.
                interceptResult.invokerCalled = true;
                invoker.invokeMethod(instance, params);
            } catch (Throwable throwable) {
                interceptResult.invokerException = throwable;
                invokeResult.mThrowable = throwable;
            }
            return invokeResult;
        }
        // This path uses centerStackPredicates rather than the entry ones, and always a plain
        // InterceptorChain whatever sPerfSampleEnable says.
        ChainContext chainContext = new ChainContext(
                new StackTraceHolder(centerStackPredicates, null));
        InterceptorChain<T> interceptorChain =
                new InterceptorChain<>(name, instance, params, invoker, interceptors,
                        chainContext);
        try {
            interceptorChain.proceed();
        } catch (Throwable e) {
            // The result is built before checkIntercepted and passed to it, on both the failure
            // and the success path.
            InvokeResult invokeResult = new InvokeResult(chainContext.getInterceptResult());
            invokeResult.mThrowable = e;
            ErrorReporter.checkIntercepted(interceptorChain, interceptors, invokeResult, e);
            return invokeResult;
        }
        InvokeResult invokeResult = new InvokeResult(chainContext.getInterceptResult());
        invokeResult.mThrowable = null;
        ErrorReporter.checkIntercepted(interceptorChain, interceptors, invokeResult, null);
        return invokeResult;
    }

    @Deprecated
    public static void registerGlobalPointInterceptor(ChainInterceptor chainInterceptor) {
        // Legacy overloads register into the Inner category without duplicate-priority checks.
        // Priority 0 gets an auto-decremented priority.
        registerGlobalInternal(chainInterceptor, InternalCategory.Inner, (short) 0, false);
    }

    @Deprecated
    public static void registerGlobalPointInterceptor(ChainInterceptor chainInterceptor,
            short priority) {
        registerGlobalInternal(chainInterceptor, InternalCategory.Inner, priority, false);
    }

    public static void registerGlobalPointInterceptor(ChainInterceptor chainInterceptor,
            InterceptorCategory category, short priority) {
        // The public category is mapped to its internal one, and duplicate-priority checks are
        // enabled unless priority is 0.
        registerGlobalInternal(chainInterceptor, category.toInternal(), priority, true);
    }

    public static void registerNewInstanceListener(String targetCtorId,
            NewInstanceListener newInstanceListener) {
        // isBlocked runs first and returns false for null, so a null listener goes on to the
        // IllegalArgumentException.
        if (isBlocked(newInstanceListener)) {
            return;
        }
        synchronized (newInstanceListenersByName) {
            if (newInstanceListener == null) {
                throw new IllegalArgumentException("newInstanceListener can't be null.");
            }

            CopyOnWriteArrayList<NewInstanceListener> newInstanceListeners =
                    newInstanceListenersByName.get(targetCtorId);
            if (newInstanceListeners == null) {
                newInstanceListeners = new CopyOnWriteArrayList<>();
                newInstanceListenersByName.put(targetCtorId, newInstanceListeners);
            }
            // A wrapped listener keeps its target id. unregisterNewInstanceListener finds such
            // wrappers through mOrigin.
            if (sPerfSampleEnable) {
                newInstanceListeners.add(new PerfNewInstanceListener(newInstanceListener,
                        targetCtorId));
            } else {
                newInstanceListeners.add(newInstanceListener);
            }
        }
    }

    @Deprecated
    public static void registerPointAround(String name, PointAround pointAround) {
        // The PointAround's own class is checked here, since registerNamedInternal only sees the
        // PointAroundInterceptor wrapper. This legacy path always uses the PointAround category at
        // HIGH_PRIORITY.
        if (isBlocked(pointAround)) {
            return;
        }
        registerNamedInternal(name, new PointAroundInterceptor<>(pointAround),
                InternalCategory.PointAround, HIGH_PRIORITY, false);
    }

    public static void registerPointAround(String name, PointAround pointAround,
            InterceptorCategory category, short priority) {
        if (isBlocked(pointAround)) {
            return;
        }
        registerPointInterceptor(name, new PointAroundInterceptor<>(pointAround),
                category, priority);
    }

    @Deprecated
    public static void registerPointInterceptor(String name,
            PointInterceptor pointInterceptor) {
        // The PointInterceptor's own class is checked here, since later checks only see the
        // ChainInterceptorCompat wrapper.
        if (isBlocked(pointInterceptor)) {
            return;
        }
        registerPointInterceptor(name, new ChainInterceptorCompat(pointInterceptor));
    }

    @Deprecated
    public static void registerPointInterceptor(String name,
            ChainInterceptor chainInterceptor) {
        registerNamedInternal(name, chainInterceptor, InternalCategory.Inner, (short) 0, false);
    }

    @Deprecated
    public static void registerPointInterceptor(String name,
            ChainInterceptor chainInterceptor, short priority) {
        registerNamedInternal(name, chainInterceptor, InternalCategory.Inner, priority, false);
    }

    public static void registerPointInterceptor(String name,
            ChainInterceptor chainInterceptor, InterceptorCategory category, short priority) {
        registerNamedInternal(name, chainInterceptor, category.toInternal(), priority, true);
    }

    public static void unregisterGlobalPointInterceptor(ChainInterceptor pointInterceptor) {
        // Removes the first match from every named list, then from globalInterceptors, under the
        // same lock order as registration. Only one matching entry per list is removed, so an
        // interceptor registered globally twice needs two calls.
        synchronized (globalInterceptors) {
            synchronized (interceptorsByName) {
                for (Map.Entry<String, CopyOnWriteArrayList<SortChainInterceptor<?, ?>>> e : interceptorsByName
                        .entrySet()) {
                    unregisterPointInterceptor(e.getKey(), pointInterceptor);
                }
            }
            SortChainInterceptor match = null;
            for (SortChainInterceptor<?, ?> sortChainInterceptor : globalInterceptors) {
                if (sortChainInterceptor.match(pointInterceptor)) {
                    match = sortChainInterceptor;
                    break;
                }
            }
            if (match != null) {
                globalInterceptors.remove(match);
            }
            // The count is kept equal to the list size for getInterceptors and processInvoke.
            globalInterceptorCount = globalInterceptors.size();
        }
    }

    public static void unregisterNewInstanceListener(String targetCtorId,
            NewInstanceListener listener) {
        synchronized (newInstanceListenersByName) {
            Map<String, CopyOnWriteArrayList<NewInstanceListener>> listenerMap =
                    newInstanceListenersByName;
            CopyOnWriteArrayList<NewInstanceListener> newInstanceListeners = listenerMap
                    .get(targetCtorId);
            // remove looks for the stored listener itself. When that fails and perf wrappers have
            // been used, the first PerfNewInstanceListener wrapping the same object by identity is
            // removed instead.
            if (newInstanceListeners != null && !newInstanceListeners.remove(listener)) {
                if (PerfNewInstanceListener.sUsed) {
                    NewInstanceListener match = null;
                    for (NewInstanceListener l : newInstanceListeners) {
                        if (l instanceof PerfNewInstanceListener) {
                            if (((PerfNewInstanceListener) l).mOrigin == listener) {
                                match = l;
                                break;
                            }
                        }
                    }
                    if (match != null) {
                        newInstanceListeners.remove(match);
                    }
                }
            }
        }
    }

    public static void unregisterPointAround(String name, PointAround<?> pointAround) {
        // Finds the first PointAroundInterceptor wrapping this exact PointAround, compared by
        // identity, and removes it through the name-based removal. Only one entry is removed. The
        // scan takes no lock because a CopyOnWriteArrayList iterator walks a snapshot.
        List<SortChainInterceptor<?, ?>> chainInterceptors = interceptorsByName.get(name);
        if (chainInterceptors != null) {
            for (SortChainInterceptor<?, ?> sortChainInterceptor : chainInterceptors) {
                ChainInterceptor<?, ?> pointInterceptor = sortChainInterceptor
                        .getChainInterceptor();
                if (pointInterceptor instanceof PointAroundInterceptor &&
                        ((PointAroundInterceptor) pointInterceptor).getPointAround() == pointAround) {
                    unregisterPointInterceptor(name, pointInterceptor);
                    return;
                }
            }
        }
    }

    @Deprecated
    public static void unregisterPointInterceptor(String targetCtorId) {
        // Removes every entry on this name whose interceptor is a ChainInterceptorCompat, which
        // includes global ones copied into this list. Entries are collected first and removed
        // afterwards, while the list lock is held.
        List<SortChainInterceptor<?, ?>> list = interceptorsByName.get(targetCtorId);
        if (list != null) {
            synchronized (list) {
                List<SortChainInterceptor<?, ?>> unregister = new ArrayList<>();
                for (SortChainInterceptor<?, ?> sci : list) {
                    if (sci.getChainInterceptor() instanceof ChainInterceptorCompat) {
                        unregister.add(sci);
                    }
                }
                for (SortChainInterceptor<?, ?> sci : unregister) {
                    list.remove(sci);
                }
            }
        }
    }

    public static void unregisterPointInterceptor(String name,
            ChainInterceptor<?, ?> pointInterceptor) {
        // Removes at most the first entry whose match accepts the interceptor. globalInterceptors
        // and other names' lists are not touched.
        List<SortChainInterceptor<?, ?>> list = interceptorsByName.get(name);
        if (list != null) {
            synchronized (list) {
                SortChainInterceptor match = null;
                for (SortChainInterceptor<?, ?> sortChainInterceptor : list) {
                    if (sortChainInterceptor.match(pointInterceptor)) {
                        match = sortChainInterceptor;
                        break;
                    }
                }
                if (match != null) {
                    list.remove(match);
                }
            }
        }
    }

    public static boolean isEnable() {
        return sEnable;
    }

    public static boolean isPerfSampleEnable() {
        return sPerfSampleEnable;
    }

    public static void setDeadLoopListener(DeadLoopListener listener) {
        deadLoopListener = listener;
    }

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static void setFlag(int flag) {
        sFlag = flag;
    }

    /**
     * Affects chains built and listeners registered after this call.
     */
    public static void setPerfSampleEnable(boolean enable) {
        sPerfSampleEnable = enable;
    }
}
