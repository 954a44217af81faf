package app.errors;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

/**
 * I/O exception that carries a detail message.
 */
public final class ProtocolException extends IOException {

    /**
     * Constructs a new ProtocolException with the specified detail message.
     *
     * @param message the detail message
     */
    public ProtocolException(String message) {
        // super(message) must be the first statement, so the null check on message can only run
        // after the exception is built.
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }

}
