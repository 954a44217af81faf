package o1;

import java.io.Serializable;

final class m_2 implements e_2, Serializable {
   private x1.a_2 d;
   private volatile Object e;
   private final Object f;

   public m_2(x1.a_2 initializer, Object lock) {
      y1.f_2.e(initializer, "initializer");
      this.d = initializer;
      this.e = o_2.a;
      this.f = lock != null ? lock : (Object)this;
   }

   public m_2(x1.a_2 initializer, Object lock, int mask, y1.d_2 marker) {
      this(initializer, (mask & 2) != 0 ? null : lock);
   }

   public boolean a() {
      return this.e != o_2.a;
   }

   @Override
   public Object getValue() {
      Object value = this.e;
      o_2 uninitialized = o_2.a;
      if (value != uninitialized) {
         return value;
      }
      Object result;
      synchronized (this.f) {
         result = this.e;
         if (result == uninitialized) {
            x1.a_2 initializer = this.d;
            y1.f_2.b(initializer);
            result = initializer.a();
            this.e = result;
            this.d = null;
         }
      }
      return result;
   }

   @Override
   public String toString() {
      return a() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
   }
}
