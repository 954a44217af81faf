package sched.trampoline;

import t0.o_2;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executes work on the current thread.
 */
public final class TrampolineScheduler extends o_2 {

    private static final TrampolineScheduler INSTANCE = new TrampolineScheduler();

    public static TrampolineScheduler getInstance() {
        return INSTANCE;
    }

    TrampolineScheduler() {
        // Singleton
    }

    @Override
    public o_2.b_2 b() {
        return new TrampolineWorker();
    }

    @Override
    public w0.b_2 c(Runnable run) {
        N0.a_2.p(run).run();
        return z0.e_2.INSTANCE;
    }

    @Override
    public w0.b_2 d(Runnable run, long delay, TimeUnit unit) {
        try {
            unit.sleep(delay);
            N0.a_2.p(run).run();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            N0.a_2.n(ex);
        }
        return z0.e_2.INSTANCE;
    }

    static final class TrampolineWorker extends o_2.b_2 implements w0.b_2 {

        volatile boolean disposed;

        final PriorityBlockingQueue<TimedRunnable> queue = new PriorityBlockingQueue<>();

        private final AtomicInteger wip = new AtomicInteger();

        final AtomicInteger counter = new AtomicInteger();

        @Override
        public w0.b_2 b(Runnable run) {
            return enqueue(run, a(TimeUnit.MILLISECONDS));
        }

        @Override
        public w0.b_2 c(Runnable run, long delay, TimeUnit unit) {
            long execTime = a(TimeUnit.MILLISECONDS) + unit.toMillis(delay);

            return enqueue(new SleepingRunnable(run, this, execTime), execTime);
        }

        w0.b_2 enqueue(Runnable decoratedRun, long execTime) {
            if (disposed) {
                return z0.e_2.INSTANCE;
            }

            TimedRunnable timedRunnable = new TimedRunnable(decoratedRun, execTime, counter.incrementAndGet());
            queue.add(timedRunnable);

            // Only the first caller drains the queue; re-entrant calls just add to it.
            if (wip.getAndIncrement() == 0) {
                int missed = 1;

                for (; ; ) {
                    if (disposed) {
                        queue.clear();
                        return z0.e_2.INSTANCE;
                    }
                    TimedRunnable polled = queue.poll();
                    if (polled == null) {
                        missed = wip.addAndGet(-missed);
                        if (missed == 0) {
                            return z0.e_2.INSTANCE;
                        }
                    } else if (!polled.disposed) {
                        polled.run.run();
                    }
                }
            }

            return w0.c_2.b(new AppendToQueueTask(timedRunnable));
        }

        @Override
        public boolean f() {
            return disposed;
        }

        @Override
        public void h() {
            disposed = true;
        }

        final class AppendToQueueTask implements Runnable {
            final TimedRunnable timed;

            AppendToQueueTask(TimedRunnable timed) {
                this.timed = timed;
            }

            @Override
            public void run() {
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
            int result = A0.b_2.b(execTime, that.execTime);
            if (result == 0) {
                return A0.b_2.a(sequence, that.sequence);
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
            if (worker.disposed) {
                return;
            }
            long delay = execTime - worker.a(TimeUnit.MILLISECONDS);
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    N0.a_2.n(ex);
                    return;
                }
            }
            if (!worker.disposed) {
                task.run();
            }
        }
    }
}
