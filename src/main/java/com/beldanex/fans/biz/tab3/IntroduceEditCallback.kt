/*
 * Stateless text callback; invoking it has no effect on anything.
 */
package com.beldanex.fans.biz.tab3

object IntroduceEditCallback : (String) -> Unit {
    override fun invoke(text: String) {
        // The edited text is ignored.
    }
}
