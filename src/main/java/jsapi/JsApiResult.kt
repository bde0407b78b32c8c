/*
 * The answer of a Gaia JS API call or of a media host action: code 0 is success (with optional
 * data); any other code is an error with its message.
 */
package jsapi

class JsApiResult(val code: Int, val message: String? = null, val data: Any? = null) {

    override fun toString(): String = "JsApiResult(code=$code, message=$message, data=$data)"

    companion object {
        const val SUCCESS = 0

        @JvmStatic
        @JvmOverloads
        fun success(data: Any? = null) = JsApiResult(SUCCESS, "success", data)
    }
}
