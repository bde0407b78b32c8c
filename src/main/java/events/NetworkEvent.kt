/*
 * A web page's request the Nighthawk engine may serve: the page's manifest (or document) URL and
 * the resource URL.
 */
package events

class NetworkEvent(val manifestUrl: String?, val resourceUrl: String?)
