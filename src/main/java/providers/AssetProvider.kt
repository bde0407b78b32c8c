/*
 * The resources that ship with the app for the Nighthawk engine: its work directory and readers
 * of files in it (text and bytes), registered by the app.
 */
package providers

object AssetProvider {
    private var textReader: ((String) -> String?)? = null
    private var bytesReader: ((String) -> ByteArray?)? = null
    private var basePath: (() -> String)? = null

    fun setTextReader(block: (key: String) -> String?) {
        textReader = block
    }

    fun setBytesReader(block: (key: String) -> ByteArray?) {
        bytesReader = block
    }

    fun setBasePath(block: () -> String) {
        basePath = block
    }

    fun workDirectory(): (() -> String)? = basePath

    fun fileReader(): ((String) -> Any?)? = bytesReader

    fun getReader(): ((String) -> String?)? = textReader
}
