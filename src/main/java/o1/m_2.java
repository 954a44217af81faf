package o1;

import java.io.Serializable;

final class m_2 implements kotlin.Lazy, Serializable {
   private kotlin.jvm.functions.Function0 d;
   private volatile Object e;
   private final Object f;

   public m_2(kotlin.jvm.functions.Function0 initializer, Object lock) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(initializer, "initializer");
      this.d = initializer;
      this.e = kotlin.UNINITIALIZED_VALUE.INSTANCE;
      this.f = lock != null ? lock : (Object)this;
   }

   public m_2(kotlin.jvm.functions.Function0 initializer, Object lock, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this(initializer, (mask & 2) != 0 ? null : lock);
   }

   public boolean isInitialized() {
      return this.e != kotlin.UNINITIALIZED_VALUE.INSTANCE;
   }

   @Override
   public Object getValue() {
      Object value = this.e;
      Object uninitialized = kotlin.UNINITIALIZED_VALUE.INSTANCE;
      if (value != uninitialized) {
         return value;
      }
      Object result;
      synchronized (this.f) {
         result = this.e;
         if (result == uninitialized) {
            kotlin.jvm.functions.Function0 initializer = this.d;
            kotlin.jvm.internal.Intrinsics.checkNotNull(initializer);
            result = initializer.invoke();
            this.e = result;
            this.d = null;
         }
      }
      return result;
   }

   @Override
   public String toString() {
      return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
   }
}
