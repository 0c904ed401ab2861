/*
 * Returns a random UUID as 32 hex characters with its hyphens removed.
 */
package app.net.util;

import java.util.UUID;

public class UuidGenerator {

    /**
     * 生成UUID
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

}
