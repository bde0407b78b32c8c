/*
 * Asks the user for an operation password through a digit-code box and reports the outcome to a
 * single ResultCallback. A completed code is encrypted by the crypto service, and the ciphertext
 * is delivered with TYPE_PASSWORD. The forget link instead runs face verification through the face
 * service and delivers a ZIM id with TYPE_ZIM_ID. A cancel, whether by the system or by the exit
 * icon, reports CODE_USER_CANCEL. bizType and the tip come from bizData in onCreate, and a result
 * is dropped if setCallback has not been called before it arrives.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.face.api.ZIMResponse;
import com.beldanex.fans.R;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.crypto.CryptoResult;
import com.beldanex.fans.framework.service.crypto.CryptoService;
import com.beldanex.fans.framework.service.face.FaceService;
import com.beldanex.fans.uiwidget.DigitCodeCheckListener;
import com.beldanex.fans.uiwidget.DigitCodeInputBox;
import com.beldanex.fans.util.FansToastUtil;

import java.util.Objects;

public class FansVerifyOperationPasswordDialog extends FansDialog {

    private CryptoService cryptoService;

    private View forgetOperationPassword;

    private FaceService faceService;

    private DigitCodeInputBox operationPasswordInput;

    private ImageView exitView;

    private TextView tipView;

    private String tip;

    public static final String TIP_KEY = "tip";

    private ResultCallback callback;

    public static final String BiZ_TYPE_KEY = "bizType";
    private String bizType;


    @Override
    protected int getLayoutID() {
        return R.layout.fans_verify_password_dialog_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ShareDialog);
        // bizData is read without a null check, so it must be supplied before onCreate runs; a
        // missing key gives null.
        bizType = bizData.getString(BiZ_TYPE_KEY);
        tip = bizData.getString(TIP_KEY);
    }

    @Override
    protected void initViews(View contentView) {
        Dialog dialog = getDialog();
        if (Objects.nonNull(dialog)) {
            // Covers cancels raised by the dialog itself, such as a back press, so they report
            // CODE_USER_CANCEL just as the exit icon does.
            dialog.setOnCancelListener(dialogInterface -> onUserCancel());
        }

        exitView = contentView.findViewById(R.id.verify_operation_password_exit);
        if (Objects.nonNull(exitView)) {
            // Reports the cancel itself and then dismisses, because a plain dismiss does not go
            // through the cancel listener set above.
            exitView.setOnClickListener(view -> {
                onUserCancel();
                dismiss();
            });
        }

        cryptoService = (CryptoService) MicroContextFactory.getInstance().findService(MicroServiceType.CRYPTO);
        operationPasswordInput = contentView.findViewById(R.id.operation_password);
        operationPasswordInput.setBizCheckListener(new DigitCodeCheckListener() {
            @Override
            public void checkDigitCode(String digitCode) {
                SpmManager.click(operationPasswordInput, "a2811.b35332.c90228.d186908");
                // Without a crypto service the password cannot be encrypted, so the failure is
                // reported with an empty result and the dialog closes without trying.
                if (Objects.isNull(cryptoService)) {
                    if (callback != null) {
                        callback.onReceive(NativeResult.ERROR_CODE_CRYPTO_FAIL, ResultCallback.TYPE_PASSWORD, "");
                    }
                    dismiss();
                    return;
                }
                // Encryption is asynchronous, and on success s holds the encrypted password. Both
                // branches close the dialog, so a failed attempt is not retried inside this
                // dialog.
                cryptoService.encryptText(digitCode, (cryptoResult, s) -> {
                    if (cryptoResult == CryptoResult.SUCCESS) {
                        if (callback != null) {
                            callback.onReceive(ResultCallback.CODE_SUCCESS, ResultCallback.TYPE_PASSWORD, s);
                        }
                    } else {
                        if (callback != null) {
                            callback.onReceive(NativeResult.ERROR_CODE_CRYPTO_FAIL, ResultCallback.TYPE_PASSWORD, "");
                        }
                    }
                    // The state-loss variant is used because this callback may arrive after the
                    // host has saved its state, where a plain dismiss would throw.
                    dismissAllowingStateLoss();
                });
            }
        });

        tipView = contentView.findViewById(R.id.verify_operation_password_tip);
        // An empty or absent tip keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(tip)) {
            tipView.setText(tip);
        }

        forgetOperationPassword = contentView.findViewById(R.id.forget_operation_password_tip);
        faceService = (FaceService) MicroContextFactory.getInstance().findService(MicroServiceType.FACE);
        forgetOperationPassword.setOnClickListener(view -> {
            SpmManager.click(forgetOperationPassword, "a2811.b35332.c90228.d186910");
            // requireNonNull throws at click time if no face service was found. The result is
            // sorted three ways: a fetch failure shows a toast, a zimResponse code of 1000 counts
            // as success, and any other code goes to onFaceVerifyFail.
            Objects.requireNonNull(faceService).fetchZimIdAndVerify(requireContext(), bizType, (result, zimResponse, zimId) -> {
                if (result.isSuccess()) {
                    if (zimResponse.code == 1000) {
                        onFaceVerifySuccess(zimId);
                    } else {
                        onFaceVerifyFail(zimResponse);
                    }
                } else {
                    onFetchZimIdFail(result);
                }
            });
        });
        dialogExposeEventTrack();
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    private void onFaceVerifySuccess(String zimId) {
        if (callback != null) {
            callback.onReceive(ResultCallback.CODE_SUCCESS, ResultCallback.TYPE_ZIM_ID, zimId);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Only shows a toast and leaves the dialog open, so the user can still type the password. Code
     * 1003 passes silently; every other code shows the message that NativeResult builds from the
     * response.
     */
    private void onFaceVerifyFail(ZIMResponse zimResponse) {
        if (zimResponse.code != 1003) {
            NativeResult buildZimResponseResult = NativeResult.buildZimResponseResult(zimResponse);
            FansToastUtil.showBizFailed(buildZimResponseResult.customMessage);
        }
    }

    private void onFetchZimIdFail(NativeResult nativeResult) {
        FansToastUtil.showBizFailed(nativeResult.customMessage);
    }

    /**
     * Always reported as TYPE_PASSWORD with an empty result, whichever control or path led here.
     */
    private void onUserCancel() {
        SpmManager.click(exitView, "a2811.b35332.c90228.d186909");
        if (callback != null) {
            callback.onReceive(ResultCallback.CODE_USER_CANCEL, ResultCallback.TYPE_PASSWORD, "");
        }
    }

    /**
     * The exposure ids are the same ids used for the click events on these controls.
     */
    private void dialogExposeEventTrack() {
        SpmManager.expose(this, "a2811.b35332.c90228");
        SpmManager.expose(operationPasswordInput, "a2811.b35332.c90228.d186908");
        SpmManager.expose(exitView, "a2811.b35332.c90228.d186909");
        SpmManager.expose(forgetOperationPassword, "a2811.b35332.c90228.d186910");
    }

    @Override
    protected void bindUTData() {

    }

    @Override
    protected void bindUIEvent() {

    }

    /**
     * CODE_SUCCESS and CODE_USER_CANCEL share the code argument with NativeResult error codes such
     * as ERROR_CODE_CRYPTO_FAIL. CODE_USER_CANCEL and TYPE_PASSWORD both equal 0, but they belong
     * to different arguments.
     */
    @FunctionalInterface
    public interface ResultCallback {

        int CODE_SUCCESS = -1;

        int CODE_USER_CANCEL = 0;

        int TYPE_PASSWORD = 0;

        int TYPE_ZIM_ID = 1;

        /**
         * 返回结果
         *
         * @param code       结果 Code
         * @param resultType 结果类型（密码或 ZimId）
         * @param result     结果数据
         */
        void onReceive(int code, int resultType, String result);
    }
}
