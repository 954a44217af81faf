package app.http;

/**
 * Enum representing different HTTP methods
 */
public enum HttpMethod {
    /**
     * code matches the ordinal. toString() gives the name used as the request method.
     */
    POST(0),
    GET(1);

    int code;

    HttpMethod(int code) {
        this.code = code;
    }

}
