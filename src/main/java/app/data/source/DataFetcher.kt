/*
 * Declares a suspending fetch that produces bytes for a given Context and requested size.
 */
package app.data.source

import android.content.Context

interface DataFetcher {
    suspend fun fetch(context: Context, size: Int): ByteArray
}
