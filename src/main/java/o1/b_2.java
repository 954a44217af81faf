package o1;

abstract class b_2 {
    public static void a(Throwable throwable, Throwable exception) {
        y1.f_2.e(throwable, "<this>");
        y1.f_2.e(exception, "exception");
        if (throwable != exception) {
            t1.b_2.a.a(throwable, exception);
        }

    }
}
