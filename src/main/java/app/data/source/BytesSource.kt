/*
 * Serves an in-memory byte array as a DataSource, and load returns the array that was checked at
 * construction.
 */
package app.data.source

class BytesSource(val source: Any, override val suffix: String) : DataSource {
    /**
     * Construction fails with IllegalArgumentException for any source that is not a ByteArray.
     */
    private val bytes : ByteArray = let {
        if (source !is ByteArray) {
            throw IllegalArgumentException("source should be String but it's ${source::class.java.name}")
        }
        source
    }
    override suspend fun load(): ByteArray {
        return bytes
    }
}
