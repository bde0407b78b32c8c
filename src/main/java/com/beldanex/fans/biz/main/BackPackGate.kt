/*
 * Closes the backpack page when it is not shown in a TransparentWebViewActivity (which the
 * backpack handler finishes itself): the page is then an H5 page of its own, and closing it means
 * exiting the page that sent the event.
 */
package com.beldanex.fans.biz.main

import com.alipay.mobile.h5container.api.H5Event

object BackPackGate {

    fun canHandle(event: H5Event): Boolean = event.h5page != null

    fun handle(event: H5Event) {
        event.h5page?.exitPage()
    }
}
