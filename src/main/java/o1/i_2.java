package o1;

public final class i_2 extends Error {
    public i_2(String message) {
        super(message);
        y1.f_2.e(message, "message");
    }
}
