/*
 * Runs scheduled work on the thread that asks for it instead of on a pool. Direct scheduling runs
 * the task at once, after sleeping out any delay. Each worker keeps a priority queue ordered by
 * execution time and then by arrival number. The call that finds no drain in progress runs queued
 * tasks until the queue is empty; tasks scheduled from inside a running task are only queued, then
 * run later in that same loop. Delayed worker tasks are wrapped so the draining thread sleeps
 * until their time.
 */
package sched.trampoline;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executes work on the current thread.
 */
public final class TrampolineScheduler extends Scheduler {

    private static final TrampolineScheduler INSTANCE = new TrampolineScheduler();

    public static TrampolineScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * Package-private; other callers use getInstance.
     */
    TrampolineScheduler() {
        // Singleton
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new TrampolineWorker();
    }

    @Override
    public Disposable scheduleDirect(Runnable run) {
        // The plugin hook may wrap the task; it has already run when this returns, so the returned
        // disposable has nothing to cancel.
        RxJavaPlugins.onSchedule(run).run();
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        // If the sleep is interrupted, the task is skipped, the interrupt flag is restored and the
        // error goes to the plugin handler.
        try {
            unit.sleep(delay);
            RxJavaPlugins.onSchedule(run).run();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            RxJavaPlugins.onError(ex);
        }
        return EmptyDisposable.INSTANCE;
    }

    static final class TrampolineWorker extends Scheduler.Worker implements Disposable {

        /**
         * Set by dispose; enqueue then refuses new work, and a running drain clears the queue on
         * its next pass.
         */
        volatile boolean disposed;

        final PriorityBlockingQueue<TimedRunnable> queue = new PriorityBlockingQueue<>();

        /**
         * Counts enqueue calls not yet accounted for by the drain loop; nonzero means a drain is
         * running.
         */
        private final AtomicInteger wip = new AtomicInteger();

        /**
         * Gives tasks with equal execution times their arrival order.
         */
        final AtomicInteger counter = new AtomicInteger();

        @Override
        public Disposable schedule(Runnable run) {
            return enqueue(run, now(TimeUnit.MILLISECONDS));
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            // Absolute deadline in milliseconds, used both for queue order and for the wrapper's
            // sleep.
            long execTime = now(TimeUnit.MILLISECONDS) + unit.toMillis(delay);

            return enqueue(new SleepingRunnable(run, this, execTime), execTime);
        }

        Disposable enqueue(Runnable decoratedRun, long execTime) {
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }

            TimedRunnable timedRunnable = new TimedRunnable(decoratedRun, execTime, counter.incrementAndGet());
            queue.add(timedRunnable);

            // Only the first caller drains the queue; re-entrant calls just add to it.
            if (wip.getAndIncrement() == 0) {
                // Example: the drain starts with wip 1, and a task enqueues another, making wip 2;
                // that task is polled and run, then an empty poll takes wip to 1, the loop runs
                // again, and the next empty poll reaches 0 and returns.
                int missed = 1;

                for (; ; ) {
                    if (disposed) {
                        queue.clear();
                        return EmptyDisposable.INSTANCE;
                    }
                    TimedRunnable polled = queue.poll();
                    if (polled == null) {
                        missed = wip.addAndGet(-missed);
                        if (missed == 0) {
                            return EmptyDisposable.INSTANCE;
                        }
                    } else if (!polled.disposed) {
                        // Entries cancelled through their disposable stay unrun.
                        polled.run.run();
                    }
                }
            }

            // Only re-entrant calls reach here, so only their tasks can still be cancelled; the
            // draining call returns an empty disposable because its task already ran.
            return Disposables.fromRunnable(new AppendToQueueTask(timedRunnable));
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void dispose() {
            disposed = true;
        }

        final class AppendToQueueTask implements Runnable {
            final TimedRunnable timed;

            AppendToQueueTask(TimedRunnable timed) {
                this.timed = timed;
            }

            @Override
            public void run() {
                // The flag stops the task even if it was already taken from the queue before
                // removal.
                timed.disposed = true;
                queue.remove(timed);
            }
        }
    }

    static final class TimedRunnable implements Comparable<TimedRunnable> {
        final Runnable run;
        final long execTime;
        final int sequence;

        volatile boolean disposed;

        TimedRunnable(Runnable run, Long execTime, int sequence) {
            this.run = run;
            this.execTime = execTime;
            this.sequence = sequence;
        }

        @Override
        public int compareTo(TimedRunnable that) {
            // The earlier execution time comes first, and equal times fall back to arrival order,
            // so equal-time tasks keep their arrival order.
            int result = ObjectHelper.compare(execTime, that.execTime);
            if (result == 0) {
                return ObjectHelper.compare(sequence, that.sequence);
            }
            return result;
        }
    }

    static final class SleepingRunnable implements Runnable {
        private final Runnable task;
        private final TrampolineWorker worker;
        private final long execTime;

        SleepingRunnable(Runnable task, TrampolineWorker worker, long execTime) {
            this.task = task;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public void run() {
            // Sleeps on the draining thread for the time left, which holds up every task queued
            // behind it; disposal is checked both before and after the sleep.
            if (worker.disposed) {
                return;
            }
            long delay = execTime - worker.now(TimeUnit.MILLISECONDS);
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    RxJavaPlugins.onError(ex);
                    return;
                }
            }
            if (!worker.disposed) {
                task.run();
            }
        }
    }
}
