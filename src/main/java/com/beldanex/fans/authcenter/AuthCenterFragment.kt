/*
 * Provides the fragment that AuthCenterActivity hosts: it inflates nav_fragment, sets up no views
 * and turns off page tracking.
 */
package com.beldanex.fans.authcenter

import android.os.Bundle
import android.view.View
import com.beldanex.fans.R
import com.beldanex.fans.basic.FansUTFragment

class AuthCenterFragment : FansUTFragment() {

    override fun getLayoutId(): Int {
        return R.layout.nav_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
    }

    override fun shouldTrackPage(): Boolean {
        return false
    }
}
