/*
 * Almost every public method here is an alias that forwards to one of a few cores: click, expose,
 * setSpm, or the page calls pageCreate, pageResume, pagePause and pageDestroy. All params pass
 * through toStringMap. expose and pagePause pick SpmManager's overload without params when params
 * is null, but click always passes the converted map, which is null for null params. The View
 * extensions and trackClick at the end forward the same way for Kotlin callers.
 */
package com.beldanex.fans.foundation.logger

import android.view.View

/**
 * The app's SPM tracking calls under the names its pages use. Clicks, exposures and page events all
 * go through SpmManager (default biz code) to the log context's SPM monitor; params of any value
 * type are sent as strings.
 */
object SpmTracker {

    /**
     * Null stays null. A null value becomes an empty string and any other value uses toString, so
     * {"count" to 3, "tag" to null} turns into {"count"="3", "tag"=""}.
     */
    private fun toStringMap(params: Map<String, *>?): Map<String, String>? {
        if (params == null) return null
        val map = HashMap<String, String>()
        for ((key, value) in params) {
            map[key] = value?.toString() ?: ""
        }
        return map
    }

    @JvmStatic
    @JvmOverloads
    fun click(page: Any?, spmId: String, params: Map<String, *>? = null) {
        SpmManager.click(page, spmId, toStringMap(params))
    }

    @JvmStatic
    fun clickWithParams(page: Any?, spmId: String, params: Map<String, *>?) = click(page, spmId, params)

    @JvmStatic
    fun clickPage(page: Any?, spmId: String) = click(page, spmId)

    /**
     * The view itself stands in as the page argument.
     */
    @JvmStatic
    fun clickView(view: View?, spmId: String) = click(view, spmId)

    @JvmStatic
    @JvmOverloads
    fun trackClick(page: Any?, spmId: String, params: Map<String, *>? = null) = click(page, spmId, params)

    @JvmStatic
    fun trackViewClick(view: View?, spmId: String) = click(view, spmId)

    /** A user action on the page (a tap, a pick, a page of items loaded). */
    @JvmStatic
    fun track(page: Any?, spmId: String) = click(page, spmId)

    /**
     * Only null selects the overload without params; an empty map is still converted and sent
     * through the params overload.
     */
    @JvmStatic
    @JvmOverloads
    fun expose(page: Any?, spmId: String, params: Map<String, *>? = null) {
        if (params == null) {
            SpmManager.expose(page, spmId)
        } else {
            SpmManager.expose(page, spmId, toStringMap(params))
        }
    }

    @JvmStatic
    fun exposure(page: Any?, spmId: String) = expose(page, spmId)

    @JvmStatic
    fun exposePage(page: Any?, spmId: String) = expose(page, spmId)

    @JvmStatic
    fun exposeView(view: View?, spmId: String) = expose(view, spmId)

    /**
     * The context is passed on as the page argument, unchanged.
     */
    @JvmStatic
    fun exposeWithContext(context: Any?, spmId: String) = expose(context, spmId)

    @JvmStatic
    fun exposeWithParams(page: Any?, spmId: String, params: Map<String, *>?) = expose(page, spmId, params)

    @JvmStatic
    @JvmOverloads
    fun trackExpose(page: Any?, spmId: String, params: Map<String, *>? = null) = expose(page, spmId, params)

    @JvmStatic
    fun trackExposeWithParams(page: Any?, spmId: String, params: Map<String, *>?) = expose(page, spmId, params)

    @JvmStatic
    @JvmOverloads
    fun trackExposure(page: Any?, spmId: String, params: Map<String, *>? = null) = expose(page, spmId, params)

    /** A block of the page came into view. */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(page: Any?, spmId: String, params: Map<String, *>? = null) = expose(page, spmId, params)

    /** Tags the view with its SPM id. */
    @JvmStatic
    fun setSpm(view: View?, spmId: String) = SpmManager.setViewSpmTag(view, spmId)

    @JvmStatic
    fun bindSpm(view: View?, spmId: String) = setSpm(view, spmId)

    @JvmStatic
    fun markPageSpm(view: View?, spmId: String) = setSpm(view, spmId)

    /** Reports the page as shown. */
    @JvmStatic
    fun reportPageSpm(view: View?, spmId: String) = expose(view, spmId)

    @JvmStatic
    fun pageCreate(page: Any, spmId: String) = SpmManager.onPageCreate(page, spmId)

    @JvmStatic
    fun pageResume(page: Any, spmId: String) = SpmManager.onPageResume(page, spmId)

    /**
     * Same rule as expose: null params call onPagePause without a map.
     */
    @JvmStatic
    @JvmOverloads
    fun pagePause(page: Any, spmId: String, params: Map<String, *>? = null) {
        if (params == null) {
            SpmManager.onPagePause(page, spmId)
        } else {
            SpmManager.onPagePause(page, spmId, toStringMap(params))
        }
    }

    @JvmStatic
    fun pageDestroy(page: Any) = SpmManager.onPageDestroy(page)

    @JvmStatic
    fun onPageCreate(page: Any, spmId: String) = pageCreate(page, spmId)

    @JvmStatic
    fun onPageResume(page: Any, spmId: String) = pageResume(page, spmId)

    /**
     * This alias has no params argument, so it always takes the pagePause path without params.
     */
    @JvmStatic
    fun onPagePause(page: Any, spmId: String) = pagePause(page, spmId)

    @JvmStatic
    fun onPageDestroy(page: Any) = pageDestroy(page)

    @JvmStatic
    fun trackPageCreate(page: Any, spmId: String) = pageCreate(page, spmId)

    @JvmStatic
    fun trackPageResume(page: Any, spmId: String) = pageResume(page, spmId)

    @JvmStatic
    @JvmOverloads
    fun trackPagePause(page: Any, spmId: String, params: Map<String, *>? = null) = pagePause(page, spmId, params)

    @JvmStatic
    fun trackPageDestroy(page: Any) = pageDestroy(page)
}

/**
 * The receiver view is the page argument of the click.
 */
fun View.click(spmId: String) = SpmTracker.click(this, spmId)

fun View.exposure(spmId: String) = SpmTracker.expose(this, spmId)

fun trackClick(page: Any?, spmId: String, params: Map<String, *>? = null) = SpmTracker.click(page, spmId, params)
