/*
 * Content-provider source using authority "com.meizu.flyme.openidsdk" with an empty path.
 */
package else_.null_.do_.oaid;

public class MeizuIdProvider extends ContentProviderIdProvider {
    public MeizuIdProvider() {
        super("com.meizu.flyme.openidsdk", "");
    }
}
