/*
 * Holds a version string and a pid string, each null until assigned.
 */
package com.beldanex.siref.internal

class PackageConfigBean {
    var version: String? = null
    var pid: String? = null
}
