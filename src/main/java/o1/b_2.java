package o1;

abstract class b_2 {
    public static void a(Throwable throwable, Throwable exception) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(throwable, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
        if (throwable != exception) {
            kotlin.internal.PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(throwable, exception);
        }

    }
}
