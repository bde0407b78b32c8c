/*
 * Galleries built from the engine's room detail, by room id, with the latest one: the space's
 * DataProvider takes its gallery from here, and leaving the scene clears it.
 */
package com.beldanex.fans.biz.tab3

object GalleryCache {
    private val galleries = LinkedHashMap<String, MetaGallery>()
    private var latest: MetaGallery? = null

    @Synchronized
    fun put(gallery: MetaGallery) {
        galleries[gallery.roomId] = gallery
        latest = gallery
    }

    @Synchronized
    fun get(roomId: String): MetaGallery? = galleries[roomId]

    @Synchronized
    fun latest(): MetaGallery? = latest

    @Synchronized
    fun remove(roomId: String?) {
        val removed = galleries.remove(roomId ?: return)
        if (removed != null && removed === latest) latest = null
    }

    @Synchronized
    fun clear() {
        galleries.clear()
        latest = null
    }
}
