/*
 * Resets the home screen in order. It closes activities above HomeActivity, tears down every H5
 * page in each web tab of the main fragment, and reloads the tabs. It then updates the tab1
 * package event and tracks the reload, tagged with jsCall. Each tab's teardown fails on its own,
 * and any failure is logged rather than thrown.
 */
package com.beldanex.fans.nebula

import com.alipay.mobile.h5container.api.H5Page
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.biz.main.FansMainFragment
import com.beldanex.fans.biz.main.FansWebFragment
import com.beldanex.fans.uicontroller.HomeActivity
import com.beldanex.fans.util.logDebug

private suspend fun reloadHomePage(jsCall: Boolean) {
    kotlin.runCatching {

        ActivityStackManager.getInstance().finishActivitiesAbove(HomeActivity::class.java)
        val homeActivity = ActivityStackManager
            .getInstance()
            .getActivity(HomeActivity::class.java) as HomeActivity

        // The !! makes a missing FansMainFragment fail the outer runCatching, which ends the reset
        // early.
        val topFragment = homeActivity.supportFragmentManager.fragments.filterIsInstance<FansMainFragment>().firstOrNull()!!

        val last = topFragment.getWebFragments().size

        (0..last).forEach {
            kotlin.runCatching {
                val fragment = topFragment.getFragmentAt(it) as? FansWebFragment
                val h5Page = fragment?.h5Page
                var session = fragment?.h5Page?.session

                // close every page stacked above the tab's own page
                while (session!!.pages.isNullOrEmpty().not()) {
                    val topPage = session.pages.peek() as H5Page
                    topPage.setHandler { return@setHandler true }
                    topPage.exitPage()
                    // Removing the page shrinks the session's stack, so the loop ends once it is
                    // empty.
                    session.removePage(topPage)
                }

                h5Page!!.setHandler { return@setHandler true }
                h5Page.exitPage()
                session.removePage(h5Page)
            }.onFailure { e ->
                logDebug("MpaasUpdatePackageManager", "$it error: $e")
            }
        }

        logDebug("MpaasUpdatePackageManager", "homeActivity reloadAllTab")
        // Each tab reloads inside its own runCatching, so one failing reload does not stop the
        // rest.
        topFragment.getWebFragments().forEach { runCatching { it.reload() } }


        MpaasUpdatePackageManager.updateEventTab1Package()

        MpaasUpdatePackageManager.trackReloadHomePackage(jsCall)
    }.onFailure {
        logDebug("MpaasUpdatePackageManager", "reloadHomePage error: $it")
    }
}
