package app.http;

/**
 * Enum representing different types of request errors
 */
public enum RequestError {
    /**
     * code differs from ordinal(). INVALID_RESPONSE has ordinal 1 but code 0.
     */
    UNKNOWN(-1),                 // Unknown error
    INVALID_RESPONSE(0),          // Response could not be parsed as JSON
    INVALID_CONNECTION(1),        // Request failed
    CONNECTION_UNAVAILABLE(2);    // No network connection

    int code;

    RequestError(int code) {
        this.code = code;
    }

}
