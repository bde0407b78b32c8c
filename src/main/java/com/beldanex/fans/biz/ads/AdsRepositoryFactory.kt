/*
 * Hands out a single shared ads Repository, created on first request as a dynamic proxy over
 * RepositoryImpl.
 */
package com.beldanex.fans.biz.ads

import java.lang.reflect.Proxy
import proxy.ServiceInvocationHandler

class AdsRepositoryFactory {
  companion object {
    // The implementation is wrapped in a dynamic proxy that handles calls for the "advertisement" service.
    private val repository: Lazy<Repository> =
      lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // This runs inside a synchronized lazy block, so only one RepositoryImpl and one proxy
        // exist, however many threads call getRepository at once.
        val repositoryImpl = RepositoryImpl()
        Proxy.newProxyInstance(
          AdsRepositoryFactory.javaClass.classLoader,
          arrayOf<Class<*>>(Repository::class.java),
          ServiceInvocationHandler(repositoryImpl, "advertisement")
        ) as Repository
      }

    fun getRepository(): Repository {
      return resolveRepository()
    }

    private fun resolveRepository(): Repository {
      return repository.value
    }
  }
}
