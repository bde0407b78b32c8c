/*
 * Matches a URI by splitting it into the members that Parser.uriParserMap names: scheme,
 * userinfo, port and fragment as single values, host (by dots) and path (by slashes) as
 * sequences, and query as a map from each key to its values.
 */
package com.calvadex.hyperpattern

import android.net.Uri

class UriMatcher(val dict: DictPatternLiteral<Any>): ElementPattern<Uri>() {
    override fun matches(target: Uri): Boolean = dict.matches(members(target))

    override fun serialize(): String = dict.serialize()

    companion object {
        fun members(uri: Uri): Map<String, Any> {
            val map = HashMap<String, Any>()
            uri.scheme?.let { map["scheme"] = it }
            uri.userInfo?.let { map["userinfo"] = it }
            uri.host?.let { map["host"] = it.split('.').toTypedArray() }
            if (uri.port != -1) map["port"] = uri.port
            map["path"] = uri.pathSegments.toTypedArray()
            if (uri.isHierarchical && uri.query != null) {
                map["query"] = uri.queryParameterNames.associateWith { uri.getQueryParameters(it).toTypedArray() }
            }
            uri.fragment?.let { map["fragment"] = it }
            return map
        }
    }
}
