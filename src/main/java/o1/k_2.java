package o1;

import java.io.Serializable;

public abstract class k_2 implements Serializable {
    public static final a_2 d = new a_2(null);

    public static Object a(Object value) {
        return value;
    }

    public static final boolean b(Object value) {
        return value instanceof b_2;
    }

    public static final class b_2 implements Serializable {
        public final Throwable d;

        public b_2(Throwable exception) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
            this.d = exception;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof b_2 && kotlin.jvm.internal.Intrinsics.areEqual(this.d, ((b_2) other).d);
        }

        @Override
        public int hashCode() {
            return this.d.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + this.d + ')';
        }
    }

    public static final class a_2 {
        public a_2(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private a_2() {
        }

    }
}
