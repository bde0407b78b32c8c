/*
 * Holds one broker message: its action, callback and data strings.
 */
package com.beldanex.siref.v3

class BrokerMessageBean {

    var action: String = ""
    var callback: String = ""
    var data: String = ""

}
