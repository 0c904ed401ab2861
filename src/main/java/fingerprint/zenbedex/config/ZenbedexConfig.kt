/*
 * Local agent settings, merged with the remote partner code during initialization.
 */
package fingerprint.zenbedex.config

import fingerprint.config.AgentConfig

class ZenbedexConfig(
    val isOverseas: Boolean,
    val partnerCode: String,
    val isProduction: Boolean,
    val appName: String,
    val extras: Map<String, Any>?
) : AgentConfig
