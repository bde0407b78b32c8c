// Stand-in for the DexAOP weaver's generated entry class: each *_proxy replaces one woven call
// and runs it through DexAOPCenter's interceptors for that call site, the original call last.
package a.a.aspect;

import android.app.Activity;
import android.app.ActivityManager;

import com.alipay.dexaop.DexAOPCenter;
import com.alipay.dexaop.proxy.PointInterceptor;
import com.alipay.dexaop.stub.android.app.Activity_onRequestPermissionsResult_int$ArjavalangString$Arint_stub;

import java.util.List;

public class DexAOPEntry {
    public static final String ActivityManager_getRunningAppProcesses =
            "android.app.ActivityManager.getRunningAppProcesses()";
    public static final String Activity_onRequestPermissionsResult =
            "android.app.Activity.onRequestPermissionsResult(int,java.lang.String[],int[])";

    public static List<ActivityManager.RunningAppProcessInfo> android_app_ActivityManager_getRunningAppProcesses_proxy(
            ActivityManager am) {
        PointInterceptor.Invoker<ActivityManager> invoker = new PointInterceptor.Invoker<ActivityManager>(
                "getRunningAppProcesses", new Class[0], List.class, ActivityManager_getRunningAppProcesses) {
            @Override
            public Object invokeMethod(ActivityManager instance, Object... args) {
                return instance.getRunningAppProcesses();
            }
        };
        return (List<ActivityManager.RunningAppProcessInfo>) process(ActivityManager_getRunningAppProcesses, am, invoker, new Object[0]);
    }

    public static void android_app_Activity_onRequestPermissionsResult_proxy(Class<?> owner, Activity activity,
            int requestCode, String[] permissions, int[] grantResults) {
        PointInterceptor.Invoker<Activity> invoker = new PointInterceptor.Invoker<Activity>(
                "onRequestPermissionsResult", new Class[]{int.class, String[].class, int[].class}, void.class,
                Activity_onRequestPermissionsResult) {
            @Override
            public Object invokeMethod(Activity instance, Object... args) {
                ((Activity_onRequestPermissionsResult_int$ArjavalangString$Arint_stub) instance)
                        .__onRequestPermissionsResult_stub((Integer) args[0], (String[]) args[1], (int[]) args[2]);
                return null;
            }
        };
        process(Activity_onRequestPermissionsResult, activity, invoker,
                new Object[]{requestCode, permissions, grantResults});
    }

    private static <T> Object process(String name, T instance, PointInterceptor.Invoker<T> invoker, Object[] params) {
        try {
            return DexAOPCenter.processInvoke(name, instance, invoker, params);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
