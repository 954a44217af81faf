package o1;

abstract class g_2 {
    public static kotlin.Lazy a(kotlin.jvm.functions.Function0 initializer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(initializer, "initializer");
        return new m_2(initializer, null, 2, null);
    }
}
