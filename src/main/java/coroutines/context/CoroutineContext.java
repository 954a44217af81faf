package coroutines.context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * A set of elements, each stored under its own key. fold visits the elements from the oldest to
 * the newest.
 */
public interface CoroutineContext {

   <R> R fold(R initial, Function2 operation);

   <E extends Element> E get(Key key);

   CoroutineContext minusKey(Key key);

   /**
    * Identifies one kind of element.
    */
   interface Key {
   }

   /**
    * A context of exactly one element: itself.
    */
   interface Element extends CoroutineContext {

      Key getKey();

      /**
       * The element's side of the context operations, for implementations to delegate to.
       */
      final class DefaultImpls {

         private DefaultImpls() {
         }

         public static Object fold(Element element, Object initial, Function2 operation) {
            return operation.invoke(initial, element);
         }

         public static Element get(Element element, Key key) {
            return Intrinsics.areEqual(element.getKey(), key) ? element : null;
         }

         public static CoroutineContext minusKey(Element element, Key key) {
            return Intrinsics.areEqual(element.getKey(), key) ? EmptyCoroutineContext.INSTANCE : element;
         }

         /**
          * The elements of both, where an element of context replaces the one under the same key.
          */
         public static CoroutineContext plus(Element element, CoroutineContext context) {
            if (context == EmptyCoroutineContext.INSTANCE) {
               return element;
            }
            Function2<CoroutineContext, Element, CoroutineContext> add = (acc, added) -> {
               CoroutineContext rest = acc.minusKey(added.getKey());
               return rest == EmptyCoroutineContext.INSTANCE ? added : new Combined(rest, added);
            };
            return (CoroutineContext) context.fold(element, add);
         }

         /**
          * left plus one newer element.
          */
         private static final class Combined implements CoroutineContext {
            private final CoroutineContext left;
            private final Element element;

            Combined(CoroutineContext left, Element element) {
               this.left = left;
               this.element = element;
            }

            @Override
            public <R> R fold(R initial, Function2 operation) {
               return (R) operation.invoke(left.fold(initial, operation), element);
            }

            @Override
            public <E extends Element> E get(Key key) {
               Element found = element.get(key);
               return (E) (found != null ? found : left.get(key));
            }

            @Override
            public CoroutineContext minusKey(Key key) {
               if (element.get(key) != null) {
                  return left;
               }
               CoroutineContext newLeft = left.minusKey(key);
               if (newLeft == left) {
                  return this;
               }
               return newLeft == EmptyCoroutineContext.INSTANCE ? element : new Combined(newLeft, element);
            }
         }
      }
   }
}
