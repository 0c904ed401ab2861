package app.data.source

/** A file's bytes and its suffix, loaded when asked (what `BytesSource` offers). */
interface DataSource {
    val suffix: String

    suspend fun load(): ByteArray
}
