/*
 * Callback through which a suspended computation resumes: it supplies its context and receives a
 * result object.
 */
package coroutines.context;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
   CoroutineContext getContext();

   void resumeWith(Object p1);
}
