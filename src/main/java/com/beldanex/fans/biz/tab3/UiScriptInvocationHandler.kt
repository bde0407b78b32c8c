/*
 * Routes script invocations from the engine to UI actions on the fragment, chosen by method name.
 * Menu commands go through menuClickHandler, Share goes through the cover view's menu bar, and the
 * other names show a reward dialog, select a tab or follow a player. Unknown method names are
 * ignored and get no reply.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSON
import com.beldanex.kui.MenuBar
import com.beldanex.siref.Module
import com.beldanex.siref.ScriptInvocation

class UiScriptInvocationHandler(private val fragment: FansEngineFragment) : Module {

    override fun invoke(invocation: ScriptInvocation) {
        when (invocation.method) {
            "JoinPK" -> FeatureFlags.instance.setJoinPkEnabled(true)
            "ScreenRotation" -> {
                //方向切换
                fragment.menuClickHandler.invoke("btnOrientation")
            }
            "Exhibition" -> {
                // A detached fragment has no context, so the call returns without acting or
                // answering the script.
                fragment.context ?: return
                fragment.menuClickHandler.invoke("mnDisplay")
            }
            "Share" -> fragment.mainCoverView.apply {
                // Share goes through the same menu-click path as a tap on the share menu item.
                menuBarItemClick.onMenuClick(MenuBar.Menu("mnShare", -1, -1))
            }
            "Decoration" -> {
                //装饰
                fragment.context ?: return
                fragment.menuClickHandler.invoke("mnDecorate")
            }
            "ShowPlusCard" -> try {
                // A missing key yields null from getString, which is passed straight to the
                // dialog. Any throw while parsing or showing the dialog answers the script with
                // ILLEGAL_ARGUMENT, while a missing activity returns silently.
                val json = JSON.parseObject(invocation.data)
                val activity = fragment.activity ?: return
                GalleryLikeRewardDialog.newInstance(
                    json.getString("plusCardStr"),
                    json.getString("plusCardTipsStr"),
                    json.getString("reputationStr")
                ).show(activity.supportFragmentManager, "GalleryLikeRewardDialog")
            }
            catch (t: Throwable) {
                invocation.sendErrorType(ScriptInvocation.Error.ILLEGAL_ARGUMENT)
            }
            "GoToOrnamentTab" -> {
                fragment.metaGalleryDecorator.selectTab(null)
            }
            "Follow" -> {
                fragment.mainCoverView.followPlayer(fragment)
            }
        }
    }

}
