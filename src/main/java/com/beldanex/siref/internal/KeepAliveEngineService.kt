/*
 * An engine service with no members of its own; all behaviour comes from EngineAIDLService.
 */
package com.beldanex.siref.internal

class KeepAliveEngineService : EngineAIDLService()
