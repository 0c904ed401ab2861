/*
 * Abstract FluwxShareHandler base whose subclasses must supply the Context, and which holds a
 * private plugin Registrar that starts null.
 */
package app.share

import android.content.Context

import com.jarvan.fluwx.handlers.FluwxShareHandler

import io.flutter.plugin.common.PluginRegistry

abstract class ShareHandler: FluwxShareHandler {

    abstract override val context: Context
    private var registrar: PluginRegistry.Registrar? = null
}
