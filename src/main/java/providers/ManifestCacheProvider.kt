/*
 * The host's download cache as the Nighthawk engine uses it: the app registers its download,
 * read and removal services here (over its download session), and the engine reads them back.
 */
package providers

/**
 * Holds the host's cache services as lambdas; each getter returns null until its setter has run,
 * and a later setter call replaces the earlier service.
 */
object ManifestCacheProvider {
    private var downloadText: ((String, Boolean, Long, ResultCallback?) -> Unit)? = null
    private var downloadBatch: ((List<String>, Boolean, Long, ResultCallback?) -> Unit)? = null
    private var downloadBytes: ((String, Boolean, Long) -> ByteArray?)? = null
    private var downloadString: ((String, Boolean, Long) -> String?)? = null
    private var downloadResource: ((String, String, String?, Long) -> Unit)? = null
    /**
     * Backs both getManifestCacheReader and versionParser, so the two hand the engine the same
     * reader.
     */
    private var readText: ((String) -> String?)? = null
    private var downloadManifest: ((String, Long, String?, ResultCallback?) -> Unit)? = null
    private var removeCache: ((List<String>, ResultCallback?) -> Unit)? = null
    private var clearAll: (() -> Unit)? = null

    fun setDownloadText(block: (url: String, isVerify: Boolean, maxAge: Long, callback: ResultCallback?) -> Unit) {
        downloadText = block
    }

    fun setDownloadBatch(block: (urls: List<String>, isVerify: Boolean, maxAge: Long, callback: ResultCallback?) -> Unit) {
        downloadBatch = block
    }

    fun setDownloadBytes(block: (url: String, isVerify: Boolean, maxAge: Long) -> ByteArray?) {
        downloadBytes = block
    }

    fun setDownloadString(block: (url: String, isVerify: Boolean, maxAge: Long) -> String?) {
        downloadString = block
    }

    fun setDownloadResource(block: (fileId: String, url: String, sri: String?, maxAge: Long) -> Unit) {
        downloadResource = block
    }

    fun setReadText(block: (key: String) -> String?) {
        readText = block
    }

    fun setDownloadManifest(block: (url: String, maxAge: Long, needRemoveCacheUrl: String?, callback: ResultCallback?) -> Unit) {
        downloadManifest = block
    }

    fun setRemoveCache(block: (urls: List<String>, callback: ResultCallback?) -> Unit) {
        removeCache = block
    }

    fun setClearAll(block: () -> Unit) {
        clearAll = block
    }

    /**
     * These return the registered lambdas unchanged, or null when none was set.
     */
    fun textDownloader() = downloadText
    fun bytesDownloader() = downloadBytes
    fun stringDownloader() = downloadString
    fun resourceDownloader() = downloadResource
    fun manifestDownloader() = downloadManifest

    /** Cached text of a manifest URL, without downloading. */
    fun getManifestCacheReader(): ((String) -> String?)? = readText

    /** Cached manifest text from which a version is read. */
    fun versionParser(): ((String) -> Any?)? = readText

    /** Downloads the given resources into the cache. */
    fun getUpdateResourcesCallback(): ((Array<String>, Boolean, Long, ResultCallback?) -> Unit)? {
        // With no batch downloader registered the engine gets null, like the other getters;
        // otherwise the array is adapted to the list the host's block takes.
        val batch = downloadBatch ?: return null
        // For example, urls arrayOf("a", "b") with isVerify true and maxAge 0 calls the host block
        // with listOf("a", "b"), true, 0 and the same callback.
        return { urls, isVerify, maxAge, callback -> batch(urls.toList(), isVerify, maxAge, callback) }
    }

    fun getRemoveAllCache(): (() -> Unit)? = clearAll

    /**
     * Adapts the array to a list like getUpdateResourcesCallback does; the non-null callback here
     * fits the host block's nullable parameter.
     */
    fun batchRemover(): ((Array<String>, ResultCallback) -> Unit)? {
        val remove = removeCache ?: return null
        return { urls, callback -> remove(urls.toList(), callback) }
    }
}
