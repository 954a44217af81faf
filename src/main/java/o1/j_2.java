package o1;

import java.io.Serializable;

public final class j_2 implements Serializable {
    private final Object d;
    private final Object e;

    public j_2(Object first, Object second) {
        this.d = first;
        this.e = second;
    }

    public final Object a() {
        return this.d;
    }

    public final Object b() {
        return this.e;
    }

    public final Object c() {
        return this.d;
    }

    public final Object d() {
        return this.e;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof j_2)) {
            return false;
        } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.d, ((j_2) other).d)) {
            return false;
        } else {
            return kotlin.jvm.internal.Intrinsics.areEqual(this.e, ((j_2) other).e);
        }
    }

    @Override
    public int hashCode() {
        int result = this.d == null ? 0 : this.d.hashCode();
        result *= 31;
        return result + (this.e == null ? 0 : this.e.hashCode());
    }

    @Override
    public String toString() {
        return "(" + this.d + ", " + this.e + ')';
    }
}
