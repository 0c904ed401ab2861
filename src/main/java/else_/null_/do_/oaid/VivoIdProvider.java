/*
 * Content-provider source querying authority "com.vivo.vms.IdProvider" at path
 * "IdentifierId/OAID".
 */
package else_.null_.do_.oaid;

/**
 * Vivo open id provider
 */
public class VivoIdProvider extends ContentProviderIdProvider {
    public VivoIdProvider() {
        super("com.vivo.vms.IdProvider", "IdentifierId/OAID");
    }
}
