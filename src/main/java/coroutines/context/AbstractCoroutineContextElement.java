/*
 * Base for a coroutine context element that keeps its own key. Lookup, folding, key removal and
 * combination with another context all delegate to the element default implementations of the
 * coroutine library, so a subclass only has to pass its key.
 */
package coroutines.context;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public abstract class AbstractCoroutineContextElement implements CoroutineContext.Element {
   private final CoroutineContext.Key key;

   public AbstractCoroutineContextElement(CoroutineContext.Key key) {
      this.key = key;
   }

   @Override
   public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
      return (R) CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
   }

   @Override
   public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
      return (E) CoroutineContext.Element.DefaultImpls.get(this, key);
   }

   @Override
   public CoroutineContext.Key getKey() {
      return this.key;
   }

   @Override
   public CoroutineContext minusKey(CoroutineContext.Key key) {
      return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
   }

   /**
    * Not annotated, but it matches CoroutineContext.plus, so combining this element with another
    * context uses the library's default merge.
    */
   public CoroutineContext plus(CoroutineContext context) {
      return CoroutineContext.Element.DefaultImpls.plus(this, context);
   }
}
