/*
 * Fetches the pair result for a gallery card and reports the outcome on the main thread:
 * applyDupingCardResult on success, showNetworkUnavailableError when the network is unavailable,
 * showDupingCardError for any other Exception.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.biz.tab3.dal.RepositoryFactory
import com.beldanex.fans.foundation.exception.NetworkUnavailableException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadDupingCard(layout: GalleryMainCoverLayout, cardItem: GalleryCardItem) {
    try {
        val pairResult = RepositoryFactory.repository
            .fetchPair(cardItem.cardId)
        withContext(Dispatchers.Main) {
            layout.applyDupingCardResult(pairResult, cardItem)
        }
    } catch (ex: NetworkUnavailableException) {
        withContext(Dispatchers.Main) {
            showNetworkUnavailableError(ex)
        }
    } catch (ex: Exception) {
        withContext(Dispatchers.Main) {
            showDupingCardError(ex)
        }
    }
}
