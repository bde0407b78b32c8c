/*
 * The AR (insight) settings handed to the engine: the two keys and the directory of the algorithm
 * config.
 */
package com.beldanex.siref

class ArConfig(val key: String, val name: String, val id: String)
