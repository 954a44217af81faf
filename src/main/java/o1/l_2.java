package o1;

public abstract class l_2 {
    public static final Object a(Throwable exception) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
        return new k_2.b_2(exception);
    }

    public static final void b(Object result) {
        if (result instanceof k_2.b_2) {
            throw l_2.<RuntimeException>rethrow(((k_2.b_2) result).d);
        }
    }

    // throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
