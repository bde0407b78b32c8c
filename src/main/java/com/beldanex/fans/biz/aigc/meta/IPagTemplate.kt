/*
 * Marker interface with no members, whose implementing types become java.io.Serializable.
 */
package com.beldanex.fans.biz.aigc.meta

import java.io.Serializable

interface IPagTemplate : Serializable
