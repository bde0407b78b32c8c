/*
 * Bridges trust login between the inside service and the member SDK. init stores the context and,
 * on a background executor, starts the inside service as a third-party app and then initializes
 * the member SDK. Only when that init reports success are the two providers registered. One
 * provider answers trust-login info requests by running a UCC trust login and returning its token
 * in a bundle; the other answers UCC token requests by asking the inside service for a trust
 * token. Both fetch methods block their calling thread on a private lock until a callback or
 * background task signals completion.
 */
package com.alipay.mypass.biz.trustlogin;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.ali.user.open.core.AliMemberSDK;
import com.ali.user.open.core.callback.InitResultCallback;
import com.ali.user.open.core.callback.MemberCallback;
import com.ali.user.open.ucc.UccCallback;
import com.ali.user.open.ucc.UccDataProvider;
import com.ali.user.open.ucc.UccService;
import com.alipay.android.phone.inside.api.alipaytokentrustlogin.AlipayTokenTrustLoginProvideManager;
import com.alipay.android.phone.inside.api.alipaytokentrustlogin.IAlipayTrustLoginProvider;
import com.alipay.android.phone.inside.api.model.alipaytrusttoken.AlipayTrustTokenModel;
import com.alipay.android.phone.inside.api.model.insideinit.InsideInitModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.alipaytrusttoken.AlipayTrustTokenCode;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.alipay.mypass.api.TrustLoginInitializer;
import com.alipay.mypass.biz.executor.BackgroundExecutor;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrustLoginManager implements TrustLoginInitializer {
    /**
     * Set by init and read later by the background task in fetchTrustToken; it is null until init
     * runs.
     */
    private Context appContext;

    /**
     * Reached only from the member SDK init success callback, so if that init fails or throws,
     * neither provider is registered.
     */
    private void registerProviders() {
        registerTrustLoginProvider();
        registerUccProvider();
    }

    @Override
    public final void init(final Context context) {
        // Stored before the background task is queued, so it is already set by the time any
        // provider can call fetchTrustToken.
        this.appContext = context;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                // The inside service is started first on the same task; any Throwable it raises is
                // swallowed, so member SDK init still runs afterwards.
                startInsideService(context);
                initMemberSdk(context);
            }
        });
    }

    private static void startInsideService(Context context) {
        try {
            InsideInitModel model = new InsideInitModel();
            model.setThirdPartyApp(true);
            InsideOperationService.getInstance().startAction(context, model);
        } catch (Throwable ignore) {

        }
    }

    private void initMemberSdk(Context context) {
        try {
            // Failures are silent: onFailure does nothing and any Throwable from init is caught,
            // so the providers stay unregistered.
            AliMemberSDK.init(context, new InitResultCallback() {

                @Override
                public final void onSuccess() {
                    registerProviders();
                }

                @Override
                public final void onFailure(int code, String message) {
                }
            });
        } catch (Throwable ignore) {

        }
    }

    private void registerUccProvider() {
        try {
            UccService uccService = (UccService) AliMemberSDK.getService(UccService.class);
            uccService.setUccDataProvider("alipay", new UccDataProvider() {

                @Override
                public final void getUserToken(String s, final MemberCallback<String> callback) {
                    // The work moves off the calling thread because fetchTrustToken throws on the
                    // main looper and blocks until its own background task finishes.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public final void run() {
                            Bundle bundle = fetchTrustToken();
                            // Success needs a non-empty token; a null bundle or a missing or empty
                            // token reports failure code 800003 instead.
                            if (bundle != null && !TextUtils.isEmpty(bundle.getString("alipayTrustToken"))) {
                                callback.onSuccess(bundle.getString("alipayTrustToken"));
                                return;
                            }
                            callback.onFailure(800003, "获取token失败");
                        }
                    });
                }
            });
        } catch (Throwable ignore) {

        }
    }

    private void registerTrustLoginProvider() {
        // getAlipayTokenTrustLoginInfo blocks its caller inside fetchTrustLoginBundle until the
        // UCC trust login calls back.
        IAlipayTrustLoginProvider provider = new IAlipayTrustLoginProvider() {

            @Override
            public final Bundle getAlipayTokenTrustLoginInfo() {
                return fetchTrustLoginBundle();
            }
        };

        AlipayTokenTrustLoginProvideManager.getInstance().setProvider(provider);
    }

    private Bundle fetchTrustLoginBundle() {
        // The lock, bundle and one-element flag array are shared with the callback; the array lets
        // the anonymous class set the flag.
        final Object lock = new Object();
        final Bundle bundle = new Bundle();
        final boolean[] done = {false};

        try {
            UccService uccService = (UccService) AliMemberSDK.getService(UccService.class);
            uccService.trustLogin("alipay", null, new UccCallback() {
                @Override
                public final void onSuccess(String s, Map map) {
                    // With a null map, the bundle stays empty.
                    if (map != null) {
                        // loginData is parsed as JSON; on a JSONException the bundle stays without
                        // mAuthToken but the waiter is still released below.
                        String loginData = (String) map.get("loginData");

                        try {
                            JSONObject object = new JSONObject(loginData);
                            // optString puts an empty string when the JSON has no "token" key.
                            bundle.putString("mAuthToken", object.optString("token"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public final void onFail(String s, int i, String s1) {
                    // A failed login releases the waiter with the bundle left empty.
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
            });
            // The flag lets a notify that arrives before this wait starts still release the
            // caller.
            synchronized (lock) {
                try {
                    while (!done[0]) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait, and the bundle is returned with whatever has
                    // been put in it so far.
                    e.printStackTrace();
                }
            }
        } catch (Throwable ignore) {

        }

        // If getService or trustLogin throws, the method skips the wait and returns an empty
        // bundle.
        return bundle;
    }

    private Bundle fetchTrustToken() {
        // The method blocks until its task signals, so running it on the main thread is refused
        // outright.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("getToken can not exec in main thread");
        }
        final Object lock = new Object();
        final Bundle bundle = new Bundle();
        final boolean[] done = {false};
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    AlipayTrustTokenModel model = new AlipayTrustTokenModel();
                    model.setSite("taobao");
                    OperationResult result = InsideOperationService.getInstance().startAction(appContext, model);
                    new StringBuilder("get att end :").append(result);
                    // A token is stored only for code SUCCESS with a non-empty result; if the JSON
                    // lacks alipayTrustToken, getString throws and the bundle gets no resultStatus
                    // at all.
                    if (result != null && result.getCode() == AlipayTrustTokenCode.SUCCESS
                        && !TextUtils.isEmpty(result.getResult())) {
                        JSONObject json = new JSONObject(result.getResult());
                        String token = json.getString("alipayTrustToken");
                        bundle.putBoolean("resultStatus", true);
                        bundle.putString("alipayTrustToken", token);
                    } else {
                        bundle.putBoolean("resultStatus", false);
                    }

                } catch (Throwable t) {

                }

                // This sits after the try/catch, so the waiter is released even when startAction
                // or JSON parsing throws.
                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        });
        // As in fetchTrustLoginBundle, the flag keeps an early notifyAll from the background
        // task from being missed.
        synchronized (lock) {
            try {
                while (!done[0]) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }
}
