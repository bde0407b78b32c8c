/*
 * Defines a string callback that does nothing with its argument.
 */
package com.beldanex.fans.biz.tab3

val LamClickLambda: (String) -> Unit = {
}
