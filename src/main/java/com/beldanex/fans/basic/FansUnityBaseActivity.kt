/*
 * Base of the screens that host an engine scene. They have no layout of their own: the base puts
 * up a bare frame that holds the fragment (the fragment puts the engine view in it; a screen whose
 * container id is 0 has its fragment in the window's content), then runs
 * initView. Screens that use the Unity player say so with isUnityEnabled; the player here is the
 * process-wide one, so such a screen hears onUnityReady as soon as it is created.
 */
package com.beldanex.fans.basic

import android.os.Bundle
import android.widget.FrameLayout
import com.beldanex.fans.basic.container.fragment.IBaseFragment

abstract class FansUnityBaseActivity<T : IBaseFragment> : FansBaseActivity<T>() {

    /** A layout of the screen's own, or 0 for the bare fragment frame. */
    open fun getLayoutId(): Int = 0

    open fun initView() {}

    open fun isUnityEnabled(): Boolean = false

    open fun onUnityReady() {}

    override fun getLayoutResId(): Int = 0

    override fun setupFragment() {
        val layoutId = getLayoutId()
        if (layoutId != 0) {
            setContentView(layoutId)
        }
        if (getFragmentContainerId() == 0) {
            // A screen with no container of its own: its fragment fills the window's content.
            val fragment = instantiateFragment() ?: return finish()
            mBaseFragment = fragment
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment.fragment).commitAllowingStateLoss()
            return
        }
        if (findViewById<FrameLayout>(getFragmentContainerId()) == null) {
            setContentView(FrameLayout(this).apply { id = getFragmentContainerId() })
        }
        super.setupFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        if (isUnityEnabled()) {
            onUnityReady()
        }
    }
}
