/*
 * The four values a like hands back: whether a reward card came with it, and its title, tip and
 * reputation texts (the texts the like reward dialog shows).
 */
package com.beldanex.fans.basic.util

data class LikeResult<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)
