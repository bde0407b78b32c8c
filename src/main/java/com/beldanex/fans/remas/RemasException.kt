/*
 * Exception that carries an integer errorCode alongside an optional message.
 */
package com.beldanex.fans.remas

class RemasException(val errorCode: Int, message: String?) : Exception(message) {

}
