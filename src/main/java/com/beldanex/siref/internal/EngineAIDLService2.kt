/*
 * A subclass with no added members, giving EngineAIDLService a second, distinct service class.
 */
package com.beldanex.siref.internal

class EngineAIDLService2 : EngineAIDLService()
