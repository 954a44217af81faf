/*
 * Singleton context with no elements. Fold returns the initial value, get finds nothing and
 * minusKey changes nothing. plus returns the other context, so this context acts as the identity
 * for combining.
 */
package coroutines.context;

import java.io.Serializable;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
   public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

   private EmptyCoroutineContext() {
   }

   @Override
   public Object fold(Object initial, Function2 operation) {
      return initial;
   }

   @Override
   public CoroutineContext.Element get(CoroutineContext.Key key) {
      return null;
   }

   @Override
   public int hashCode() {
      // A constant hash fits a type that has a single instance.
      return 0;
   }

   @Override
   public CoroutineContext minusKey(CoroutineContext.Key key) {
      return this;
   }

   @Override
   public CoroutineContext plus(CoroutineContext context) {
      return context;
   }

   @Override
   public String toString() {
      return "EmptyCoroutineContext";
   }
}
