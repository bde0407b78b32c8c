/*
 * The pluggable parts of a v2 engine session: unzipper, package service, downloader and reporter.
 */
package com.beldanex.siref

interface EngineFactories {
    fun unzipper(): Unzipper

    fun remoteService(): RemoteServiceFactoryProduct

    fun fileDownloader(): EngineDelegate

    fun reporter(): Reporter
}
