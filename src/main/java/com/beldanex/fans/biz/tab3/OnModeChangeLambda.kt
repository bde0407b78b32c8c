/*
 * Defines a mode callback that ignores its integer argument entirely.
 */
package com.beldanex.fans.biz.tab3

val OnModeChangeLambda: (mode: Int) -> Unit = { }
