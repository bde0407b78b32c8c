/*
 * The playback state PagPlayerImpl.state reports; nothing sets one yet, so it reads null.
 */
package com.beldanex.fans.basic.player.pag

class PagState
