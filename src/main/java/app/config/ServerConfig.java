/*
 * Holds one public, mutable base URL that any code can reassign at runtime.
 */
package app.config;

public final class ServerConfig {
    public static String baseUrl = "http://192.168.2.2:9501";

}
