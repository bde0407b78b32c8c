/*
 * Runs a blocking RPC call on a background executor and reports its outcome on the main thread. A
 * caller sets a completion Runnable, then calls invoke with an Executor that performs the call.
 * invoke clears the previous outcome and shows a progress dialog when a Context was given. The
 * worker then stores the response and a NativeResult built from it or from the failure. The
 * dismissal and then the completion are posted to the main looper, where the completion can read
 * getCode, getMessage, isSuccessful and getResult.
 */
package com.beldanex.fans.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.transport.utils.NetworkUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.RpcService;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.kui.ProgressDialog;
import com.mpaas.opensdk.util.ThreadExecutor;

public class RpcInvoker {

    private static final Handler mainLooperHandler = new Handler(Looper.getMainLooper());

    private Context context;

    private Runnable completionHandler;

    private NativeResult result;
    private MobileBaseResult data;

    private ProgressDialog progressDialog;

    public RpcInvoker() {
    }

    public RpcInvoker(Context context) {
        this.context = context;
    }

    public int getCode() {
        // Returns 10000 while no outcome exists, such as before or during an invocation.
        return result == null ? 10000 : result.code;
    }

    public String getMessage() {
        return result == null ? "" : result.customMessage;
    }

    public MobileBaseResult getResult() {
        return data;
    }

    public boolean isSuccessful() {
        if (data == null) {
            return false;
        }

        // Needs both a response and a successful result, so network and exception outcomes, which
        // leave data null, are never successful.
        return result != null && result.isSuccess();
    }

    public static interface Executor {
        MobileBaseResult run();
    }

    public <T> T getService(Class<T> clazz) {
        RpcService facade = (RpcService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(RpcService.class.getName());
        if (facade == null) {
            return null;
        }
        T proxy = facade.getRpcProxy(clazz);
        // Each proxy obtained here gets a 60 second timeout (60 * 1000 ms).
        facade.getRpcInvokeContext(proxy).setTimeout(60 * 1000L);
        return proxy;
    }

    public void invoke(final int code, final Executor executor) {

        result = null;
        data = null;
        showLoading();

        ThreadExecutor.getInstance().submit(() -> {
            try {
                if (NetworkUtils.isNetworkAvailable(BaseUtil.getBaseContext())) {
                    data = executor.run();
                    result = new NativeResult(data);
                } else {
                    result = NativeResult.buildNetworkUnavailableResult();
                }
            } catch (RpcException e) {
                result = new NativeResult(e);
            } catch (IllegalStateException e) {
                result = NativeResult.buildNetworkUnavailableResult();
            } catch (Exception e) {
                result = NativeResult.buildUnknownErrorResult(e.toString());
            }

            mainLooperHandler.post(() -> hideLoading());

            // The handler is read when the worker finishes, so one set after that point won't run
            // for this call. Posting it after the dismissal means the dialog is hidden first.
            if (completionHandler != null) {
                mainLooperHandler.post(completionHandler);
            }
        });
    }

    public RpcInvoker handler() {
        return this;
    }

    public void completion(Runnable completionHandler) {
        this.completionHandler = completionHandler;
    }

    private void showLoading() {
        if (context == null) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.show();
    }

    private void hideLoading() {
        if (context == null) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
