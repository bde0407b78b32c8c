/*
 * Turns clicking back on for its view when run after a posted delay.
 */
package com.beldanex.kui

import android.view.View

class ShakeProofRunnable : Runnable {

    private var view:View

    constructor(view: View){
        this.view=view
    }

    override fun run() {
        view.isClickable = true
    }

}
