/*
 * The engine readiness state of a session: the same machine as ReusableState.
 */
package com.beldanex.siref.v3

typealias SirefState = ReusableState
