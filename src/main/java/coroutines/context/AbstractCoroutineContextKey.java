/*
 * Key that can stand in for a base key. It stores the top of the base-key chain and a cast
 * function, so a lookup matches either this key or that top key, and tryCast narrows a found
 * element.
 */
package coroutines.context;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

public abstract class AbstractCoroutineContextKey implements CoroutineContext.Key {
   private final Function1 safeCast;
   private final CoroutineContext.Key topKey;

   public AbstractCoroutineContextKey(CoroutineContext.Key baseKey, Function1 safeCast) {
      this.safeCast = safeCast;
      // a derived key shares the top key of its base
      this.topKey = baseKey instanceof AbstractCoroutineContextKey ? ((AbstractCoroutineContextKey) baseKey).topKey : baseKey;
   }

   /**
    * True for this key or the top key only. For example, a key built on a derived key B whose top
    * is K matches K but not B.
    */
   public final boolean isKey(CoroutineContext.Key key) {
      boolean matches;
      if (key != this && this.topKey != key) {
         matches = false;
      } else {
         matches = true;
      }

      return matches;
   }

   /**
    * The safeCast function decides which elements qualify; its result is returned as an element.
    */
   public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
      return (CoroutineContext.Element)this.safeCast.invoke(element);
   }
}
