/*
 * A subclass with no added members, giving EngineAIDLService a third, distinct service class.
 */
package com.beldanex.siref.internal

class EngineAIDLService3 : EngineAIDLService()
