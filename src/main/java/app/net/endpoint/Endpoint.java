/*
 * Host and port pair held in final fields, equal by value with a matching hashCode.
 */
package app.net.endpoint;

import android.text.TextUtils;

/**
 * 端点
 */
public class Endpoint {

    public final String host; //地址

    public final int port; //端口

    /**
     * @param host 地址
     * @param port 端口
     */
    public Endpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * 是否有效
     *
     * @param endpoint 地址-端点
     * @return boolean
     */
    public static boolean isValid(Endpoint endpoint) {
        // Valid means non-null with a non-empty host and a positive port, so port 0 or a negative
        // port is rejected.
        return endpoint != null && !TextUtils.isEmpty(endpoint.host) && endpoint.port > 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // The exact class comparison means a subclass instance never equals a plain Endpoint.
        if (other == null || Endpoint.class != other.getClass()) {
            return false;
        }

        Endpoint endpoint = (Endpoint) other;
        return (port == endpoint.port) && (host != null ? host.equals(endpoint.host) : endpoint.host == null);
    }

    @Override
    public int hashCode() {
        int result = host != null ? host.hashCode() : 0;
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        // A null host prints as null, for example null:80.
        return host + ":" + port;
    }
}
