package app.errors;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

/**
 * I/O exception that carries a detail message.
 */
public final class TransferException extends IOException {

    /**
     * Constructs a new TransferException with the specified message.
     *
     * @param message A descriptive message providing additional details about the error.
     */
    public TransferException(String message) {
        // Java requires super(message) first, so the null check on message runs only after the
        // IOException is constructed.
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }

}
