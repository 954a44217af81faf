package o1;

public final class i_2 extends Error {
    public i_2(String message) {
        super(message);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
    }
}
