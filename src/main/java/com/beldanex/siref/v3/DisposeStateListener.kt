/*
 * Hears the state changes of a ReusableState.
 */
package com.beldanex.siref.v3

interface DisposeStateListener {
    fun onStateChanged(state: Int)
}
