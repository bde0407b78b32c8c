package capture

/**
 * How the album's own camera entry stores its shot: whether the file is public, the file provider
 * authority that shares it and the folder it goes to.
 */
data class CaptureConfig(val isPublic: Boolean, val authority: String, val directory: String)
