package engine

/**
 * The album picker's image loader. The picker here hands the choice to the system's document
 * picker, which draws its own thumbnails, so the engine is only handed on.
 */
class AlbumImageEngine
