package app.http;

/**
 * Holds default configuration values for HTTP requests
 */
public abstract class RequestDefaults {

    /** Timeout for HTTP requests in milliseconds */
    public static int timeoutMillis = 5000;

    /** Tag used for logging */
    public static String logTag = "RequestFactory";

    /** Flag to control debug logging */
    public static boolean debugLogging = true;

}
