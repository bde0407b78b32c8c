/*
 * Defines the one exception type for device-attribute failures, carrying an integer code next to
 * the message. The constants list those codes: negative values for failures, positive ones for the
 * success codes and CODE_DEVICE_CACHED.
 */
package com.beldanex.fans.foundation.attribute

/**
 * msg defaults to an empty string and is also passed up as the Exception message.
 */
class AttributeException(val code: Int, val msg: String? = "") : Exception(msg) {

    companion object {
        const val CODE_IMEI_FAIL = -10002;
        const val CODE_IMEI_REJECT = -10001;
        const val CODE_IMEI_SUCCESS = 10001

        const val CODE_OAID_SUCCESS = 10000;
        const val CODE_OAID_DEVICE_NOT_SUPPORT = -10003;
        const val CODE_OAID_MANUFACURER_NOT_SUPPROT = -10004;
        const val CODE_OAID_CONFIG_FILE_ERROR = -10005;
        const val CODE_OAID_SDK_ERROR = -10006;
        const val CODE_OAID_SDK_NOT_SUPPORT = -10007;
        const val CODE_OAID_SDK_LIMIT = -10008;
        const val CODE_OAID_CERT_ERROR = -10009;
        const val CODE_SYSTEM_ERROR = -10010;
        const val CODE_REPORT_ERROR = -10011;
        const val CODE_CERT_ERROR = -10012;

        const val CODE_DEVICE_CACHED = 10002;
    }
}
