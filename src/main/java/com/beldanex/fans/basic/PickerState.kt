/*
 * Process-wide state of the system pickers the app opens. isPicking: set while the contact picker
 * that ContactTransparentActivity opens is in front, so code that reacts to the app leaving the
 * foreground can tell a pick from the user leaving.
 */
package com.beldanex.fans.basic

object PickerState {
    @JvmField
    @Volatile
    var isPicking: Boolean = false
}
