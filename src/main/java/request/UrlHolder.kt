/*
 * A WebView request as the app hands it to the Nighthawk engine: the URL and its page's document.
 */
package request

class UrlHolder {
    var url: String? = null
    var documentUrl: String? = null
}
