/*
 * Runs a callback once after a delay on a single-thread scheduled executor, holding the callback
 * only through a weak reference. schedule first cancels the pending task, then queues this object
 * as the new task, so only the latest request stays queued. cancel passes false, so a run already
 * started is not interrupted. Both methods synchronize on the instance, and run does nothing once
 * the callback has been garbage collected.
 */
package app.payload;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelayedCallback implements Runnable {
   private ScheduledExecutorService executor;
   private final WeakReference listenerRef;
   private ScheduledFuture pendingTask;

   public DelayedCallback(DelayedCallback.Callback target) {
      this.listenerRef = new WeakReference(target);
      this.executor = Executors.newScheduledThreadPool(1);
   }

   public final synchronized void cancel() {
      Future task = this.pendingTask;
      if (task != null) {
         task.cancel(false);
      }

      this.pendingTask = null;
   }

   public final synchronized void schedule(long delayMillis) {
      this.cancel();
      ExecutorService current = this.executor;
      // A terminated executor accepts no new tasks, so a fresh single-thread executor replaces it
      // before queuing.
      if (current.isTerminated()) {
         this.executor = Executors.newScheduledThreadPool(1);
      }

      ScheduledExecutorService scheduler = this.executor;
      this.pendingTask = scheduler.schedule((Runnable)this, delayMillis, TimeUnit.MILLISECONDS);
   }

   @Override
   public void run() {
      DelayedCallback.Callback callback = (DelayedCallback.Callback)this.listenerRef.get();
      if (callback != null) {
         callback.onFire();
      }

   }

   public interface Callback {
      void onFire();
   }
}
