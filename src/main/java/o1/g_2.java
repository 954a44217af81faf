package o1;

abstract class g_2 {
    public static e_2 a(x1.a_2 initializer) {
        y1.f_2.e(initializer, "initializer");
        return new m_2(initializer, null, 2, null);
    }
}
