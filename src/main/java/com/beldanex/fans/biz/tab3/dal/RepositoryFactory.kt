/*
 * Supplies one shared Repository, built on first access as a dynamic proxy that sends every
 * interface call through ServiceInvocationHandler to a RepositoryImpl, tagged "tab3".
 */
package com.beldanex.fans.biz.tab3.dal

import datasource.Repository
import datasource.RepositoryImpl
import java.lang.reflect.Proxy
import kotlin.LazyThreadSafetyMode
import proxy.ServiceInvocationHandler

// 垫一个工厂
class RepositoryFactory {
    /** The shared repository, for callers holding the factory. */
    fun repository(): Repository = lazyRepository

    companion object {
        /**
         * SYNCHRONIZED means concurrent first callers still build only one proxy.
         */
        private val lazyRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val realRepo = RepositoryImpl()
            Proxy.newProxyInstance(
                    this::class.java.classLoader,
                    arrayOf(Repository::class.java),
                    ServiceInvocationHandler(realRepo, "tab3")) as Repository
        }

        val repository: Repository
            @JvmName("repositoryValue") get() = lazyRepository

        val instance: RepositoryFactory by lazy { RepositoryFactory() }

        fun getRepository(): Repository = lazyRepository
    }
}
