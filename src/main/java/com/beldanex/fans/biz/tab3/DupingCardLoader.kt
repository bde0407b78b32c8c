/*
 * Fetches the pair result for a gallery card and reports the outcome on the main thread:
 * showDupingResult on success, showNetworkError when the network is unavailable, showGenericError
 * for any other Exception.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.biz.tab3.dal.RepositoryFactory
import com.beldanex.fans.foundation.exception.NetworkUnavailableException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadDupingCard(layout: GalleryMainCoverLayout, cardItem: GalleryCardItem) {
    try {
        val pairResult = RepositoryFactory.getRepository()
            .fetchPair(cardItem.cardId)
        withContext(Dispatchers.Main) {
            showDupingResult(layout, pairResult, cardItem)
        }
    } catch (ex: NetworkUnavailableException) {
        withContext(Dispatchers.Main) {
            showNetworkError(ex)
        }
    } catch (ex: Exception) {
        withContext(Dispatchers.Main) {
            showGenericError(ex)
        }
    }
}
