/*
 * Uniform result value passed back from native features. It carries a Type naming the code space,
 * the code, a raw message and a customMessage meant for display. Constructors convert server
 * results, RPC exceptions and face-verify responses, and static builders produce common ERROR_CODE
 * results. isSuccess depends on the type, because each code space has its own success value: 10000
 * for business status, 0 for error codes, 1000 for face verify. All fields are final, so an
 * instance does not change after construction.
 */
package com.beldanex.fans.framework;

import com.alipay.face.api.ZIMResponse;
import com.alipay.mobile.common.rpc.RpcException;
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class NativeResult implements Serializable {
    /**
     * Type decides how code is read, so the same number can mean different things under different
     * types.
     */
    public enum Type {
        BIZ_STATUS_CODE,
        ERROR_CODE,
        FACE_VERIFY
    }

    /**
     * The ERROR_CODE_* values are local codes, compared only when type is ERROR_CODE.
     */
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final String ERROR_MESSAGE_SUCCESS = "OK";

    public static final int ERROR_CODE_INVALID_PARAMETER = 2;
    public static final String ERROR_MESSAGE_INVALID_PARAMETER = "参数无效";

    public static final int ERROR_CODE_UNKNOWN_ERROR = 3;
    public static final String ERROR_MESSAGE_UNKNOWN_ERROR = "发生未知错误";

    public static final int ERROR_CODE_INTERFACE_NO_PERMISSION = 4;
    public static final String ERROR_MESSAGE_INTERFACE_NO_PERMISSION = "接口无权限";

    public static final int ERROR_CODE_NO_SERVICE = 5;
    public static final String ERROR_MESSAGE_NO_SERVICE = "服务不存在";

    public static final int ERROR_CODE_USER_CANCEL = 6;
    public static final String ERROR_MESSAGE_USER_CANCEL = "用户取消";

    public static final int ERROR_CODE_NETWORK_UNAVAILABLE = 7;
    public static final String ERROR_MESSAGE_NETWORK_UNAVAILABLE = "当前无网络，请检查后重试";

    public static final int ERROR_CODE_NO_CAMERA_PERMISSION = 12;
    public static final String ERROR_MESSAGE_NO_CAMERA_PERMISSION = "“鲸探”想访问你的“相机”，“鲸探”需要你的同意，才能访问相机";

    public static final int ERROR_CODE_NO_EXTERNAL_STORAGE_PERMISSION = 13;
    public static final String ERROR_MESSAGE_NO_EXTERNAL_STORAGE_PERMISSION = "“鲸探”想访问你的“相册”，“鲸探”需要你的同意，才能访问相册";

    public static final int ERROR_CODE_CRYPTO_FAIL = 22;
    public static final String ERROR_MESSAGE_ENCRYPT_FAIL = "加密失败";
    public static final String ERROR_MESSAGE_DECRYPT_FAIL = "解密失败";

    public static final int ERROR_CODE_SAVE_ALBUM_ERROR = 21;
    public static final String ERROR_MESSAGE_SAVE_ALBUM_ERROR = "图片保存失败，请重试";

    public static final int ERROR_CODE_USER_NOT_LOGIN = 23;
    public static final String ERROR_MESSAGE_USER_NOT_LOGIN = "用户未登录";

    public static final int ERROR_CODE_DOWNLOAD_PICTURE_FAIL = 33;
    public static final String ERROR_MESSAGE_DOWNLOAD_PICTURE_FAIL = "发起分享失败，请重试";

    public static final int ERROR_CODE_SAVE_GIF_FAIL = 24;
    public static final String ERROR_MESSAGE_SAVE_GIF_FAIL = "动画下载失败，请重试";
    public static final int ERROR_CODE_ALIPAY_AUTH_FAIL = 51;

    public static final int DATA_CODE_URL_USER_CANCEL = 0;
    public static final int DATA_CODE_URL_RESULT_SUCCESS = -1;

    /**
     * isSuccess compares against this value only for BIZ_STATUS_CODE results.
     */
    public static final int BIZ_STATUS_CODE_SUCCESS = 10000;
    public static final int BIZ_STATUS_CODE_USER_WRITE_OFF = 51006;
    public static final int BIZ_STATUS_CODE_USER_NOT_EXIST = 10301;
    public static final int BIZ_STATUS_CODE_USER_BANNED = 51001;

    public static final String RPC_ERROR_MESSAGE_TIMESTAMP_ERROR = "手机系统时间有误，为了安全起见，请修改手机时间";
    public static final String RPC_ERROR_MESSAGE_EXCEED_LIMIT = "顾客太多，请稍等";
    public static final String RPC_ERROR_MESSAGE_NETWORK_UNAVAILABLE = "网络无法连接，请检查网络";
    public static final String RPC_ERROR_MESSAGE_NETWORK_BAD_CONDITION = "网络欠佳，请检查网络";
    public static final String RPC_ERROR_MESSAGE_NETWORK_BUSY = "网络繁忙，请稍后再试";
    public static final String RPC_ERROR_MESSAGE_DEFAULT = "系统繁忙，请稍后再试";

    public static final String ZIM_RESPONSE_MESSAGE_SUCCESS = "认证成功";
    public static final String ZIM_RESPONSE_MESSAGE_CANCEL_BY_USER = "";
    public static final String ZIM_RESPONSE_MESSAGE_NETWORK_FAIL = "网络繁忙，请重试";
    public static final String ZIM_RESPONSE_MESSAGE_FAIL = "人脸认证失败，请重试";
    public static final String ZIM_RESPONSE_MESSAGE_CLIENT_TIME_INVALID = "手机系统时间有误，为了安全起见，请修改手机时间";
    public static final String ZIM_RESPONSE_MESSAGE_OTHERS = "系统繁忙，请稍后再试";
    public static final String ZIM_RESPONSE_MESSAGE_INTERNAL_ERROR = "系统繁忙，请稍后再试";

    /**
     * Public final fields; callers read them directly, and they are fixed after construction.
     */
    public final Type type;
    public final int code;
    public final String message;
    public final String customMessage;

    public NativeResult(NativeResult.Type type, int code, String message, String customMessage) {
        this.type = type;
        this.code = code;
        this.message = message;
        this.customMessage = customMessage;
    }

    public NativeResult(NativeResult.Type type, int code, String message) {
        // customMessage defaults to an empty string, not null, so the builders below never leave
        // it null.
        this(type, code, message, "");
    }

    public NativeResult(MobileBaseResult result) {
        // A missing result or missing status becomes local unknown error 3, with the default busy
        // text as customMessage, so isSuccess is false.
        if (result == null || result.bizStatusCode == null) {
            this.type = Type.ERROR_CODE;
            this.code = ERROR_CODE_UNKNOWN_ERROR;
            this.message = ERROR_MESSAGE_UNKNOWN_ERROR;
            this.customMessage = RPC_ERROR_MESSAGE_DEFAULT;
        } else {
            this.type = Type.BIZ_STATUS_CODE;
            // bizStatusCode is boxed and is unboxed here, which is why null is checked first.
            this.code = result.bizStatusCode;
            this.message = result.bizStatusMessage;
            // Both message fields carry the server's bizStatusMessage unchanged.
            this.customMessage = result.bizStatusMessage;
        }
    }

    /**
     * Codes below 1000 are negated. For example, RPC code 2 becomes -2 and no longer equals
     * ERROR_CODE_INVALID_PARAMETER. Code 1002 stays 1002, so isExceedLimit can still match it.
     */
    public NativeResult(RpcException rpcException) {
        this(Type.ERROR_CODE,
                rpcException.getCode() < 1000 ? -rpcException.getCode() : rpcException.getCode(),
                rpcException.getMsg(),
                getCustomMessage(rpcException));
    }

    // Maps an RPC error code to the message shown to the user
    private static String getCustomMessage(RpcException e) {
        // Switches on the raw exception code, before the constructor's negation, so case 2 here
        // means RPC code 2 even though the stored code is -2.
        switch (e.getCode()) {
            case 1:
            case 18:
            case 4001:
                return RPC_ERROR_MESSAGE_NETWORK_BUSY;
            case 2:
            case 16:
                return RPC_ERROR_MESSAGE_NETWORK_UNAVAILABLE;
            case 3:
            case 7003:
                return RPC_ERROR_MESSAGE_TIMESTAMP_ERROR;
            case 4:
            case 5:
                return RPC_ERROR_MESSAGE_NETWORK_BAD_CONDITION;
            case 1002:
                return RPC_ERROR_MESSAGE_EXCEED_LIMIT;
            case 2000:
                // For 2000, the exception's own message is shown to the user unchanged.
                return e.getMsg();
            default:
                return RPC_ERROR_MESSAGE_DEFAULT;
        }
    }

    /**
     * The builders all use Type.ERROR_CODE and the three-argument constructor, so their
     * customMessage is empty and the display text is in message.
     */
    public static NativeResult buildNoServiceResult() {
        return new NativeResult(Type.ERROR_CODE, ERROR_CODE_NO_SERVICE, ERROR_MESSAGE_NO_SERVICE);
    }

    public static NativeResult buildNetworkUnavailableResult() {
        return new NativeResult(Type.ERROR_CODE, ERROR_CODE_NETWORK_UNAVAILABLE, ERROR_MESSAGE_NETWORK_UNAVAILABLE);
    }

    public static NativeResult buildUnknownErrorResult() {
        return new NativeResult(Type.ERROR_CODE, ERROR_CODE_UNKNOWN_ERROR, ERROR_MESSAGE_UNKNOWN_ERROR);
    }

    /**
     * Same code as the no-argument form, but the caller supplies the message.
     */
    public static NativeResult buildUnknownErrorResult(String message) {
        return new NativeResult(Type.ERROR_CODE, ERROR_CODE_UNKNOWN_ERROR, message);
    }

    public static NativeResult buildSuccessResult() {
        return new NativeResult(Type.ERROR_CODE, ERROR_CODE_SUCCESS, ERROR_MESSAGE_SUCCESS);
    }

    public static NativeResult buildUserNotLoginResult() {
        return new NativeResult(Type.ERROR_CODE, ERROR_CODE_USER_NOT_LOGIN, ERROR_MESSAGE_USER_NOT_LOGIN);
    }

    public boolean isSuccess() {
        // Each type is checked against its own success code. A FACE_VERIFY result with code 0, for
        // example, is not a success.
        return (this.type == Type.BIZ_STATUS_CODE && this.code == BIZ_STATUS_CODE_SUCCESS) ||
                (this.type == Type.ERROR_CODE && this.code == ERROR_CODE_SUCCESS) ||
                (this.type == Type.FACE_VERIFY && this.code == 1000);
    }

    public boolean isExceedLimit() {
        if (this.type != Type.ERROR_CODE) {
            return false;
        }
        // Only ERROR_CODE results can signal the limit. 1002 is the RPC code that getCustomMessage
        // maps to the exceed-limit text, kept positive by the constructor because it is not below
        // 1000.
        return this.code == 1002 || this.code == 100201;
    }

    public boolean isNetworkError() {
        // Only local code 7 counts. RPC network failures such as code 2 are stored as -2 and are
        // not reported here.
        return this.type == Type.ERROR_CODE && this.code == ERROR_CODE_NETWORK_UNAVAILABLE;
    }

    public static NativeResult buildZimResponseResult(ZIMResponse zimResponse) {
        // The response code is kept as-is. The switch only picks the display text, and 1001 and
        // any unlisted code share the "others" text.
        int code = zimResponse.code;
        String customMessage = "";
        switch (zimResponse.code) {
            case 1000:
                customMessage = ZIM_RESPONSE_MESSAGE_SUCCESS;
                break;
            case 2002:
                customMessage = ZIM_RESPONSE_MESSAGE_NETWORK_FAIL;
                break;
            case 2006:
                customMessage = ZIM_RESPONSE_MESSAGE_FAIL;
                break;
            case 2003:
                customMessage = ZIM_RESPONSE_MESSAGE_CLIENT_TIME_INVALID;
                break;
            case 1003:
                customMessage = ZIM_RESPONSE_MESSAGE_CANCEL_BY_USER;
                break;
            case 1001:
            default:
                customMessage = ZIM_RESPONSE_MESSAGE_OTHERS;
                break;

        }
        // Type FACE_VERIFY makes isSuccess treat code 1000 as success; the response's msg becomes
        // message.
        return new NativeResult(Type.FACE_VERIFY, code, zimResponse.msg, customMessage);
    }

    public static boolean getValue(Boolean b) {
        // Null-safe unboxing: null is read as false.
        return b == null ? false : b.booleanValue();
    }

    @Override
    public String toString() {
        // Prints all four fields, quoting the two messages.
        return "NativeResult{" +
                "type=" + type +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", customMessage='" + customMessage + '\'' +
                '}';
    }
}
